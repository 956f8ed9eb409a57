package addload.calc;

import addload.model.IDriver;
import addload.model.IDriverManager;
import addload.model.ITrack;
import addload.model.Weight;
import addload.util.KalcUtil;
import addload.util.sorter.CalculatedWeightSorter;
import addload.util.sorter.DriverWeightSorter;

import hgb.lib.HGBaseConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Normal algorithm for calculation additional load
 */
class DefaultAddLoadCalculation implements IAddLoadCalcuation {

	final static DefaultAddLoadCalculation INSTANCE = new DefaultAddLoadCalculation();

	/**
	 * Suppressing natural Instantiation
	 */
	protected DefaultAddLoadCalculation() {
		super();
	}

	/**
	 * Determines the additional weights for the drivers. It also determines
	 * the remaining weights and slots.
	 * 
	 * @param track
	 *            Weight information and usage for the track
	 * @param driverManager
	 *            Manager of drivers which are registered for the race
	 */
	public void calculateWeights(ITrack track, IDriverManager driverManager) {
		// Weights are cleared even when no calculation follows, so a null track or no active
		// drivers leaves every driver without rear weights.
		driverManager.clearRearWeights();

		List<IDriver> listDriver = new ArrayList<IDriver>(Arrays.asList(driverManager.getActiveDrivers()));

		if ((track != null) && (listDriver.size() > 0)) {
			ITrack trackClone = track.clone();
			// The reference weight is taken from the original track, while all weight additions go
			// to the clone.
			Weight referenceWeight = calculateReferenceWeight(track, listDriver);
			Weight maxWeight = calculateMaximumWeight(listDriver);

			calculateWeightsInternal(trackClone, listDriver, referenceWeight, maxWeight);
		}
	}

	/**
	 * Function which makes the real workaround of calculating additional
	 * weights. This base implementation starts with the lightest car and adds
	 * weights step by step.
	 * 
	 * @param trackClone
	 *            Weight information and usage for the track
	 * @param listDriver
	 *            List of drivers to be calculated
	 * @param referenceWeight
	 *            Average Weight of all participating drivers and its weight
	 *            advantages
	 * @param maxWeight
	 *            Maximal Weight of all participating drivers
	 */
	protected void calculateWeightsInternal(ITrack trackClone, List<IDriver> listDriver, Weight referenceWeight,
			Weight maxWeight) {
		// Relies on DriverWeightSorter putting the heaviest driver last, as calculateMaximumWeight
		// also does.
		Collections.sort(listDriver, new DriverWeightSorter());

		// moving to solved map
		List<IDriver> listSolved = moveHeavierDriversToSolvedList(referenceWeight, listDriver);

		boolean found = true;
		// Stops as soon as nothing fits the current lightest driver, even if heavier open drivers
		// could still take weights.
		while (found && !listDriver.isEmpty()) {
			found = addWeightToLightestDriver(trackClone, maxWeight, referenceWeight, listDriver, listSolved);
		}
	}

	/**
	 * Calculates the final weight of a driver considering all advantages
	 * 
	 * @param driver
	 *            Driver to be examined
	 * @return Calculated weight
	 */
	protected Weight getCalculatedWeight(IDriver driver) {
		return driver.getTotalWeight().add(driver.getWeightAdvantage());
	}

	/**
	 * Orginisation function which adds one weight to the lightest driver
	 * 
	 * @param track
	 *            Weight information and usage for the track
	 * @param maxWeight
	 *            Maximal Weight of all participating drivers
	 * @param referenceWeight
	 *            Average Weight of all participating drivers and its weight
	 *            advantages
	 * @param listDriver
	 *            List of drivers to be calculated
	 * @param listSolved
	 *            List of already calculated drivers
	 * @return true if a weight is possible to be added to this driver
	 */
	private boolean addWeightToLightestDriver(ITrack track, Weight maxWeight, Weight referenceWeight,
			List<IDriver> listDriver, List<IDriver> listSolved) {
		// The list is kept sorted by calculated weight, so index 0 is the lightest open driver.
		IDriver driver = listDriver.get(0);
		Weight[] trackWeights = track.getWeights();

		boolean found = false;

		// The first weight and slot in track order that fits wins; each call adds at most one
		// step.
		for (int i = 0; (i < trackWeights.length) && !found; i++) {
			Weight weight = KalcUtil.clearUnsingned(trackWeights[i]);

			int weightLeft = track.getNumTrack(weight);
			if (weightLeft > 0) {
				int[] possibleSlots = track.getPossibleSlots(weight);
				for (int j = 0; (j < possibleSlots.length) && !found; j++) {
					int slot = possibleSlots[j];
					int minNum = KalcUtil.getMinNumWeightsForSlot(track, weight, slot);
					// The stock has to cover the slot minimum before this weight is tried.
					if (weightLeft >= minNum) {
						Weight addLoad = weight.multiply(minNum);
						if (isAdditionalLoadStillAllowed(track, driver, maxWeight, referenceWeight, addLoad)
								&& isSlotStillFree(track, driver, slot, weight, minNum)) {
							driver.addRearWeight(track, weight, minNum, slot);
							track.setWeightInfo(weight, track.getNumTrack(weight) - minNum, track.getSlots(weight));
							found = true;
						}
					}
				}
			}
		}

		if (found) {
			// A driver is only solved on an exact match; otherwise it stays open and the re-sort
			// decides who is lightest next.
			if (getCalculatedWeight(driver).compareTo(referenceWeight) == 0) {
				listDriver.remove(driver);
				listSolved.add(driver);
			}
			Collections.sort(listDriver, new CalculatedWeightSorter());
		}

		return found;
	}

