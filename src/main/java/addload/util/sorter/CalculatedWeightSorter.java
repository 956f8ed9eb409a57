package addload.util.sorter;

import addload.model.IDriver;
import addload.model.Weight;

import java.util.Comparator;

/**
 * Sorts drivers by their total weight plus advantage, the lightest first.
 * 
 */
public class CalculatedWeightSorter implements Comparator<IDriver>
{
	@Override
	public int compare(IDriver driver1, IDriver driver2)
	{
		return getCalculatedWeight(driver1).compareTo(getCalculatedWeight(driver2));
	}

	/**
	 * Total weight of a driver with rear weights and advantage.
	 * 
	 * @param driver Driver
	 * @return Calculated weight
	 */
	private static Weight getCalculatedWeight(IDriver driver)
	{
		return driver.getTotalWeight().add(driver.getWeightAdvantage());
	}
}
