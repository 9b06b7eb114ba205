package app.home;

import java.util.Objects;

/**
 * Immutable status value. The boxed fields may be null, and equals and hashCode handle null.
 */
public final class FytStatus extends ToStringBase {
    public final int kind;
    public final String label;
    public final boolean enabled;
    public final Integer speed;
    public final Integer rpm;
    public final Integer voltage;
    public final long timestamp;
    public final Integer fuel;
    public final Float temperature;
    public final Integer pressure;
    public final Integer level;
    public final Boolean active;
    public final Integer flags;

    public FytStatus(int kind, String label, boolean enabled, Integer speed, Integer rpm,
              Integer voltage, long timestamp, Integer fuel, Float temperature,
              Integer pressure, Integer level, Boolean active, Integer flags) {
        this.kind = kind;
        this.label = label;
        this.enabled = enabled;
        this.speed = speed;
        this.rpm = rpm;
        this.voltage = voltage;
        this.timestamp = timestamp;
        this.fuel = fuel;
        this.temperature = temperature;
        this.pressure = pressure;
        this.level = level;
        this.active = active;
        this.flags = flags;
    }

    public final boolean equals(Object o) {
        if (!(o instanceof FytStatus)) {
            return false;
        }
        FytStatus other = (FytStatus) o;
        // Primitive fields are compared first. temperature uses Float.equals, so NaN equals NaN
        // and 0.0f differs from -0.0f.
        return enabled == other.enabled
            && kind == other.kind
            && timestamp == other.timestamp
            && Objects.equals(label, other.label)
            && Objects.equals(speed, other.speed)
            && Objects.equals(rpm, other.rpm)
            && Objects.equals(voltage, other.voltage)
            && Objects.equals(fuel, other.fuel)
            && Objects.equals(temperature, other.temperature)
            && Objects.equals(pressure, other.pressure)
            && Objects.equals(level, other.level)
            && Objects.equals(active, other.active)
            && Objects.equals(flags, other.flags);
    }

    public final int hashCode() {
        // Fold order is enabled, kind, timestamp, label, then the rest, which differs from
        // constructor order. With enabled=false and kind=0 this step gives 1237*31*31 = 1,188,757.
        // Later steps overflow and wrap.
        int result = (Boolean.hashCode(enabled) * 31 + kind) * 31;
        result = (Long.hashCode(timestamp) + result) * 31;
        result = (Objects.hashCode(label) + result) * 31;
        result = (Objects.hashCode(speed) + result) * 31;
        result = (Objects.hashCode(rpm) + result) * 31;
        result = (Objects.hashCode(voltage) + result) * 31;
        result = (Objects.hashCode(fuel) + result) * 31;
        result = (Objects.hashCode(temperature) + result) * 31;
        result = (Objects.hashCode(pressure) + result) * 31;
        result = (Objects.hashCode(level) + result) * 31;
        result = (Objects.hashCode(active) + result) * 31;
        return Objects.hashCode(flags) + result;
    }

    public final String toString() {
        final String names = "a;b;c;d;e;f;g;h;i;j;k;l;m";
        // Order must match the 13 names tokens one for one.
        Object[] args = new Object[]{kind, label, enabled, speed, rpm, voltage, timestamp, fuel, temperature, pressure, level, active, flags};
        StringBuilder sb = new StringBuilder();
        String[] toks = names.length() == 0 ? new String[0] : names.split(";");
        appendClassName(FytStatus.class, sb, "[");
        for (int i = 0; i < toks.length; i++) {
            sb.append(toks[i]);
            sb.append("=");
            sb.append(args[i]);
            if (i == toks.length - 1) {
                sb.append("]");
            }
            else {
                sb.append(", ");
            }
        }
        return sb.toString();
    }
}