	/**
	 * Checks if the desired additional load can be added
	 * 
	 * @param track
	 *            Weight information and usage for the track
	 * @param driver
	 *            Driver about which the question is
	 * @param maxWeight
	 *            Maximal Weight of all participating drivers
	 * @param referenceWeight
	 *            Weight to calculate the additional weight.
	 * @param addLoad
	 *            Load that is desired to add.
	 * @return 
	 * <ul>
	 * <li>true, if the new weight is less or equal to
	 * the reference weight</li> 
	 * <li>true, if the new weight is less then the<br />
	 * reference weight+1/2 lowestWeight and does not exceed the<br />
	 * maximal weight (will only be used if it is configured)</li>
	 * <li>
	 * false in all other cases
	 * </li>
	 * </ul>
	
	 */
	protected boolean isAdditionalLoadStillAllowed(ITrack track, IDriver driver, Weight maxWeight,
			Weight referenceWeight, Weight addLoad) {
		Weight newWeight = getCalculatedWeight(driver).add(addLoad);

		if (newWeight.compareTo(referenceWeight) <= 0) {
			return true;
		} else {
			if (HGBaseConfig.getBoolean("allowtolerance")) {
				if (newWeight.compareTo(maxWeight) <= 0) {
					Weight lowestWeight = KalcUtil.getLowestWeight(track);
					if (lowestWeight != null) {
						Weight tolerance = lowestWeight.divide(2);
						// E.g. reference 80 and lowest track weight 2 give tolerance 1, so the new
						// weight must stay below 81 and not exceed the maximum. Without a lowest
						// weight no tolerance applies.
						if (newWeight.compareTo(referenceWeight.add(tolerance)) < 0) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Checks if one slot is still free for the desired additional load.
	 * 
	 * @param track
	 *            Weight information and usage for the track
	 * @param driver
	 *            Driver about which the question is
	 * @param slot
	 *            Slot to be checked
	 * @param weight
	 *            Weight to add
	 * @param numWeights
	 *            Number of these weights to be added
	 * @return true, if the slot is not already completely full of weights
	 */
	protected boolean isSlotStillFree(ITrack track, IDriver driver, int slot, Weight weight, int numWeights) {
		// already existing weight
		double fillLevel = driver.getSlotFillLevel(slot);
		int availableSlots = KalcUtil.calculateAvailableSlots(track, slot);

		// being the desired weight
		double addFill = KalcUtil.calculateShareOfWeightForSlot(track, weight, slot) * numWeights / availableSlots;

		// The small margin above 1 keeps shares that add up to a full slot from being rejected by
		// double rounding.
		if (fillLevel + addFill <= 1.00001) {
			return true;
		}
		return false;
	}

	/**
	 * This function moves all heavy drivers, which already have reached the
	 * reference weight, to the solved list.
	 * 
	 * @param referenceWeight
	 *            Weight value to be reached.
	 * @param listDriver
	 *            List of currently open drivers.
	 * @return List of solved (finished) drivers
	 */
	private List<IDriver> moveHeavierDriversToSolvedList(Weight referenceWeight, List<IDriver> listDriver) {
		List<IDriver> listSolved = new ArrayList<IDriver>();

		boolean found = true;
		// Walks from the heaviest driver down and stops at the first one below the reference, so
		// the list has to be sorted ascending.
		for (int index = listDriver.size() - 1; found && (index >= 0); index--) {
			IDriver driver = listDriver.get(index);
			// Compares the base weight without advantage; reaching the reference exactly also
			// counts as solved.
			if (driver.getWeight().compareTo(referenceWeight) >= 0) {
				listSolved.add(driver);
				listDriver.remove(index);
			} else {
				found = false;
			}
		}

		return listSolved;
	}

	/**
	 * Caculates the average of all weights of attendees
	 * 
	 * @param track
	 *            Weight information and usage for the track
	 * @param listDriver
	 *            List of currently open drivers.
	 * @return average of all weights
	 */
	protected Weight calculateReferenceWeight(ITrack track, List<IDriver> listDriver) {
		return KalcUtil.calculateReferenceWeight(track, listDriver);
	}

	/**
	 * Calculates the maximal weight from all attendees
	 * 
	 * @param listDriver
	 *            List of currently open drivers.
	 * @return maximal weight from all attendees
	 */
	protected Weight calculateMaximumWeight(List<IDriver> listDriver) {
		List<IDriver> sortedDriver = new ArrayList<IDriver>(listDriver);
		Collections.sort(sortedDriver, new DriverWeightSorter());
		// Requires a non-empty list, which both callers check first; sorting a copy leaves the
		// caller's order unchanged.
		return sortedDriver.get(sortedDriver.size() - 1).getWeight();
	}
}
