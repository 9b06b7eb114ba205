/*
 * Holds an immutable snapshot of vehicle status values with value-based equality, hashing and a
 * labelled string form. Speed, sample age and the availability flag are primitives, so they always
 * carry a value; every other field is an object type and may be null. The constructor stores each
 * argument as given, with no range checks.
 */
package app.home;

import java.util.Objects;

public final class FytStatus extends ToStringBase {
    public final int kph;
    public final String source;
    public final boolean sampleAvailable;
    public final Integer profile;
    public final Integer acc;
    public final Integer rawCan105;
    public final long ageMs;
    public final Integer rpm;
    public final Float batteryV;
    public final Integer rawCan106;
    public final Integer rawCan101;
    public final Boolean reversing;
    public final Integer main134;

    /**
     * Arguments are assigned with no copying or validation; this order is the one toString
     * reports, not the one equals and hashCode walk.
     */
    public FytStatus(int kph, String source, boolean sampleAvailable, Integer profile, Integer acc,
              Integer rawCan105, long ageMs, Integer rpm, Float batteryV,
              Integer rawCan106, Integer rawCan101, Boolean reversing, Integer main134) {
        this.kph = kph;
        this.source = source;
        this.sampleAvailable = sampleAvailable;
        this.profile = profile;
        this.acc = acc;
        this.rawCan105 = rawCan105;
        this.ageMs = ageMs;
        this.rpm = rpm;
        this.batteryV = batteryV;
        this.rawCan106 = rawCan106;
        this.rawCan101 = rawCan101;
        this.reversing = reversing;
        this.main134 = main134;
    }

    /**
     * Two statuses are equal only when all thirteen fields match, with null matching null through
     * Objects.equals.
     */
    public final boolean equals(Object o) {
        if (!(o instanceof FytStatus)) {
            return false;
        }
        FytStatus other = (FytStatus) o;
        // Primitive fields are compared first. batteryV uses Float.equals, so NaN equals NaN
        // and 0.0f differs from -0.0f.
        return sampleAvailable == other.sampleAvailable
            && kph == other.kph
            && ageMs == other.ageMs
            && Objects.equals(source, other.source)
            && Objects.equals(profile, other.profile)
            && Objects.equals(acc, other.acc)
            && Objects.equals(rawCan105, other.rawCan105)
            && Objects.equals(rpm, other.rpm)
            && Objects.equals(batteryV, other.batteryV)
            && Objects.equals(rawCan106, other.rawCan106)
            && Objects.equals(rawCan101, other.rawCan101)
            && Objects.equals(reversing, other.reversing)
            && Objects.equals(main134, other.main134);
    }

    public final int hashCode() {
        // Fold order is sampleAvailable, kph, ageMs, source, then the rest, which differs from
        // constructor order. With sampleAvailable=false and kph=0 this step gives 1237*31*31 = 1,188,757.
        // Later steps overflow and wrap.
        int result = (Boolean.hashCode(sampleAvailable) * 31 + kph) * 31;
        // Long.hashCode XORs the upper 32 bits of ageMs into the lower, so an age of 1500 ms
        // contributes exactly 1500 before the multiply.
        result = (Long.hashCode(ageMs) + result) * 31;
        result = (Objects.hashCode(source) + result) * 31;
        result = (Objects.hashCode(profile) + result) * 31;
        result = (Objects.hashCode(acc) + result) * 31;
        result = (Objects.hashCode(rawCan105) + result) * 31;
        result = (Objects.hashCode(rpm) + result) * 31;
        result = (Objects.hashCode(batteryV) + result) * 31;
        result = (Objects.hashCode(rawCan106) + result) * 31;
        result = (Objects.hashCode(rawCan101) + result) * 31;
        result = (Objects.hashCode(reversing) + result) * 31;
        // The last field is added without a further multiply by 31, closing the polynomial hash.
        return Objects.hashCode(main134) + result;
    }

    public final String toString() {
        // Labels are matched to values by index and both arrays hold thirteen entries; changing
        // one without the other misaligns or drops labels, or throws
        // ArrayIndexOutOfBoundsException.
        final String names = "a;b;c;d;e;f;g;h;i;j;k;l;m";
        Object[] values = new Object[]{kph, source, sampleAvailable, profile, acc, rawCan105, ageMs, rpm, batteryV, rawCan106, rawCan101, reversing, main134};
        StringBuilder builder = new StringBuilder();
        String[] fields = names.length() == 0 ? new String[0] : names.split(";");
        appendClassName(FytStatus.class, builder, "[");
        for (int i = 0; i < fields.length; i++) {
            builder.append(fields[i]);
            builder.append("=");
            // A null field prints as "null", since StringBuilder.append(Object) writes that text.
            builder.append(values[i]);
            // Each pair except the last is followed by ", ", so the output ends with "]" right
            // after the thirteenth pair.
            if (i == fields.length - 1) {
                builder.append("]");
            }
            else {
                builder.append(", ");
            }
        }
        return builder.toString();
    }
}
