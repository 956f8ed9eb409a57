package addload.util.sorter;

import addload.model.IDriver;

import java.util.Comparator;

/**
 * Sorts drivers by their own weight, the lightest first and the heaviest last.
 * 
 */
public class DriverWeightSorter implements Comparator<IDriver>
{
	@Override
	public int compare(IDriver driver1, IDriver driver2)
	{
		return driver1.getWeight().compareTo(driver2.getWeight());
	}
}
