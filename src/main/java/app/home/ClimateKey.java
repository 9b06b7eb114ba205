package app.home;

/**
 * Value type compared on all four fields. equals and hashCode must cover the same fields, or
 * lookups by key will miss.
 */
public final class ClimateKey extends ToStringBase {
    public final int level;
    public final int speed;
    public final int zone;
    public final boolean enabled;

    public ClimateKey(int level, int speed, int zone, boolean enabled) {
        this.level = level;
        this.speed = speed;
        this.zone = zone;
        this.enabled = enabled;
    }

    @Override
    public final boolean equals(Object other) {
        if (other instanceof ClimateKey) {
            ClimateKey key = (ClimateKey) other;
            if (enabled == key.enabled && level == key.level && speed == key.speed && zone == key.zone) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Example: enabled=true (hash 1231), level=1, speed=2, zone=3 gives
        // ((1231*31+1)*31+2)*31+3 = 36673747.
        return ((Boolean.hashCode(enabled) * 31 + level) * 31 + speed) * 31 + zone;
    }

    @Override
    public final String toString() {
        Object[] values = new Object[4];
        values[0] = level;
        values[1] = speed;
        values[2] = zone;
        values[3] = enabled;
        String[] names;
        // The names must stay in the same order as the values array; the fields print as a, b, c,
        // d.
        if ("a;b;c;d".length() == 0) {
            names = new String[0];
        } else {
            names = "a;b;c;d".split(";");
        }
        StringBuilder builder = new StringBuilder();
        ToStringBase.appendClassName(ClimateKey.class, builder, "[");
        for (int i = 0; i < names.length; i++) {
            builder.append(names[i]);
            builder.append("=");
            builder.append(values[i]);
            if (i != names.length - 1) {
                builder.append(", ");
            }
        }
        return builder.append("]").toString();
    }
}
