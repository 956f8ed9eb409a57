/*
 * Refines the standard add-load distribution by local swaps between neighbouring entries of the
 * track's weight list. The inherited calculation first fills the drivers' rear weights on a clone
 * of the track. Repeated passes over the drivers then act on every pair where twice the following
 * weight exceeds the preceding one. For each driver a pass first tries to swap one preceding
 * weight for two following ones, and only if that fails, one following weight for one preceding.
 * Each accepted swap changes the driver's rear weights and the clone's remaining counts together,
 * and a rejected one is undone.
 */
package addload.calc;

import addload.model.IDriver;
import addload.model.IDriverManager;
import addload.model.ITrack;
import addload.model.Weight;
import addload.util.KalcUtil;
import addload.util.sorter.CalculatedWeightSorter;

import hgb.lib.HGBaseTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class GeneticAddLoadCalculation extends DefaultAddLoadCalculation implements IAddLoadCalcuation {

	/**
	 * Shared single instance; the private constructor keeps it the only one.
	 */
	static final GeneticAddLoadCalculation INSTANCE = new GeneticAddLoadCalculation();

	private GeneticAddLoadCalculation() {
	}

	@Override
	public void calculateWeights(ITrack track, IDriverManager driverManager) {
		// Clearing happens before the guard, so with a null track or no active drivers the drivers
		// simply keep no rear weights.
		driverManager.clearRearWeights();
		// Copied into an ArrayList so that sorting it in place never reorders the array returned
		// by getActiveDrivers.
		List<IDriver> listDriver = new ArrayList<>(Arrays.asList(driverManager.getActiveDrivers()));
		if (track != null && listDriver.size() > 0) {
			// Every later count change goes through setWeightInfo on this clone, not on track.
			ITrack trackClone = track.clone();
			// Reference and maximum are taken from the full driver list before any weight is
			// distributed.
			Weight referenceWeight = calculateReferenceWeight(track, listDriver);
			Weight maxWeight = calculateMaximumWeight(listDriver);
			// first try the standard method
			super.calculateWeightsInternal(trackClone, listDriver, referenceWeight, maxWeight);

			improveWeightCalculation(trackClone, listDriver, referenceWeight, maxWeight);

		}
	}

	// warning: destroys listDriver sort order, but does not create new list!
	protected void improveWeightCalculation(ITrack trackClone, List<IDriver> listDriver, Weight referenceWeight,
			Weight maxWeight) {
		Weight[] weights = trackClone.getWeights();
		int[] indices = getIndicesOfNonDivisorWeights(weights);
		// Without a qualifying pair, the standard result is kept unchanged.
		if (indices.length > 0) {
			boolean improveAtLeastOne = true;
			while (improveAtLeastOne) {
				// Drivers are re-sorted on each pass because the swaps change their calculated
				// weights.
				Collections.sort(listDriver, new CalculatedWeightSorter());

				improveAtLeastOne = false;
				for (IDriver driver : listDriver) {
					boolean improve = replaceHeavierWeightByTwoTimesLighter(driver, trackClone, indices, referenceWeight,
							maxWeight);
					// Through the short-circuit, the second swap runs only when the first one
					// failed, so each driver makes at most one swap per pass.
					improve = improve
							|| replaceLighterWeightByHeavierWeight(driver, trackClone, indices, referenceWeight,
									maxWeight);
					// Passes repeat as long as at least one driver changed in the previous pass.
					improveAtLeastOne = improveAtLeastOne || improve;
				}
			}
		}
	}

	private int[] getIndicesOfNonDivisorWeights(Weight[] weights) {
		List<Integer> indices = new ArrayList<>();
		for (int i = 1; i < weights.length; i++) {
			// Index i stands for the pair (i-1, i); with weights 5 and 3, 6 > 5 adds index 1, and
			// with 10 and 4, 8 is not greater than 10, so that pair is skipped.
			if (weights[i].multiply(2).compareTo(weights[i - 1]) > 0) {
				indices.add(i);
			}
		}
		return HGBaseTools.toIntArray(indices);
	}

	/**
	 * Returns true after the first pair that succeeds; the driver's net change is one fewer
	 * preceding weight and two more following weights.
	 */
	private boolean replaceHeavierWeightByTwoTimesLighter(IDriver driver, ITrack track, int[] indices,
			Weight referenceWeight, Weight maxWeight) {
		Weight[] weights = track.getWeights();
		for (int index : indices) {
			Weight wToReplace = weights[index - 1];
			Weight wTakeTwo = weights[index];
			int slotReplace = getLastSlotForWeight(track, driver, wToReplace);
			int weightLeft = track.getNumTrack(wTakeTwo);
			// Two copies of the following weight must still be available on the track.
			if (slotReplace >= 0 && weightLeft >= 2) {
				// remove in this case in any case, and replace later
				int minReplace = KalcUtil.getMinNumWeightsForSlot(track, wToReplace, slotReplace);
				// All minReplace copies leave the slot, and minReplace-1 go back into a slot whose
				// minimum is exactly that count; with minReplace 2, two are removed and one
				// returns to a minimum-1 slot, so exactly one is removed net.
				for (int j = 0; j < minReplace; j++) {
					driver.removeRearWeight(track, wToReplace, slotReplace);
				}
				int tempSlot = -1;
				if (minReplace > 1) {
					int[] freeSlots = getFreeSlotsWithMinimum(track, driver, wToReplace, minReplace - 1);
					tempSlot = freeSlots[0];
					driver.addRearWeight(track, wToReplace, minReplace - 1, tempSlot);
				}
				// is the weight saveable
				Weight addLoad = wTakeTwo.multiply(2);
				// The allowance is checked after the removal, so the freed load counts towards
				// room for two following weights.
				if (isAdditionalLoadStillAllowed(track, driver, maxWeight, referenceWeight, addLoad)) {
					int[] allowedSlots = getSlotsForTwoTimesWeight(track, driver, wTakeTwo);
					if (allowedSlots.length > 0) {
						for (int slot : allowedSlots) {
							// A single slot takes both weights, while two slots take one each.
							int num = allowedSlots.length == 1 ? 2 : 1;
							driver.addRearWeight(track, wTakeTwo, num, slot);
						}
						track.setWeightInfo(wTakeTwo, weightLeft - 2, track.getSlots(wTakeTwo));
						track.setWeightInfo(wToReplace, track.getNumTrack(wToReplace) + 1, track.getSlots(wToReplace));
						return true;
					}
				}
				// if we are here: weights can not be saved so revert back
				if (tempSlot >= 0) {
					for (int j = 0; j < minReplace - 1; j++) {
						driver.removeRearWeight(track, wToReplace, tempSlot);
					}
				}
				driver.addRearWeight(track, wToReplace, minReplace, slotReplace);
			}
		}
		return false;
	}

	private int[] getSlotsForTwoTimesWeight(ITrack track, IDriver driver, Weight weight) {
		// first try if you can use the slot only for the weight
		int[] slots = getFreeSlotsWithMinimum(track, driver, weight, 2);
		if (slots.length > 0) {
			return new int[] { slots[0] };
		}
		// now find a free slot and check for another slot where the weight fills only
		// one position
		// if taken the free slot I must continue with a not filled slot
		slots = getFreeSlotsWithMinimum(track, driver, weight, 1);
		if (slots.length > 0) {
			int firstSlot = slots[0];
			int numFirstSlot = track.getNumForSlot(weight, firstSlot);
			if (numFirstSlot > 1 && isSlotStillFree(track, driver, firstSlot, weight, 2)) {
				return new int[] { firstSlot };
			}
			if (slots.length > 1) {
				return new int[] { firstSlot, slots[1] };
			}
		}
		return new int[0];
	}

	private int[] getFreeSlotsWithMinimum(ITrack track, IDriver driver, Weight weight, int minimum) {
		List<Integer> freeSlots = new ArrayList<>();
		for (int slot : track.getPossibleSlots(weight)) {
			int minNum = KalcUtil.getMinNumWeightsForSlot(track, weight, slot);
			// The minimum must equal the requested count exactly, not merely reach it.
			if (minNum == minimum && isSlotStillFree(track, driver, slot, weight, minNum)) {
				freeSlots.add(slot);
			}
		}
		return HGBaseTools.toIntArray(freeSlots);
	}

	private int getLastSlotForWeight(ITrack track, IDriver driver, Weight weight) {
		Map<Integer, Integer> slots = driver.getFilledSlots(weight);
		if (!slots.isEmpty()) {
			int size = slots.size();
			Integer[] slotArray = slots.keySet().toArray(new Integer[size]);
			// Sorted ascending by mapped value, and the loop below walks from the end, so the slot
			// with the largest value is tried first.
			Arrays.sort(slotArray, new Comparator<Integer>() {
				@Override
				public int compare(Integer slotA, Integer slotB) {
					return slots.get(slotA).compareTo(slots.get(slotB));
				}
			});
			for (int i = size - 1; i >= 0; i--) {
				int minNum = KalcUtil.getMinNumWeightsForSlot(track, weight, slotArray[i]);
				if (minNum == 1) {
					return slotArray[i];
				} else if (minNum == 2) {
					// A minimum-2 slot is accepted only if a free minimum-1 slot exists;
					// replaceHeavierWeightByTwoTimesLighter takes freeSlots[0] of exactly that
					// query.
					int[] freeSlots = getFreeSlotsWithMinimum(track, driver, weight, minNum - 1);
					if (freeSlots.length > 0) {
						return slotArray[i];
					}
				}
			}
		}
		// -1 signals that the driver has no usable slot for this weight.
		return -1;
	}

	/**
	 * Swaps one following weight for one preceding weight, trying the pairs in order and stopping
	 * at the first success.
	 */
	private boolean replaceLighterWeightByHeavierWeight(IDriver driver, ITrack track, int[] indices,
			Weight referenceWeight, Weight maxWeight) {
		Weight[] weights = track.getWeights();
		for (int index : indices) {
			Weight wToReplace = weights[index];
			Weight wHeavier = weights[index - 1];
			int slotReplace = getLastSlotForWeight(track, driver, wToReplace);
			int weightLeft = track.getNumTrack(wHeavier);
			if (slotReplace >= 0 && weightLeft >= 1) {
				// One weight is removed before the allowance check, so its load is freed for the
				// heavier one.
				driver.removeRearWeight(track, wToReplace, slotReplace);
				if (isAdditionalLoadStillAllowed(track, driver, maxWeight, referenceWeight, wHeavier)) {
					int[] slots = getFreeSlotsWithMinimum(track, driver, wHeavier, 1);
					if (slots.length > 0) {
						int slot = slots[0];
						driver.addRearWeight(track, wHeavier, 1, slot);
						// The track's remaining counts change only once the swap is in place.
						track.setWeightInfo(wHeavier, track.getNumTrack(wHeavier) - 1, track.getSlots(wHeavier));
						track.setWeightInfo(wToReplace, track.getNumTrack(wToReplace) + 1, track.getSlots(wToReplace));
						return true;
					}
				}
				// no replacement possible: revert
				driver.addRearWeight(track, wToReplace, 1, slotReplace);
			}
		}
		return false;
	}

}
