/*
 * VehicleDataSource that does nothing: climate requests are refused and every reading is empty
 * apart from the requested time.
 */
package app.home;

/** No-op source: takes no climate request and reports an empty reading. */
public final class NullVehicleDataSource implements VehicleDataSource {
    @Override
    public boolean setClimate(ClimateRequest request) {
        // Always false, whatever the request, including null.
        return false;
    }

    @Override
    public VehicleReading read(long time) {
        // Only time is carried through; every other field is false or null.
        return new VehicleReading(false, false, null, null, null, null, time, null, null, null);
    }
}
