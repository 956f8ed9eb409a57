/*
 * Holds one driver's body weight, active flag and advantage, together with the rear weights placed
 * on it, kept in three maps that move in step: total count per weight, count per weight and slot,
 * and a fractional fill level per slot. addRearWeight and removeRearWeight update all three,
 * sizing each fill change with KalcUtil and the given ITrack, and clearRearWeights empties all
 * three together. The sum and the text summary are recomputed from the per-weight counts on every
 * call. clone rebuilds the maps so the copy's rear weights change independently.
 */
package addload.model.impl;

import addload.model.IDriver;
import addload.model.ITrack;
import addload.model.Weight;
import addload.util.KalcUtil;
import addload.util.sorter.ReverseWeightSorter;

import java.security.InvalidParameterException;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

public class RaceDriver extends AbstractNameItem implements IDriver {

  private Weight weight;
  private Weight advantage;
  private boolean active;
  /**
   * Total count per rear weight across all slots; removeRearWeight deletes an entry once its count
   * reaches zero.
   */
  private Map<Weight, Integer> mapRearWeights;
  /**
   * Fill level per slot index, raised by addRearWeight and lowered by removeRearWeight; a slot
   * with no entry reads as 0.
   */
  private Map<Integer, Double> mapSlotFilled;
  /**
   * Per weight, how many units sit in each slot; add and remove change these counts by the same
   * amounts as mapRearWeights.
   */
  private Map<Weight, Map<Integer, Integer>> mapRearWeightsSlots;

  /**
   * The driver starts active only when the integer part of the weight is positive, so 0.50 gives
   * an inactive driver; a null weight throws NullPointerException here.
   */
  RaceDriver(String name, Weight weight) {
    this(name, weight, weight.intValue() > 0);
  }

  RaceDriver(String name, Weight weight, boolean active) {
    super(name);
    if (name == null) {
      throw new IllegalArgumentException("Driver name must not be null!");
    }
    this.weight = KalcUtil.clearUnsingned(weight);
    this.active = active;
    mapRearWeights = new TreeMap<Weight, Integer>(new ReverseWeightSorter());
    mapSlotFilled = new TreeMap<Integer, Double>();
    mapRearWeightsSlots = new TreeMap<Weight, Map<Integer, Integer>>();
  }

  @Override
  public void setName(String name) {
    if (name == null) {
      // InvalidParameterException extends IllegalArgumentException, so a caller catching
      // IllegalArgumentException handles both this and the constructor's check.
      throw new InvalidParameterException("Driver name must not be null!");
    }
    super.setName(name);
  }

  @Override
  public Weight getWeight() {
    return weight;
  }

  @Override
  public void setWeight(Weight weight) {
    this.weight = KalcUtil.clearUnsingned(weight);
  }

  @Override
  public boolean isActive() {
    return active;
  }

  @Override
  public void setActive(boolean active) {
    this.active = active;
  }

  @Override
  public Weight getTotalWeight() {
    return getWeight().add(getRearWeightSum());
  }

  @Override
  public Weight getRearWeightSum() {
    Weight sum = Weight.ZERO;
    for (Map.Entry<Weight, Integer> e : mapRearWeights.entrySet()) {
      Weight weight = e.getKey();
      Integer value = e.getValue();
      // Each entry adds weight times count, computed as a double and rounded back to two places: 3
      // units of 1.25 add 3.75.
      sum = sum.add(value == null ? Weight.ZERO : Weight.valueOf(weight.value() * value));
    }
    return sum;
  }

  @Override
  public String getRearWeightText() {
    Weight sumWeight = getRearWeightSum();
    StringBuilder sumText = new StringBuilder(String.valueOf(sumWeight));
    // The breakdown is appended only for a positive sum, and entries with a null or zero count are
    // skipped, giving for example 4.25 (3x1.25 + 1x0.50), listed in the map's iteration order.
    if (sumWeight.compareTo(Weight.ZERO) > 0) {
      sumText.append(" (");
      boolean first = true;
      for (Map.Entry<Weight, Integer> e : mapRearWeights.entrySet()) {
        Weight weight = e.getKey();
        Integer value = e.getValue();
        if (value != null && value > 0) {
          if (first) {
            first = false;
          } else {
            sumText.append(" + ");
          }
          sumText.append(value.toString());
          sumText.append("x");
          sumText.append(weight.toString());
        }
      }
      sumText.append(")");
    }
    return sumText.toString();
  }

  @Override
  public int getNumRearWeights(Weight weight) {
    Integer value = mapRearWeights.get(weight);
    return value == null ? 0 : value;
  }

  @Override
  public void clearRearWeights() {
    mapRearWeights.clear();
    mapSlotFilled.clear();
    mapRearWeightsSlots.clear();
  }

