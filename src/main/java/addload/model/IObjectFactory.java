/*
 * Declares creation of drivers, optionally with an active flag, and of tracks with a slot count.
 */
package addload.model;

public interface IObjectFactory {

  public IDriver createDriver(String name, Weight weight);

  public IDriver createDriver(String name, Weight weight, boolean active);

  public ITrack createTrack(String name, int numSlots);
}
