/*
 * Parses one comma-separated text frame that starts with "#0" into an immutable value holding the
 * raw text, every field, and six decoded climate readings. parse checks and splits the input, then
 * passes single fields to parseTemperature and parseBoundedInt, which return null instead of
 * throwing when a field is malformed or out of range. flagAt reads further fields on demand from
 * the stored list. equals, hashCode and toString all cover the same eight fields in the same
 * order.
 */
package app.home;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HvacFrame extends ToStringBase {

    /**
     * Group 1 is one or two digits with an optional dot and one or two decimals, and at most one
     * unit character may follow; no space is allowed before it, so "22.5C" matches but "22.5 C"
     * does not.
     */
    public static final Pattern TEMPERATURE_PATTERN =
            Pattern.compile("([0-9]{1,2}(?:\\.[0-9]{1,2})?)(?:[A-Za-z\u00b0\u2103])?");

    public final String raw;

    /**
     * Holds every comma-separated value, with "#0" at index 0 and empty strings kept for blank
     * fields.
     */
    public final List<String> fields;

    public final Float driverTemp;

    public final Float passengerTemp;

    public final Integer driverFan;

    public final Integer passengerFan;

    public final Integer driverAirflow;

    public final Integer passengerAirflow;

    public HvacFrame(
            String raw,
            List<String> fields,
            Float driverTemp,
            Float passengerTemp,
            Integer driverFan,
            Integer passengerFan,
            Integer driverAirflow,
            Integer passengerAirflow) {
        this.raw = raw;
        this.fields = fields;
        this.driverTemp = driverTemp;
        this.passengerTemp = passengerTemp;
        this.driverFan = driverFan;
        this.passengerFan = passengerFan;
        this.driverAirflow = driverAirflow;
        this.passengerAirflow = passengerAirflow;
    }

    public static HvacFrame parse(String data) {
        // The length cap applies before trimming, so surrounding whitespace counts toward the 4096
        // characters.
        if (data == null || data.length() > 4096) {
            throw new IllegalArgumentException("Missing or oversized data");
        }
        String frame = data.trim();
        // Only one trailing '&' is removed; with "&&" the second one stays in the last field.
        if (frame.endsWith("&")) {
            frame = frame.substring(0, frame.length() - 1);
        }
        // Trimming has already removed whitespace at the edges, so any control character left,
        // such as an inner line break, rejects the frame.
        for (int i = 0; i < frame.length(); i++) {
            if (Character.isISOControl(frame.charAt(i))) {
                throw new IllegalArgumentException("Multiple frames or control character");
            }
        }
        // The search starts at index 1, so only the leading '#' of the header is allowed.
        if (frame.indexOf('#', 1) >= 0) {
            throw new IllegalArgumentException("Embedded frame header");
        }
        // A limit of -1 keeps trailing empty strings, so "#0,,," gives four fields rather than one
        // and blank fields keep their positions.
        String[] values = frame.split(",", -1);
        if (values.length < 19 || values.length > 64 || !"#0".equals(values[0])) {
            throw new IllegalArgumentException("Expected #0 with 19..64 fields");
        }
        // Fields 8 and 12 are temperatures, 9 and 13 are fans capped at 15, and 7 and 11 are
        // airflow capped at 255; a bad value becomes null rather than failing the frame.
        return new HvacFrame(
                data,
                Collections.unmodifiableList(Arrays.asList(values)),
                parseTemperature(values[8]),
                parseTemperature(values[12]),
                parseBoundedInt(15, values[9]),
                parseBoundedInt(15, values[13]),
                parseBoundedInt(255, values[7]),
                parseBoundedInt(255, values[11]));
    }

    /**
     * Accepts only one to three ASCII digits, so signs, spaces and empty strings give null, while
     * leading zeros are allowed. With max 15, "007" gives 7 and "16" gives null.
     */
    public static Integer parseBoundedInt(int max, String value) {
        if (value.matches("[0-9]{1,3}")) {
            try {
                return Integer.parseInt(value) <= max ? Integer.parseInt(value) : null;
            } catch (NumberFormatException ignored) {
            }
        }
        return null;
    }

    /** Nhiệt độ hợp lệ trong khoảng 10..40, có thể kèm đơn vị phía sau. */
    public static Float parseTemperature(String value) {
        Matcher matcher = TEMPERATURE_PATTERN.matcher(value.trim());
        if (!matcher.matches()) {
            return null;
        }
        try {
            float parsed = Float.parseFloat(matcher.group(1));
            // Both bounds are inclusive: "10" and "40.0°" parse, while "9.99" and "40.01" give
            // null.
            if (Float.isFinite(parsed) && parsed >= 10.0f && parsed <= 40.0f) {
                return parsed;
            }
        } catch (NumberFormatException ignored) {
        }
        return null;
    }

    /** "1" là bật, "0" là tắt, giá trị khác là null. */
    public final Boolean flagAt(int index) {
        String value = fields.get(index);
        if ("1".equals(value)) {
            return Boolean.TRUE;
        }
        if ("0".equals(value)) {
            return Boolean.FALSE;
        }
        return null;
    }

    @Override
    public final boolean equals(Object other) {
        if (other instanceof HvacFrame) {
            HvacFrame frame = (HvacFrame) other;
            // raw is compared too, so two frames with the same fields but different surrounding
            // whitespace or a trailing '&' are not equal.
            if (Objects.equals(raw, frame.raw) && Objects.equals(fields, frame.fields)
                    && Objects.equals(driverTemp, frame.driverTemp) && Objects.equals(passengerTemp, frame.passengerTemp)
                    && Objects.equals(driverFan, frame.driverFan) && Objects.equals(passengerFan, frame.passengerFan)
                    && Objects.equals(driverAirflow, frame.driverAirflow)
                    && Objects.equals(passengerAirflow, frame.passengerAirflow)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int result = Objects.hashCode(raw) * 31;
        result = (Objects.hashCode(fields) + result) * 31;
        result = (Objects.hashCode(driverTemp) + result) * 31;
        result = (Objects.hashCode(passengerTemp) + result) * 31;
        result = (Objects.hashCode(driverFan) + result) * 31;
        result = (Objects.hashCode(passengerFan) + result) * 31;
        result = (Objects.hashCode(driverAirflow) + result) * 31;
        return Objects.hashCode(passengerAirflow) + result;
    }

    @Override
    public final String toString() {
        Object[] values = new Object[8];
        int i = 0;
        values[0] = raw;
        values[1] = fields;
        values[2] = driverTemp;
        values[3] = passengerTemp;
        values[4] = driverFan;
        values[5] = passengerFan;
        values[6] = driverAirflow;
        values[7] = passengerAirflow;
        String[] names;
        // The literal splits into the eight labels a to h, paired by index with values, so the
        // output reads a=raw, b=fields, and so on up to h=passengerAirflow.
        if ("a;b;c;d;e;f;g;h".length() == 0) {
            names = new String[0];
        } else {
            names = "a;b;c;d;e;f;g;h".split(";");
        }
        StringBuilder builder = new StringBuilder();
        ToStringBase.appendClassName(HvacFrame.class, builder, "[");
        for (; i < names.length; i++) {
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
