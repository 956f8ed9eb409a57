/*
 * Holds drivers in a TreeSet with no comparator, so both order and duplicate detection follow the
 * drivers' own compareTo: adding a driver that compares equal to one already held leaves the set
 * unchanged. Lookup by name scans every driver and compares getName, while removal by name relies
 * on the set ordering instead.
 */
package addload.model.impl;

import addload.model.IDriver;
import addload.model.IDriverManager;
import addload.model.Weight;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

public class RaceDriverManager implements IDriverManager {

  private final Set<IDriver> listDrivers = new TreeSet<IDriver>();

  RaceDriverManager() {
    // control instantiation
  }

  @Override
  public IDriver[] getDrivers() {
    return listDrivers.toArray(new IDriver[listDrivers.size()]);
  }

  @Override
  public IDriver getDriver(String name) {
    for (IDriver driver : listDrivers) {
      // A null name throws NullPointerException here.
      if (name.equals(driver.getName())) {
        return driver;
      }
    }
    return null;
  }

  @Override
  public IDriver[] getActiveDrivers() {
    Collection<IDriver> listActive = new ArrayList<IDriver>();
    for (IDriver driver : listDrivers) {
      if (driver.isActive()) {
        listActive.add(driver);
      }
    }
    return listActive.toArray(new IDriver[listActive.size()]);
  }

  @Override
  public void addDriver(IDriver driver) {
    listDrivers.add(driver);
  }

  @Override
  public void removeDriver(IDriver driver) {
    listDrivers.remove(driver);
  }

  @Override
  public void removeDriver(String name) {
    // Builds a probe driver holding only the name and zero weight; the set removes whichever
    // driver its ordering treats as equal to that probe.
    removeDriver(new RaceDriver(name, Weight.ZERO));
  }

  @Override
  public void clearRearWeights() {
    for (IDriver driver : listDrivers) {
      driver.clearRearWeights();
    }
  }
}
