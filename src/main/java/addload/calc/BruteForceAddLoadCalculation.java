package addload.calc;

import addload.model.IDriver;
import addload.model.IDriverManager;
import addload.model.ITrack;
import addload.model.Weight;
import addload.util.KalcUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Calculation of the additional load based on brute force. This means alle possible combinations for a balance
 * equalization are going to be tested and the most appropriate one is going to be selected.
 */
class BruteForceAddLoadCalculation extends DefaultAddLoadCalculation implements IAddLoadCalcuation {
    final static BruteForceAddLoadCalculation INSTANCE = new BruteForceAddLoadCalculation();

    /**
     * Suppressing direct instantiation
     */
    private BruteForceAddLoadCalculation() {
        super();
    }

    /**
     * Determines the additional weights for the drivers. It also determines the remaining weights and slots.
     * 
     * @param track Weight information and usage for the track
     * @param driverManager Manager of drivers which are registered for the race
     */
    public void calculateWeights(ITrack track, IDriverManager driverManager) {
        // Weights are cleared even when the track is null or no driver is active, so those drivers
        // end up with no rear weights.
        driverManager.clearRearWeights();

        // A separate list keeps this method's changes away from the array returned by the manager.
        List<IDriver> listDriver = new ArrayList<IDriver>(Arrays.asList(driverManager.getActiveDrivers()));
        if ((listDriver.size() > 0) && (track != null)) {
            ITrack trackClone = track.clone();
            Weight referenceWeight = calculateReferenceWeight(trackClone, listDriver);
            Weight maxWeight = calculateMaximumWeight(listDriver);

            Map<String, Collection<IDriver>> driverWeights =
                    fillDriverWeights(trackClone, listDriver, referenceWeight, maxWeight);
            // The number of combinations is the product of the option counts per driver, e.g. 3
            // drivers with 2, 3 and 4 options give 24.
            Collection<Collection<IDriver>> combinations = calculateAllCombinations(driverWeights, listDriver);
            List<IDriver> weightDrivers = getBestValidCombination(combinations, trackClone, referenceWeight);
            // Only the slot fills of the chosen variants are written back to the real drivers.
            // Without a valid combination the drivers keep no rear weights.
            if (weightDrivers != null) {
                copyWeightsToDrivers(listDriver, weightDrivers, trackClone);
            }
        }
    }

    /**
     * Calculates all possible additional weights for one driver. For this field the real track weight availability is
     * used
     * 
     * @param track Weight information and usage for the track
     * @param listDriver List of all drivers
     * @param referenceWeight Average Weight of all participating drivers and its weight advantages
     * @param maxWeight Maximal Weight of all participating drivers
     * @return All possible additional load for each driver
     */
    private Map<String, Collection<IDriver>> fillDriverWeights(ITrack track, List<IDriver> listDriver,
            Weight referenceWeight, Weight maxWeight) {
        Map<String, Collection<IDriver>> driverWeights = new HashMap<String, Collection<IDriver>>();
        // These are per-driver shares of the track stock, used below to prune variants that stay
        // too light.
        Map<Weight, Integer> possibleWeightUnits = getPossibleWeightUnitsPerDriver(track, listDriver, referenceWeight);
        // Variants whose total weight is below the reference minus the lowest track weight are
        // candidates for pruning.
        Weight limitWeight = referenceWeight.subtract(KalcUtil.getLowestWeight(track));
        for (IDriver driver : listDriver) {
            Collection<IDriver> weights = getWeightsForDriver(driverWeights, driver.getName());
            // The unweighted clone stays as the base option, and every variant grows from it.
            weights.add(driver.clone());
            for (Weight weight : track.getWeights()) {
                for (int slot : track.getPossibleSlots(weight)) {
                    int minNum = KalcUtil.getMinNumWeightsForSlot(track, weight, slot);
                    int maxNum = track.getNumForSlot(weight, slot);
                    // The count steps in multiples of the slot minimum, e.g. minimum 2 and slot
                    // capacity 6 try 2, 4 and 6. A minimum of 0 tries nothing.
                    for (int numWeights = minNum; (minNum > 0) && (numWeights <= maxNum); numWeights += minNum) {
                        // Iterating a snapshot lets variants added here be extended by later
                        // counts, weights and slots, but not within this same pass.
                        for (IDriver weightDriver : new ArrayList<IDriver>(weights)) {
                            Weight addLoad = weight.multiply(numWeights);
                            // Only this driver's own limits are checked here; the shared track
                            // stock is checked per combination in isValidCombination.
                            if (isAdditionalLoadStillAllowed(track, weightDriver, maxWeight, referenceWeight, addLoad)
                                    && isSlotStillFree(track, weightDriver, slot, weight, numWeights)) {
                                IDriver cloneDriver = weightDriver.clone();
                                cloneDriver.addRearWeight(track, weight, numWeights, slot);
                                weights.add(cloneDriver);
                            }
                        }
                    }
                }
            }
            for (Iterator<IDriver> iter = weights.iterator(); iter.hasNext();) {
                IDriver combination = iter.next();
                if (isTooLowWeight(combination, possibleWeightUnits, limitWeight)) {
                    iter.remove();
                }
            }
            // Reduces the option count before the exponential combination step.
            Collection<IDriver> reduced = getOneCombinationPerWeight(weights, track);
            driverWeights.put(driver.getName(), reduced);
        }
        return driverWeights;
    }

