package app.home;

/**
 * There are four values: UNKNOWN and UNSUPPORTED are kept distinct.
 */
public enum TriState {
    ON, OFF, UNKNOWN, UNSUPPORTED
}
