/*
 * Lets callers push climate settings and pull time-stamped readings through one interface,
 * whatever implementation supplies them.
 */
package app.home;

/**
 * setClimate offers a ClimateRequest and tells whether it was taken; read returns the
 * VehicleReading for the given time.
 */
public interface VehicleDataSource {
    boolean setClimate(ClimateRequest request);
    VehicleReading read(long time);
}
