/*
 * Lists three direction constants, UP, STRAIGHT and FEET, with no further state or behavior.
 */
package app.home;

public enum AirflowDirection {
    UP, STRAIGHT, FEET
}
