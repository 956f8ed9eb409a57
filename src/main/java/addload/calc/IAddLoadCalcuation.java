package addload.calc;

import addload.model.IDriverManager;
import addload.model.ITrack;

/**
 * Recalculates the added Weights and fills them into the RearWeights of the
 * IDrivers.
 * 
 *
 */
public interface IAddLoadCalcuation {

	/**
	 * Calculate and fill Loads in Drivers.
	 * 
	 * @param track
	 * @param driverManager
	 */
	public void calculateWeights(ITrack track, IDriverManager driverManager);

}
