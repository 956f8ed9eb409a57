package addload.util;

import addload.model.IDriver;
import addload.model.ITrack;
import addload.model.Weight;
import addload.util.sorter.DriverWeightSorter;

import hgb.lib.HGBaseConfig;
import hgb.lib.HGBaseSettings;
import hgb.lib.HGBaseText;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JTextField;

/**
 * Kalculator Utils provides different handy methods for calculation purpose.
 * 
 */
public final class KalcUtil
{
	// Layout
	public static final int FIELD_HEIGHT = HGBaseSettings.getInt("fieldHeight");
	public static final int LAYOUT_GAP   = 10;

	public static final int CLEAR_INT_MIN = -999;
	public static final int CLEAR_INT_MAX = 999;

	/**
	 * Constructor - Forbidden.
	 */
	private KalcUtil()
	{
		// nothing to do
	}

	/**
	 * Returns unit of scale.
	 *  
	 * @return Scale unit
	 */
	public static String getScaleUnit()
	{
		return HGBaseText.getText(HGBaseConfig.get("scaleunit"));
	}

	/**
	 * Creates a new flow layout with default gaps.
	 *  
	 * @return Flow layout
	 */
	public static FlowLayout createFlowLayout()
	{
		return new FlowLayout(FlowLayout.LEADING, LAYOUT_GAP, LAYOUT_GAP);
	}

	/**
	 * Creates a new text field with default height.
	 *  
	 * @param width Width of field
	 * @return New text field
	 */
	public static JTextField createTextField(int width)
	{
		JTextField txtField = new JTextField();
		txtField.setPreferredSize(new Dimension(width, FIELD_HEIGHT));
		return txtField;
	}

	/**
	 * Return lowest possible weight for a track.
	 *  
	 * @param track Race track
	 * @return Lowest weight or null, if track is empty
	 */
	public static Weight getLowestWeight(ITrack track)
	{
		Weight[] weights = track.getWeights();
		// With weights sorted heaviest first, the last entry is the lowest.
		return weights.length == 0 ? null : weights[weights.length-1];
	}
	
	/**
	 * Returns minimum number of weight-pieces for a slot.
	 * 
	 * @param track Race track
	 * @param weight Weight to check for
	 * @param slot Index of slot
	 * @return Minimum of weight pieces for this slot
	 */
	public static int getMinNumWeightsForSlot(ITrack track, Weight weight, int slot)
	{
		if (HGBaseConfig.getBoolean("slotsnotfull"))
			return track.getNumForSlot(weight, slot) <= 0 ? 0 : 1;
		else
			return getFittingWeightsForSlot(track, weight, slot);
	}
 
	/**
	 * Returns number of fitting weight-pieces for a slot.
	 * 
	 * @param track Race track
	 * @param weight Weight to check for
	 * @param slot Index of slot
	 * @return Number of fitting weight pieces for this slot
	 */
	public static int getFittingWeightsForSlot(ITrack track, Weight weight, int slot)
	{
		if (track.getNumForSlot(weight, slot) <= 0)
			return 0;
		Weight[] weights = track.getWeights();
		// This assumes getWeights is sorted heaviest first. The loop visits only weights heavier
		// than the given one and stops at the first that is not. The first heavier weight with
		// pieces in this slot sets the ratio, using integer division. Example: 5 pieces of this
		// weight and 2 of the next heavier one give 5 / 2 = 2. With no heavier weight in the slot
		// the result is 1.
		for (int i=0; i<weights.length&&weights[i].compareTo(weight)>0; i++)
		{
			int numHigherWeight = track.getNumForSlot(weights[i], slot);
			if (numHigherWeight > 0)
				return (track.getNumForSlot(weight, slot) / numHigherWeight);
		}
		return 1;
	}
	
	/**
	 * Calculates the share of weight with only this weight on a slot.
	 * 
	 * @param track Race track
	 * @param weight Weight to check for
	 * @param slot Index of slot
	 * @return Share of slot with weight
	 */
	public static double calculateShareOfWeightForSlot(ITrack track, Weight weight, int slot)
	{
		int numFitting = getFittingWeightsForSlot(track, weight, slot);
		// This is double division, so when numFitting is 0 the result is positive infinity rather
		// than an exception.
		return 1D / numFitting;
	}
	
	/**
	 * Returns number of available slots (for weight pieces).
	 * 
	 * @param track Race track
	 * @param slot Index of slot
	 * @return Number of slots
	 */
	public static int calculateAvailableSlots(ITrack track, int slot)
	{
		Weight[] weights = track.getWeights();
		// Returns the piece count of the first weight in getWeights order that is used in the
		// slot, or 0 if none is.
		for (int i=0; i<weights.length; i++)
		{
			int numHigherWeight = track.getNumForSlot(weights[i], slot);
			if (numHigherWeight > 0)
				return numHigherWeight;
		}
		return 0;
	}

