package app.home;

/** No-op source: never matches and reports an empty state. */
public final class NullHvacSource implements ItemFinder {
    @Override
    public boolean setClimate(ClimateRequest request) {
        return false;
    }

    @Override
    public AppSettings read(long time) {
        // Only time is carried through; every other field is false or null.
        return new AppSettings(false, false, null, null, null, null, time, null, null, null);
    }
}
