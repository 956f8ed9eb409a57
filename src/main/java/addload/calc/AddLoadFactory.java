package addload.calc;

import hgb.lib.HGBaseConfig;

/**
 * Factory which produces the appropriate algorithm for solving the problem, depending on the user settings.
 */
public final class AddLoadFactory {
    /**
     * Singleton instance
     */
    public final static AddLoadFactory INSTANCE = new AddLoadFactory();

    /**
     * Default constructor
     */
    private AddLoadFactory() {
        super();
    }

    /**
     * Returns the best matching calculation for the issue.
     * 
     * @return the solver matching the current configuration
     */
    public IAddLoadCalcuation getCalcuation() {
        // The flag is read on every call, so a configuration change applies to the next request
        // without rebuilding the factory.
        if (HGBaseConfig.getBoolean("improvedcalculation")) {
            return GeneticAddLoadCalculation.INSTANCE;
        } else {
            return DefaultAddLoadCalculation.INSTANCE;
        }
    }
}
