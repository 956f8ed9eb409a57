/*
 * Declares creation of the driver manager and the track manager.
 */
package addload.model;

public interface IManagerFactory {

  public IDriverManager createDriverManager();

  public ITrackManager createTrackManager();
}
