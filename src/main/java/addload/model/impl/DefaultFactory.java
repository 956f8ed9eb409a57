/*
 * One object serves as both the object factory and the manager factory: both static getters return
 * the same instance. Each create method returns a new driver, track or manager through their
 * package-private constructors, so code outside this package has to obtain them here.
 */
package addload.model.impl;

import addload.model.IDriver;
import addload.model.IDriverManager;
import addload.model.IManagerFactory;
import addload.model.IObjectFactory;
import addload.model.ITrack;
import addload.model.ITrackManager;
import addload.model.Weight;

public final class DefaultFactory implements IObjectFactory, IManagerFactory {

  /**
   * Built once when the class is initialized; the private constructor keeps it the only instance.
   */
  private static final DefaultFactory FACTORY = new DefaultFactory();

  private DefaultFactory() {
  }

  public static IObjectFactory getObjectFactory() {
    return FACTORY;
  }

  public static IManagerFactory getManagerFactory() {
    return FACTORY;
  }

  @Override
  public IDriver createDriver(String name, Weight weight) {
    return new RaceDriver(name, weight);
  }

  @Override
  public IDriver createDriver(String name, Weight weight, boolean active) {
    return new RaceDriver(name, weight, active);
  }

  @Override
  public ITrack createTrack(String name, int numSlots) {
    return new RaceTrack(name, numSlots);
  }

  @Override
  public IDriverManager createDriverManager() {
    return new RaceDriverManager();
  }

  @Override
  public ITrackManager createTrackManager() {
    return new RaceTrackManager();
  }
}
