/*
 * Counts of received, accepted and rejected items, with the last frame, acceptance time and error.
 */
package app.home;

/**
 * Plain mutable holder with no validation, so any field may still hold its default.
 */
public final class LearnerStats {
    public int rejected;
    public int received;
    public HvacFrame lastFrame;
    public long acceptedAt;
    public int accepted;
    public String lastError;
}
