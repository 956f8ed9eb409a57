/*
 * Declares a driver collection: list all or only active drivers, look up or remove by name, and
 * clear every driver's rear weights.
 */
package addload.model;

public interface IDriverManager {

  public IDriver[] getDrivers();

  public IDriver getDriver(String name);

  public IDriver[] getActiveDrivers();

  public void addDriver(IDriver driver);

  public void removeDriver(IDriver driver);

  public void removeDriver(String name);

  public void clearRearWeights();
}
