/*
 * Holds one boolean flag that callers can read and change in place.
 */
package app.home;

public final class FlagHolder { public boolean enabled; }
