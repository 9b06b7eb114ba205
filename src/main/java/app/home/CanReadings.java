/*
 * Holds the latest values of several CAN readings, the times three of them were received, and a
 * connection flag. setConnected is synchronized, so flag changes and clearing run under the
 * object's lock. The fields themselves are public and can be read directly.
 */
package app.home;

public final class CanReadings {

    public Integer profile;
    public Integer acc;
    public Integer rawCan105;
    public Integer rawCan106;
    public Integer rawCan101;
    public Integer main134;
    /**
     * Timestamps are plain longs; -1 after a disconnect tells them apart from 0 in a new object.
     */
    public long can105Time;
    public long can106Time;
    public long can101Time;
    public boolean connected;

    /**
     * A cleared state has every reading null and every timestamp at -1, unlike a new object,
     * where they start at 0.
     */
    public final synchronized void setConnected(boolean flag) {
        // Setting true keeps whatever readings are already stored.
        connected = flag;
        // Clearing the flag drops every reading and timestamp
        if (!flag) {
            profile = null;
            acc = null;
            rawCan105 = null;
            rawCan106 = null;
            rawCan101 = null;
            main134 = null;
            can101Time = -1;
            can106Time = -1;
            can105Time = -1;
        }
    }
}
