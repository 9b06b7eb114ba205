package app.home;

/**
 * matches tests a single ClimateRequest; findItem returns an AppSettings for the given time.
 */
public interface ItemFinder {
    boolean setClimate(ClimateRequest request);
    AppSettings read(long time);
}
