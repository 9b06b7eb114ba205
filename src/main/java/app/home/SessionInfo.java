package app.home;

/**
 * Mutable holder; both times stay 0 until they are set.
 */
public final class SessionInfo {
    public String title;
    public String summary;
    public long startMillis = 0;
    public long endMillis = 0;
}
