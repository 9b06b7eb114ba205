package app.home;

public final class PendingSettings {

    public Integer pendingTemp;
    public Integer pendingMode;
    public Integer pendingFan;
    public Integer pendingAirflow;
    public Integer pendingZone;
    public Integer pendingSpeed;
    public long lastUpdateTime;
    public long lastSentTime;
    public long lastReceivedTime;
    public boolean dirty;

    /**
     * A cleared state has every pending value null and every timestamp at -1, unlike a new object,
     * where they start at 0.
     */
    public final synchronized void setDirty(boolean flag) {
        dirty = flag;
        // Clearing the flag drops every pending value and timestamp
        if (!flag) {
            pendingTemp = null;
            pendingMode = null;
            pendingFan = null;
            pendingAirflow = null;
            pendingZone = null;
            pendingSpeed = null;
            lastReceivedTime = -1;
            lastSentTime = -1;
            lastUpdateTime = -1;
        }
    }
}
