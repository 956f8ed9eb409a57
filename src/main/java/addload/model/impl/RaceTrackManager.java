/*
 * Keeps tracks in a TreeMap keyed by each track's name at the time it was added, so names come
 * back sorted, and adding a track under a name already present replaces the old track.
 */
package addload.model.impl;

import addload.model.ITrack;
import addload.model.ITrackManager;

import java.util.Map;
import java.util.TreeMap;

public class RaceTrackManager implements ITrackManager {

  private final Map<String, ITrack> mapTracks = new TreeMap<String, ITrack>();

  RaceTrackManager() {
    // control instantiation
  }

  @Override
  public String[] getRaceTrackNames() {
    return mapTracks.keySet().toArray(new String[0]);
  }

  @Override
  public ITrack getRaceTrack(String name) {
    return mapTracks.get(name);
  }

  @Override
  public void addRaceTrack(ITrack track) {
    // The name is read only here, so a track renamed later stays under its old key.
    mapTracks.put(track.getName(), track);
  }

  @Override
  public void removeRaceTrack(ITrack track) {
    removeRaceTrack(track.getName());
  }

  @Override
  public void removeRaceTrack(String name) {
    mapTracks.remove(name);
  }
}
