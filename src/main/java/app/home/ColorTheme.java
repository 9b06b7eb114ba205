/*
 * Defines three color themes, each with a stored key, a display label and a description. fromKey
 * finds a theme by its key and falls back to VF_BLUE for an unknown or null key.
 */
package app.home;

public enum ColorTheme {
    VF_BLUE("vf_blue", "VF · Bạc xanh", "Biểu tượng V lớn, ánh bạc xanh dịu"),
    VF_GRAPHITE("vf_graphite", "VF · Than chì", "Xám khói tối, tương phản nhẹ"),
    AURORA("aurora", "Aurora", "Dải kính xanh tím");

    public final String key; public final String label; public final String description;
    ColorTheme(String key, String label, String description) {
        this.key = key; this.label = label; this.description = description;
    }
    public static ColorTheme fromKey(String key) {
        for (ColorTheme theme : values()) if (theme.key.equals(key)) return theme;
        return VF_BLUE;
    }
}
