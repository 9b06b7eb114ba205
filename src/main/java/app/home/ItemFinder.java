package app.home;

/**
 * matches tests a single ClimateRequest; findItem returns an AppSettings for one home id.
 */
public interface ItemFinder {
    boolean matches(ClimateRequest item);
    AppSettings findItem(long homeId);
}
