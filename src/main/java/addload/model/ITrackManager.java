/*
 * Declares a name-keyed registry of tracks: list the names, fetch one, and add or remove by track
 * or by name.
 */
package addload.model;

public interface ITrackManager {

  public String[] getRaceTrackNames();

  public ITrack getRaceTrack(String name);

  public void addRaceTrack(ITrack track);

  public void removeRaceTrack(ITrack track);

  public void removeRaceTrack(String name);
}
