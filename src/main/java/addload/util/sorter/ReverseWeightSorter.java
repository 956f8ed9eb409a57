package addload.util.sorter;

import addload.model.Weight;

import java.util.Comparator;

/**
 * Sorts weights from the heaviest to the lightest.
 * 
 */
public class ReverseWeightSorter implements Comparator<Weight>
{
	@Override
	public int compare(Weight weight1, Weight weight2)
	{
		return weight2.compareTo(weight1);
	}
}
