package app.home;

import java.util.Objects;

/**
 * Immutable pair of a config frame and the elapsed-realtime millis it was read at. Equality needs
 * both to match.
 */
public final class TimedPayload extends ToStringBase {
    public final ConfigFrame payload;
    public final long timestampMs;

    public TimedPayload(ConfigFrame configFrame, long j) {
        this.payload = configFrame;
        this.timestampMs = j;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (obj instanceof TimedPayload) {
            TimedPayload other = (TimedPayload) obj;
            return this.timestampMs == other.timestampMs && Objects.equals(this.payload, other.payload);
        }
        return false;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Combines the same fields that equals compares. A null payload hashes to 0.
        return Objects.hashCode(this.payload) + (Long.hashCode(this.timestampMs) * 31);
    }

    @Override // java.lang.Object
    public final String toString() {
        String[] split;
        Object[] objArr = {this.payload, Long.valueOf(this.timestampMs)};
        // Field names come from "a;b" and pair with objArr by position, so both must stay the same
        // length.
        if ("a;b".length() == 0) {
            split = new String[0];
        } else {
            split = "a;b".split(";");
        }
        StringBuilder sb = new StringBuilder();
        appendClassName(TimedPayload.class, sb, "[");
        for (int i = 0; i < split.length; i++) {
            sb.append(split[i]);
            sb.append("=");
            sb.append(objArr[i]);
            if (i != split.length - 1) {
                sb.append(", ");
            }
        }
        sb.append("]");
        return sb.toString();
    }
}
