/*
 * Declares a driver's contract: a name, a body weight, an active flag and a weight advantage, plus
 * rear weights counted per weight and per slot of an ITrack, with their sum, a text form, slot
 * fill levels and a copy through clone.
 */
package addload.model;

import java.util.Map;

public interface IDriver extends Cloneable {

  public String getName();

  public void setName(String name);

  public Weight getWeight();

  public void setWeight(Weight weight);

  public boolean isActive();

  public void setActive(boolean active);

  public Weight getTotalWeight();

  public Weight getRearWeightSum();

  public String getRearWeightText();

  public int getNumRearWeights(Weight weight);

  public void clearRearWeights();

  public int addRearWeight(ITrack track, Weight weight, int number, int slot);

  public boolean removeRearWeight(ITrack track, Weight weight, int slot);

  public double getSlotFillLevel(int slot);

  public Map<Integer, Integer> getFilledSlots(Weight weight);

  public Weight getWeightAdvantage();

  public void setWeightAdvantage(Weight advantage);

  public IDriver clone();
}
