/*
 * Models a track as a slot count plus, for each registered weight, a track count and a per-slot
 * count array, with an optional display color per weight. Unknown weights and out-of-range slots
 * read as zero or an all-zero array instead of failing. getPossibleSlots and getMaxRearWeightCart
 * derive slot choices and the heaviest cart load from the per-slot counts, and clone copies the
 * count arrays and the color map.
 */
package addload.model.impl;

import addload.model.ITrack;
import addload.model.Weight;
import addload.util.KalcUtil;
import addload.util.sorter.ReverseWeightSorter;

import hgb.lib.HGBaseTools;

import java.awt.Color;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class RaceTrack extends AbstractNameItem implements Cloneable, ITrack {

  private int slots;
  private Map<Weight, WeightLimits> mapWeights;
  private Map<Weight, Color> mapColors;

  RaceTrack(String name, int slots) {
    super(name);
    if (name == null) {
      throw new IllegalArgumentException("Track name must not be null!");
    }
    // A non-positive slot count falls back to 1, so a new track has at least one slot.
    this.slots = slots > 0 ? slots : 1;
    mapWeights = new TreeMap<Weight, WeightLimits>(new ReverseWeightSorter());
    mapColors = new HashMap<Weight, Color>();
  }

  @Override
  public void setName(String name) {
    if (name == null) {
      throw new IllegalArgumentException("Track name must not be null!");
    }
    super.setName(name);
  }

  @Override
  public int getNumSlots() {
    return slots;
  }

  @Override
  public void setNumSlots(int slots) {
    // Non-positive values are ignored and the old count is kept. Arrays already stored by
    // setWeightInfo keep their length, so slots past their end read as 0.
    if (slots > 0) {
      this.slots = KalcUtil.clearUnsingned(slots);
    }
  }

  @Override
  public Weight[] getWeights() {
    Set<Weight> keys = mapWeights.keySet();
    return keys.toArray(new Weight[keys.size()]);
  }

  @Override
  public int getNumTrack(Weight weight) {
    WeightLimits wl = mapWeights.get(weight);
    return wl == null ? 0 : wl.getNumTrack();
  }

  @Override
  public int[] getSlots(Weight weight) {
    WeightLimits wl = mapWeights.get(weight);
    if (wl == null) {
      // An unknown weight gets an all-zero array sized to the current slot count; a known weight
      // gets a copy of its stored array, whose length was set by setWeightInfo.
      int[] slots = new int[getNumSlots()];
      Arrays.fill(slots, 0);
      return slots;
    }
    return wl.getSlots();
  }

  @Override
  public int getNumForSlot(Weight weight, int slot) {
    WeightLimits wl = mapWeights.get(weight);
    return wl == null ? 0 : wl.getNumForSlot(slot);
  }

  @Override
  public int[] getPossibleSlots(final Weight weight) {
    // Slots are ordered by KalcUtil.getMinNumWeightsForSlot, largest first. Slots with equal
    // minimums keep their slot order, since TreeSet would drop a slot that compares as zero.
    Collection<Integer> listPossible = new TreeSet<Integer>(new Comparator<Integer>() {
      @Override
      public int compare(Integer slot1, Integer slot2) {
        Integer numMin1 = KalcUtil.getMinNumWeightsForSlot(RaceTrack.this, weight, slot1);
        Integer numMin2 = KalcUtil.getMinNumWeightsForSlot(RaceTrack.this, weight, slot2);
        int result = numMin2.compareTo(numMin1);
        return result != 0 ? result : slot1.compareTo(slot2);
      }
    });
    int numSlots = getNumSlots();
    for (int slot = 0; slot < numSlots; slot++) {
      // Only slots that allow at least one unit of the weight become candidates.
      if (getNumForSlot(weight, slot) > 0) {
        listPossible.add(slot);
      }
    }
    return HGBaseTools.toIntArray(listPossible.toArray(new Integer[listPossible.size()]));
  }

  @Override
  public void setWeightInfo(Weight weight, int numTrack, int[] slots) {
    // The array is kept as passed, not copied, so later changes the caller makes to it show up
    // here; an entry the map treats as the same weight is replaced.
    WeightLimits wl = new WeightLimits(numTrack, slots);
    mapWeights.put(KalcUtil.clearUnsingned(weight), wl);
  }

  @Override
  public boolean deleteWeight(Weight weight) {
    // Only the counts are removed; any color set for the weight stays in mapColors.
    if (mapWeights.remove(weight) != null) {
      return true;
    }
    return false;
  }

  @Override
  public Color getColor(Weight weight) {
    Color color = mapColors.get(weight);
    return color == null ? Color.GRAY : color;
  }

  @Override
  public void setColor(Weight weight, Color color) {
    mapColors.put(weight, color);
  }

  @Override
  public Weight getMaxRearWeightCart() {
    // Sums the heaviest single-weight load of each slot: with two slots, where 1.00 allows [3, 1]
    // and 2.50 allows [1, 1], slot 0 gives 3.00 and slot 1 gives 2.50, for a total of 5.50.
    Weight max = Weight.ZERO;
    int numSlots = getNumSlots();
    for (int slot = 0; slot < numSlots; slot++) {
      Weight maxSlot = Weight.ZERO;
      for (Weight w : getWeights()) {
        Weight weightForSlot = w.multiply(getNumForSlot(w, slot));
        maxSlot = Weight.valueOf(Math.max(maxSlot.value(), weightForSlot.value()));
      }
      max = max.add(maxSlot);
    }
    return max;
  }

  @Override
  public RaceTrack clone() {
    RaceTrack cloneTrack = (RaceTrack) super.clone();

    cloneTrack.mapWeights = new TreeMap<Weight, WeightLimits>(new ReverseWeightSorter());
    for (Map.Entry<Weight, WeightLimits> e : mapWeights.entrySet()) {
      Weight weight = e.getKey();
      WeightLimits wl = e.getValue();
      // getSlots returns a copy, so the cloned counts share no arrays with this track; Color is
      // immutable, so copying the color map's entries is enough.
      cloneTrack.mapWeights.put(weight, wl == null ? null : new WeightLimits(wl.getNumTrack(), wl.getSlots()));
    }

    cloneTrack.mapColors = new HashMap<Weight, Color>();
    cloneTrack.mapColors.putAll(mapColors);

    return cloneTrack;
  }

  private class WeightLimits {

    private int numTrack;
    private int[] numSlots;

    public WeightLimits(int numTrack, int[] numSlots) {
      this.numTrack = KalcUtil.clearUnsingned(numTrack);
      // A null array becomes empty, so every slot reads as 0.
      this.numSlots = numSlots == null ? new int[0] : numSlots;
    }

    public int getNumTrack() {
      return numTrack;
    }

    public int getNumForSlot(int slot) {
      // Negative and past-the-end slots read as 0 instead of throwing.
      return slot >= 0 && slot < numSlots.length ? numSlots[slot] : 0;
    }

    public int[] getSlots() {
      return numSlots.clone();
    }
  }
}
