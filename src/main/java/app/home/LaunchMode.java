package app.home;

public enum LaunchMode {
    CAMERA("camera"), APPLICATION("application"), EMPTY("empty"), DESKTOP("desktop");

    public final String label;
    LaunchMode(String label) { this.label = label; }
    /**
     * The label match is case-sensitive; an unknown or null value falls back to CAMERA.
     */
    public static LaunchMode fromValue(String value) {
        for (LaunchMode mode : values()) if (mode.label.equals(value)) return mode;
        return CAMERA;
    }
}
