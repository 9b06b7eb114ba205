package app.home;

import java.util.Objects;

/**
 * equals, hashCode and toString each cover all ten fields, so a new field must be added to all
 * three.
 */
public final class AppSettings extends ToStringBase {

    public final boolean active;   
    public final boolean locked;    
    /**
     * opacity, threshold and limit are boxed and may be null. Objects.equals then uses
     * Float.equals, so NaN equals NaN and 0.0f differs from -0.0f.
     */
    public final Float opacity; 

    public final String label;
    public final ClimateRequest source;
    public final Float threshold;
    public final long delayMs;
    public final Float limit;
    public final ObstacleRange style;

    public final AppList items;

    public AppSettings(boolean active, boolean locked, Float opacity, String label, ClimateRequest source, Float threshold, long delayMs, Float limit, ObstacleRange style, AppList items) {
        this.active = active;
        this.locked = locked;
        this.opacity = opacity;
       
        this.label = label;
      
        this.source = source;
        this.threshold = threshold;
  

        this.delayMs = delayMs;
        this.limit = limit;
        this.style = style;
        this.items = items;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof AppSettings)) return false;
        AppSettings other = (AppSettings) obj;
        // Primitive fields are compared first; the order does not change the result.
        return (active == other.active)
                && (locked == other.locked)
                && (delayMs == other.delayMs)
                && (Objects.equals(opacity, other.opacity))
             
                && (Objects.equals(label, other.label))
                && (Objects.equals(source, other.source))
                && (Objects.equals(threshold, other.threshold))
                && (Objects.equals(limit, other.limit))
                && (Objects.equals(style, other.style))
                && (Objects.equals(items, other.items));
    }

    @Override
    public final int hashCode() {
        // With active true and locked false, h starts at 1231 and then becomes 31 * 1231 + 1237 =
        // 39398.
        int h = Boolean.hashCode(active);
        h = 31 * h + Boolean.hashCode(locked);
        h = 31 * h + Long.hashCode(delayMs);
        h = 31 * h + Objects.hashCode(opacity);
        h = 31 * h + Objects.hashCode(label);
        h = 31 * h + Objects.hashCode(source);
        h = 31 * h + Objects.hashCode(threshold);
        h = 31 * h + Objects.hashCode(limit);
        h = 31 * h + Objects.hashCode(style);
        h = 31 * h + Objects.hashCode(items);
        return h;
     
    }

    @Override
    public final String toString() {
        // Values follow constructor order, not the order used in equals.
        return toString("a;b;c;d;e;f;g;h;i;j", new Object[]{active, locked, opacity, label, source, threshold, delayMs, limit, style, items});
    }
}
