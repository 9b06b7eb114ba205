/*
 * Holds plain mutable fields with no synchronization: the USB device name, the permission target
 * and two attempt times.
 */
package app.home;

/**
 * Mutable holder; both times stay 0 until they are set.
 */
public final class UsbReconnectState {
    public String deviceName;
    public String permissionAskedFor;
    public long firstAttemptAt = 0;
    public long nextAttemptAt = 0;
}
