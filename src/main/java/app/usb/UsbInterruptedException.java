/*
 * An InterruptedIOException subtype built from a message alone, so handlers for that type also
 * catch it.
 */
package app.usb;

import java.io.InterruptedIOException;

public final class UsbInterruptedException extends InterruptedIOException {
    public UsbInterruptedException(String message) { super(message); }
}
