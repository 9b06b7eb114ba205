package app.home;

/**
 * matches tests a single ClimateState; findItem returns a ClimateResult for one home id.
 */
public interface ItemFinder {
    boolean matches(ClimateState item);
    ClimateResult findItem(long homeId);
}
