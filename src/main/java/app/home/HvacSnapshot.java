package app.home;

/**
 * Plain mutable holder with no validation, so any field may still hold its default.
 */
public final class HvacSnapshot {
    public int count;
    public int flags;
    public HvacFrame state;
    public long timestamp;
    public int value;
    public String label;
}
