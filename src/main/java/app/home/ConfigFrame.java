/*
 * Validates a comma-separated "#1" configuration frame and keeps its fields as an immutable list;
 * parse is the checked entry point, and equality, hashing and the string form all derive from that
 * list alone.
 */
package app.home;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class ConfigFrame extends ToStringBase {
    public final List fields;

    public ConfigFrame(List fields) {
        this.fields = fields;
    }

    public static ConfigFrame parse(String payload) {
        // The length limit is checked on the raw text before trimming, so surrounding whitespace
        // counts toward the 4096 characters; the payload must be non-null.
        if (payload.length() > 4096) {
            throw new IllegalArgumentException("Missing or oversized settings");
        }
        String content = payload.trim();
        // Only one trailing '&' is dropped, after trimming, so a frame ending in "&&" keeps one
        // '&' in its last field.
        if (content.endsWith("&")) {
            content = content.substring(0, content.length() - 1);
        }
        // trim() has already removed control characters at both ends, so this loop only catches
        // those left inside the frame.
        for (int i = 0; i < content.length(); i++) {
            if (Character.isISOControl(content.charAt(i))) {
                throw new IllegalArgumentException("Control character");
            }
        }
        // a further '#' after the first character marks a second frame
        if (content.indexOf(35, 1) >= 0) {
            throw new IllegalArgumentException("Embedded frame");
        }
        // The -1 limit keeps trailing empty fields, so "#1,a," splits into three fields, not two,
        // and empty fields count toward the 16 to 64 bound.
        String[] fields = content.split(",", -1);
        if (fields.length < 16 || fields.length > 64 || !"#1".equals(fields[0])) {
            throw new IllegalArgumentException("Expected #1 configuration frame");
        }
        Collection parts = Arrays.asList(fields);
        ArrayList copy = new ArrayList(parts.size());
        for (Object part : parts) {
            Objects.requireNonNull(part);
            copy.add(part);
        }
        return new ConfigFrame(Collections.unmodifiableList(copy));
    }

    public final boolean equals(Object o) {
        if (!(o instanceof ConfigFrame)) {
            return false;
        }
        ConfigFrame other = (ConfigFrame) o;
        return Objects.equals(fields, other.fields);
    }

    public final int hashCode() {
        return Objects.hashCode(fields);
    }

    public final String toString() {
        final String names = "a";
        Object[] args = new Object[]{fields};
        StringBuilder sb = new StringBuilder();
        String[] labels = names.length() == 0 ? new String[0] : names.split(";");
        appendClassName(ConfigFrame.class, sb, "[");
        for (int i = 0; i < labels.length; i++) {
            sb.append(labels[i]);
            sb.append("=");
            sb.append(args[i]);
            if (i == labels.length - 1) {
                sb.append("]");
            }
            else {
                sb.append(", ");
            }
        }
        return sb.toString();
    }
}