	/**
	 * Checks bounds of given number.
	 * 
	 * @param number Number to check
	 * @return Clean number
	 */
	public static int clearSingned(int number)
	{
		// Clamps to -999..999. Example: 1500 becomes 999 and -2000 becomes -999.
		return number < CLEAR_INT_MIN ? CLEAR_INT_MIN : (number > CLEAR_INT_MAX ? CLEAR_INT_MAX : number);
	}

	/**
	 * Checks bounds of given number.
	 * 
	 * @param weight Number to check
	 * @return Clean number
	 */
	public static Weight clearSingned(Weight weight)
	{
		return weight.intValue() < CLEAR_INT_MIN ? Weight.valueOf(CLEAR_INT_MIN) : (weight.intValue() > CLEAR_INT_MAX ? Weight.valueOf(CLEAR_INT_MAX) : weight);
	}

	/**
	 * Checks bounds of given number.
	 * 
	 * @param number Number to check
	 * @return Clean number
	 */
	public static int clearUnsingned(int number)
	{
		return number < 0 ? 0 : (number > CLEAR_INT_MAX ? CLEAR_INT_MAX : number);
	}

	/**
	 * Checks bounds of given number.
	 * 
	 * @param weight Number to check
	 * @return Clean number
	 */
	public static Weight clearUnsingned(Weight weight)
	{
		return weight.intValue() < 0 ? Weight.ZERO : (weight.intValue() > CLEAR_INT_MAX ? Weight.valueOf(CLEAR_INT_MAX) : weight);
	}

	/**
	 * Gets background color for rows in tables with a lot data.
	 *  
	 * @param line Line number of row
	 * @param active Active row?
	 * @return Color for background
	 */
	public static Color getTableBackground(int line, boolean active)
	{
		TableColor colorItem;
		// Even line numbers use the _EVEN colors. A negative odd line gives remainder -1 and
		// counts as odd.
		if (line % 2 == 0)
			colorItem = active ? TableColor.BACKGROUND_ACTIVE_EVEN : TableColor.BACKGROUND_DISABLED_EVEN;
		else
			colorItem = active ? TableColor.BACKGROUND_ACTIVE_ODD : TableColor.BACKGROUND_DISABLED_ODD;
		return getConfigColor(colorItem);
	}

	/**
	 * Gets foreground color for rows in tables with a lot data.
	 *  
	 * @param line Line number of row
	 * @param active Active row?
	 * @return Color for foreground
	 */
	public static Color getTableForeground(int line, boolean active)
	{
		TableColor colorItem;
		if (line % 2 == 0)
			colorItem = active ? TableColor.FOREGROUND_ACTIVE_EVEN : TableColor.FOREGROUND_DISABLED_EVEN;
		else
			colorItem = active ? TableColor.FOREGROUND_ACTIVE_ODD : TableColor.FOREGROUND_DISABLED_ODD;
		return getConfigColor(colorItem);
	}

	/**
	 * Returns color for a specific item.
	 *  
	 * @param colorItem Color item
	 * @return Color set in configuration or default, if not set
	 */
	private static Color getConfigColor(TableColor colorItem)
	{
		Color color = HGBaseConfig.getColor(colorItem.getId());
		// A color set in the configuration overrides the enum default.
		return color == null ? colorItem.getDefaultColor() : color;
	}

	/**
	 * Calculates reference weight for a race track.
	 *  
	 * @param track Race track
	 * @param listDriver List of active drivers
	 * @return reference weight
	 */
	public static Weight calculateReferenceWeight(ITrack track, List<IDriver> listDriver)
	{
		// Sorting a copy leaves the caller's list in its own order.
		List<IDriver> sortedDriver = new ArrayList<IDriver>(listDriver);
		Collections.sort(sortedDriver, new DriverWeightSorter());

		// listDriver must not be empty, or get(0) throws. The result is the smaller of two values:
		// the first driver's weight plus the track's maximum rear weight, and the last driver's
		// weight. Example: first 70, rear 15 and last 80 give min(85, 80) = 80.
		Weight lightestMax  = sortedDriver.get(0).getWeight().add(track.getMaxRearWeightCart());
		Weight heaviestMin  = sortedDriver.get(sortedDriver.size()-1).getWeight();
		
		return Weight.valueOf(Math.min(lightestMax.value(), heaviestMin.value()));
	}
}