  @Override
  public int addRearWeight(ITrack track, Weight weight, int number, int slot) {
    // Adds number units of the weight to the slot: the total count, the slot's fill and the
    // per-slot count all grow, and the new total for this weight is returned.
    Integer oldValue = mapRearWeights.get(weight);
    int newValue = oldValue == null ? number : oldValue + number;
    mapRearWeights.put(weight, newValue);

    double currFill = getSlotFillLevel(slot);
    int availableSlots = KalcUtil.calculateAvailableSlots(track, slot);
    double shareOfWeightForSlot = KalcUtil.calculateShareOfWeightForSlot(track, weight, slot);
    // The fill added is the weight's share for the slot times the count, spread over the available
    // slots: share 0.5, 2 units and 4 available slots add 0.25.
    double addFill = shareOfWeightForSlot * number / availableSlots;
    mapSlotFilled.put(slot, currFill + addFill);

    Map<Integer, Integer> mapSlotNum = mapRearWeightsSlots.get(weight);
    if (mapSlotNum == null) {
      mapSlotNum = new TreeMap<Integer, Integer>();
    }
    int oldNumber = mapSlotNum.containsKey(slot) ?  mapSlotNum.get(slot) : 0;
    mapSlotNum.put(slot, number + oldNumber);
    // Put back on every call because a map created just above is not stored yet.
    mapRearWeightsSlots.put(weight, mapSlotNum);

    return newValue;
  }

  @Override
  public boolean removeRearWeight(ITrack track, Weight weight, int slot) {
    // Requires an earlier addRearWeight for this weight; without one, mapSlotNum is null and the
    // next line throws NullPointerException. Returns false, changing nothing, when the slot holds
    // none of the weight.
    Map<Integer, Integer> mapSlotNum = mapRearWeightsSlots.get(weight);
    Integer numInSlot = mapSlotNum.get(slot);
    if (numInSlot == null || numInSlot <= 0) {
      return false;
    }
    // Dropping the slot key at its last unit keeps zero counts out of getFilledSlots.
    if (numInSlot == 1) {
      mapSlotNum.remove(slot);
    } else {
      mapSlotNum.put(slot, numInSlot - 1);
    }

    int newNum = mapRearWeights.get(weight) - 1;
    if (newNum == 0) {
      mapRearWeights.remove(weight);
    } else {
      mapRearWeights.put(weight, newNum);
    }

    int availableSlots = KalcUtil.calculateAvailableSlots(track, slot);
    double shareOfWeightForSlot = KalcUtil.calculateShareOfWeightForSlot(track, weight, slot);
    // Mirrors addRearWeight for a single unit, so with unchanged track data, adding one unit and
    // then removing it restores the slot's earlier fill, apart from double rounding.
    double removeFill = shareOfWeightForSlot * 1 / availableSlots;
    double currFill = getSlotFillLevel(slot);
    mapSlotFilled.put(slot, currFill - removeFill);

    return true;
  }

  @Override
  public double getSlotFillLevel(int slot) {
    Double fillLevel = mapSlotFilled.get(slot);
    return fillLevel == null ? 0 : fillLevel;
  }

  @Override
  public Map<Integer, Integer> getFilledSlots(Weight weight) {
    // Returns the driver's own slot map, not a copy, so changes a caller makes to it alter this
    // driver; an unknown weight yields an immutable empty map.
    Map<Integer, Integer> mapSlotNum = mapRearWeightsSlots.get(weight);
    return mapSlotNum != null ? mapSlotNum : Collections.<Integer, Integer>emptyMap();
  }

  @Override
  public Weight getWeightAdvantage() {
    return advantage;
  }

  @Override
  public void setWeightAdvantage(Weight advantage) {
    // Until this is called the advantage is null, and getWeightAdvantage and toString report it
    // that way.
    this.advantage = KalcUtil.clearSingned(advantage);
  }

  @Override
  public String toString() {
    return new StringBuilder("Driver ")
        .append(getName())
        .append(", weight = ").append(weight)
        .append(", advantage = ").append(advantage)
        .append(", sum = ").append(getRearWeightSum())
        .append(", weights = ").append(mapRearWeights).toString();
  }

  @Override
  public IDriver clone() {
    // Each map is rebuilt below so the copy shares no rear-weight state with this driver; Weight
    // is immutable, so keys and values can be shared.
    RaceDriver cloneDriver = (RaceDriver) super.clone();

    cloneDriver.active = active;
    cloneDriver.weight = weight;
    cloneDriver.advantage = advantage;

    cloneDriver.mapRearWeights = new TreeMap<Weight, Integer>(new ReverseWeightSorter());
    cloneDriver.mapRearWeights.putAll(mapRearWeights);

    cloneDriver.mapSlotFilled = new TreeMap<Integer, Double>();
    cloneDriver.mapSlotFilled.putAll(mapSlotFilled);

    cloneDriver.mapRearWeightsSlots = new TreeMap<Weight, Map<Integer, Integer>>();
    // Inner slot maps are copied one by one, because copying only the outer map would leave both
    // drivers writing to the same inner maps.
    for (Weight weight : mapRearWeightsSlots.keySet()) {
      Map<Integer, Integer> slotFill = new TreeMap<Integer, Integer>();
      slotFill.putAll(mapRearWeightsSlots.get(weight));
      cloneDriver.mapRearWeightsSlots.put(weight, slotFill);
    }

    return cloneDriver;
  }

}
