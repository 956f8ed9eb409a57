/*
 * Declares a track with a slot count and, per weight, a track count and per-slot counts, plus the
 * slots usable for a weight, the heaviest cart load, a display color per weight and a copy through
 * clone.
 */
package addload.model;

import java.awt.Color;

public interface ITrack extends Cloneable {

  public String getName();

  public void setName(String name);

  public int getNumSlots();

  public void setNumSlots(int numSlots);

  public Weight[] getWeights();

  public int getNumTrack(Weight weight);

  public int[] getSlots(Weight weight);

  public int getNumForSlot(Weight weight, int slot);

  public int[] getPossibleSlots(Weight weight);

  public void setWeightInfo(Weight weight, int numTrack, int[] numSlots);

  public boolean deleteWeight(Weight weight);

  public Weight getMaxRearWeightCart();

  public Color getColor(Weight weight);

  public void setColor(Weight weight, Color color);

  public ITrack clone();
}
