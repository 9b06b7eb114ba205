/*
 * Mutable holder for a single long time value that code can share and update by reference.
 */
package app.home;

public final class TimeHolder {
    public long time;
}
