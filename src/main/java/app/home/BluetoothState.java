/*
 * Lists the Bluetooth states the app distinguishes.
 */
package app.home;

/**
 * There are four values: UNKNOWN and UNSUPPORTED are kept distinct.
 */
public enum BluetoothState {
    ON, OFF, UNKNOWN, UNSUPPORTED
}
