/*
 * Lists the modem, SIM and radio conditions the app tells apart.
 */
package app.home;

/**
 * The declaration order fixes ordinal(), so reordering the constants changes it.
 */
public enum CellularState {
    NO_MODEM,
    NO_SIM,
    LOCKED,
    SEARCHING,
    EMERGENCY,
    RADIO_OFF,
    READY,
    UNKNOWN
}