    /**
     * Calculates if a driver has a too low weight. The desicion is made based on the average possible number of weight
     * units per driver
     * 
     * @param driver Driver to be tested
     * @param possibleWeightUnits List of actual available weight/count pairs regarding the number of drivers for the
     *            race
     * @param limitWeight Limit for testing if total weight is really very low
     * @return true if the total weight is below the limit while the driver still uses fewer units of some weight than
     *         possible per driver, false otherwise.
     */
    private boolean isTooLowWeight(IDriver driver, Map<Weight, Integer> possibleWeightUnits, Weight limitWeight) {
        boolean result = false;
        // Variants at or above the limit are always kept.
        if (driver.getTotalWeight().compareTo(limitWeight) < 0) {
            for (Map.Entry<Weight, Integer> weightUnits : possibleWeightUnits.entrySet()) {
                int numUnitsDriver = driver.getNumRearWeights(weightUnits.getKey());
                int possiblePerDriver = weightUnits.getValue();
                // One weight type used less than its per-driver share is enough to count the
                // variant as too light.
                result = numUnitsDriver < possiblePerDriver;
                if (result) {
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Reduces the all possible combinations for one driver to one combination per weight value.
     * 
     * @param weights All combinations for one driver
     * @param track Weight information and usage for the track
     * @return Remaining combinations with distinct weight values
     */
    private Collection<IDriver> getOneCombinationPerWeight(Collection<IDriver> weights, ITrack track) {
        Map<Weight, IDriver> result = new HashMap<Weight, IDriver>();
        for (IDriver driver : weights) {
            Weight weight = driver.getRearWeightSum();
            IDriver current = result.get(weight);
            // For equal rear weight sums the variant with fewer weight units wins; on a tie the
            // first one seen stays.
            if ((current == null) || (countWeightUnits(current, track) > countWeightUnits(driver, track))) {
                result.put(weight, driver);
            }
        }
        return result.values();
    }

    /**
     * Determines the number of available weights of each type, regarding the reference weight constraints and the
     * number of drivers.
     * 
     * @param track Weight information and usage for the track
     * @param listDriver List of all drivers
     * @param referenceWeight Reference weight
     * @return Map of remaining weight values as well as count
     */
    private Map<Weight, Integer> getPossibleWeightUnitsPerDriver(ITrack track, List<IDriver> listDriver,
            Weight referenceWeight) {
        Map<Weight, Integer> weightUnits = new TreeMap<Weight, Integer>();
        int numDrivers = 0;
        for (IDriver driver : listDriver) {
            // Uses the base weight without advantage; drivers at or above the reference need no
            // share.
            if (driver.getWeight().compareTo(referenceWeight) < 0) {
                numDrivers++;
            }
        }
        for (Weight weight : track.getWeights()) {
            int available = track.getNumTrack(weight);
            // Integer division, e.g. 7 units for 3 light drivers give 2 each; with no light driver
            // the whole stock is the share.
            int possible = (numDrivers == 0) ? available : (available / numDrivers);
            weightUnits.put(weight, possible);
        }
        return weightUnits;
    }

    /**
     * Caclulats all possible combinations from possbile weight sets for each driver.
     * 
     * @param driverWeights All possible additional weights for each driver (independent of the remaining numbers)
     * @param listDriver List of all drivers
     * @return All possible combinations for all drivers (not all of them are taken in account due to no remaining
     *         numbers)
     */
    private Collection<Collection<IDriver>> calculateAllCombinations(Map<String, Collection<IDriver>> driverWeights,
            List<IDriver> listDriver) {
        Collection<Collection<IDriver>> combinations = new ArrayList<Collection<IDriver>>();

        // Seeding with one empty combination lets each option of the first driver start its own
        // combination. A driver with no options leaves the result empty.
        combinations.add(new ArrayList<IDriver>());
        for (IDriver driver : listDriver) {
            // Iterating a snapshot allows replacing each partial combination by its extensions
            // while looping.
            for (Collection<IDriver> combination : new ArrayList<Collection<IDriver>>(combinations)) {
                combinations.remove(combination);
                for (IDriver weightDriver : getWeightsForDriver(driverWeights, driver.getName())) {
                    Collection<IDriver> cloneCombination = new ArrayList<IDriver>(combination);
                    cloneCombination.add(weightDriver);
                    combinations.add(cloneCombination);
                }
            }
        }
        return combinations;
    }

    /**
     * Determines that combination, which fit to the reference weight as close as possible. The difference to the
     * reference weight is seen as measure of fitness.
     * 
     * @param combinations Possible combinations for all drivers
     * @param track Weight information and usage for the track
     * @param referenceWeight Reference weight
     * @return Best combination per driver
     */
    private List<IDriver> getBestValidCombination(Collection<Collection<IDriver>> combinations, ITrack track,
            Weight referenceWeight) {
        List<IDriver> bestCombination = null;
        // -1 marks "nothing found yet", since a real difference is never negative.
        double weightDiff = -1;
        for (Collection<IDriver> combination : combinations) {
            if (isValidCombination(combination, track)) {
                double diff = calculateWeightDifference(combination, referenceWeight);
                // Ties on the difference go to the combination with fewer weight units. Null is
                // returned when no combination is valid.
                if ((weightDiff == -1) || (diff < weightDiff)
                        || ((diff == weightDiff) && (countWeightUnits(combination, track) < countWeightUnits(
                                bestCombination, track)))) {
                    weightDiff = diff;
                    bestCombination = new ArrayList<IDriver>(combination);
                }
            }
        }
        return bestCombination;
    }

    private double calculateWeightDifference(Collection<IDriver> combination, Weight referenceWeight) {
        double diff = 0;
        double reference = referenceWeight.value();
        for (IDriver driver : combination) {
            double weight = driver.getTotalWeight().value();
            // Sum of squared deviations, e.g. totals 80 and 84 against reference 83 give 9 + 1 =
            // 10. The weight advantage is not included here.
            diff += Math.pow(Math.abs(weight - reference), 2);
        }
        return diff;
    }

    private int countWeightUnits(Collection<IDriver> combination, ITrack track) {
        int sum = 0;
        for (IDriver driver : combination) {
            sum += countWeightUnits(driver, track);
        }
        return sum;
    }

    private int countWeightUnits(IDriver driver, ITrack track) {
        int sum = 0;
        for (Weight weight : track.getWeights()) {
            for (Map.Entry<Integer, Integer> slotFill : driver.getFilledSlots(weight).entrySet()) {
                sum += slotFill.getValue();
            }
        }
        return sum;
    }

    /**
     * Checks if a given combination is a valid one, regarding the real remining weights and slot constraints.
     * 
     * @param combination Current combination for all drivers
     * @param track Weight information and usage for the track
     * @return true if this combination fulfils the available constraints, for false the oombination is refused.
     */
    private boolean isValidCombination(Collection<IDriver> combination, ITrack track) {
        Map<Weight, Integer> usedWeights = new HashMap<Weight, Integer>();
        for (Weight weight : track.getWeights()) {
            // Usage is summed per weight type over all drivers and compared with the track stock
            // for that type.
            usedWeights.put(weight, 0);
            for (IDriver driver : combination) {
                int num = driver.getNumRearWeights(weight);
                int sum = num + usedWeights.get(weight);
                if (sum > track.getNumTrack(weight)) {
                    return false;
                }
                usedWeights.put(weight, sum);
            }
        }
        return true;
    }

    private Collection<IDriver> getWeightsForDriver(Map<String, Collection<IDriver>> driverWeights, String name) {
        // Options are keyed by driver name; a missing entry is created empty and stored in the
        // map.
        Collection<IDriver> weights = driverWeights.get(name);
        if (weights == null) {
            weights = new ArrayList<IDriver>();
            driverWeights.put(name, weights);
        }
        return weights;
    }

    private void copyWeightsToDrivers(List<IDriver> listDriver, List<IDriver> weightDrivers, ITrack track) {
        for (IDriver driver : listDriver) {
            // indexOf locates the chosen variant through equals, so a clone has to compare equal
            // to its original driver.
            IDriver cloneDriver = weightDrivers.get(weightDrivers.indexOf(driver));

            for (Weight weight : track.getWeights()) {
                for (Map.Entry<Integer, Integer> slotFill : cloneDriver.getFilledSlots(weight).entrySet()) {
                    driver.addRearWeight(track, weight, slotFill.getValue(), slotFill.getKey());
                }
            }
        }
    }
}
