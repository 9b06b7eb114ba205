/*
 * Pairs a parsed config frame with a millisecond timestamp, with value equality, hashing and a
 * readable form over both fields.
 */
package app.home;

import java.util.Objects;

public final class TimedPayload extends ToStringBase {
    public final ConfigFrame payload;
    public final long timestampMs;

    public TimedPayload(ConfigFrame payload, long timestampMs) {
        this.payload = payload;
        this.timestampMs = timestampMs;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (obj instanceof TimedPayload) {
            TimedPayload other = (TimedPayload) obj;
            // Timestamps are compared first. Payloads are compared with Objects.equals, so two
            // null payloads are equal.
            return this.timestampMs == other.timestampMs && Objects.equals(this.payload, other.payload);
        }
        return false;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // For example, a payload hash of 7 and a timestamp of 2 give 7 + 2 × 31 = 69. A null
        // payload adds 0.
        return Objects.hashCode(this.payload) + (Long.hashCode(this.timestampMs) * 31);
    }

    @Override // java.lang.Object
    public final String toString() {
        String[] names;
        Object[] values = {this.payload, Long.valueOf(this.timestampMs)};
        // Field names come from "a;b" and pair with values by position, so both must stay the same
        // length.
        if ("a;b".length() == 0) {
            names = new String[0];
        } else {
            names = "a;b".split(";");
        }
        StringBuilder builder = new StringBuilder();
        // After appendClassName, the loop writes a=<payload>, b=<timestamp> and a closing bracket.
        appendClassName(TimedPayload.class, builder, "[");
        for (int i = 0; i < names.length; i++) {
            builder.append(names[i]);
            builder.append("=");
            builder.append(values[i]);
            if (i != names.length - 1) {
                builder.append(", ");
            }
        }
        builder.append("]");
        return builder.toString();
    }
}
