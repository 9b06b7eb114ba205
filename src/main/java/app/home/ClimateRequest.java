/*
 * Immutable two-zone climate setting: per-zone temperature, fan level and airflow direction, plus
 * a power flag. The constructor is the single place where values are checked and clamped.
 * adjustFan and adjustTemp build their results through that constructor, so a shifted value is
 * clamped again rather than stored out of range. equals and hashCode cover all seven fields, and
 * toString lists them in constructor order.
 */
package app.home;

import java.util.Objects;

public final class ClimateRequest extends ToStringBase {
    public final float zone2Temp;
    public final float zone1Temp;
    public final int zone2Fan;
    public final int zone1Fan;
    public final AirflowDirection zone1Airflow;
    public final AirflowDirection zone2Airflow;
    public final boolean powerOn;

    /**
     * Precondition: both temperatures must be finite and both airflows non-null; NaN, either
     * infinity or a null airflow throws IllegalArgumentException. Fan levels are never rejected,
     * only clamped, so 9 becomes 7 and -2 becomes 0.
     */
    public ClimateRequest(float zone1Temp, float zone2Temp, int zone1Fan, int zone2Fan, boolean powerOn,
            AirflowDirection zone1Airflow, AirflowDirection zone2Airflow) {
        if (Float.isFinite(zone1Temp) && Float.isFinite(zone2Temp) && zone1Airflow != null && zone2Airflow != null) {
            // temperatures are clamped to 16..30, fan levels to 0..7
            zone1Temp = Math.max(16.0F, Math.min(30.0F, zone1Temp));
            zone2Temp = Math.max(16.0F, Math.min(30.0F, zone2Temp));
            zone1Fan = Math.max(0, Math.min(7, zone1Fan));
            zone2Fan = Math.max(0, Math.min(7, zone2Fan));
            this.zone1Temp = zone1Temp;
            this.zone2Temp = zone2Temp;
            this.zone1Fan = zone1Fan;
            this.zone2Fan = zone2Fan;
            this.powerOn = powerOn;
            this.zone1Airflow = zone1Airflow;
            this.zone2Airflow = zone2Airflow;
            return;
        }
        throw new IllegalArgumentException("Invalid climate request");
    }

    /**
     * A zone other than 1 or 2 changes neither fan and returns an equal copy. For example,
     * zone1Fan 6 with delta 3 sums to 9, which the constructor stores as 7.
     */
    public final ClimateRequest adjustFan(int zone, int delta) {
        int fan1 = zone1Fan;
        if (zone == 1) {
            fan1 += delta;
        }
        int fan2 = zone2Fan;
        if (zone == 2) {
            fan2 += delta;
        }
        // Going through the constructor reapplies the 0..7 clamp to the shifted level.
        return new ClimateRequest(zone1Temp, zone2Temp, fan1, fan2, powerOn, zone1Airflow, zone2Airflow);
    }

    @Override
    public final boolean equals(Object obj) {
        // instanceof is false for null, so a null argument returns false.
        if (obj instanceof ClimateRequest) {
            ClimateRequest other = (ClimateRequest) obj;
            // Exact == on the temperatures is sound because the constructor rules out NaN and
            // keeps both values in 16..30. Float.hashCode in hashCode therefore agrees with this
            // test.
            return (powerOn == other.powerOn && zone1Fan == other.zone1Fan && zone2Fan == other.zone2Fan
                    && zone1Temp == other.zone1Temp && zone2Temp == other.zone2Temp
                    && Objects.equals(zone1Airflow, other.zone1Airflow)
                    && Objects.equals(zone2Airflow, other.zone2Airflow));
        }
        return false;
    }

    /**
     * Zones other than 1 or 2 leave both temperatures unchanged. A zone-2 temperature of 29.5 plus
     * 1.0 gives 30.5, stored as 30. A non-finite delta makes the sum non-finite, so the
     * constructor throws.
     */
    public final ClimateRequest adjustTemp(int zone, float delta) {
        float temp1 = zone1Temp;
        if (zone == 1) {
            temp1 += delta;
        }
        float temp2 = zone2Temp;
        if (zone == 2) {
            temp2 += delta;
        }
        return new ClimateRequest(temp1, temp2, zone1Fan, zone2Fan, powerOn, zone1Airflow, zone2Airflow);
    }

    @Override
    public final int hashCode() {
        int result = Boolean.hashCode(powerOn);
        result = result * 31 + zone1Fan;
        result = result * 31 + zone2Fan;
        result = result * 31 + Float.hashCode(zone1Temp);
        result = result * 31 + Float.hashCode(zone2Temp);
        result = result * 31 + Objects.hashCode(zone1Airflow);
        result = result * 31 + Objects.hashCode(zone2Airflow);
        return result;
    }

    @Override
    public final String toString() {
        // The order here must match the label order below, because the loop pairs labels with
        // values by index.
        Object[] values = new Object[7];
        values[0] = Float.valueOf(zone1Temp);
        values[1] = Float.valueOf(zone2Temp);
        values[2] = Integer.valueOf(zone1Fan);
        values[3] = Integer.valueOf(zone2Fan);
        values[4] = Boolean.valueOf(powerOn);
        values[5] = zone1Airflow;
        values[6] = zone2Airflow;
        String[] names;
        if ("a;b;c;d;e;f;g".length() == 0) {
            names = new String[0];
        } else {
            // Splitting on ';' gives seven labels, one for each entry of values.
            names = "a;b;c;d;e;f;g".split(";");
        }
        StringBuilder builder = new StringBuilder();
        // appendClassName receives the class and "[" before the pairs are written; the closing "]"
        // is appended after the loop.
        appendClassName(ClimateRequest.class, builder, "[");
        int index = 0;
        while (index < names.length) {
            builder.append(names[index]);
            builder.append("=");
            builder.append(values[index]);
            // The separator is skipped after the last pair, so the output never ends in ", ".
            if (index != names.length - 1) {
                builder.append(", ");
            }
            index++;
        }
        builder.append("]");
        return builder.toString();
    }
}
