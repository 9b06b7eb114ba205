/*
 * Four content modes, each with a lowercase label that fromValue maps back to its constant.
 */
package app.home;

public enum RightContent {
    CAMERA("camera"), APPLICATION("application"), EMPTY("empty"), DESKTOP("desktop");

    public final String label;
    RightContent(String label) { this.label = label; }
    /**
     * The label match is case-sensitive; an unknown or null value falls back to CAMERA.
     */
    public static RightContent fromValue(String value) {
        // Scans values() in declaration order and returns the first label match.
        for (RightContent mode : values()) if (mode.label.equals(value)) return mode;
        return CAMERA;
    }
}
