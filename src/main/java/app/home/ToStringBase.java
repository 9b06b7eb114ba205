/*
 * Gives value classes a shared toString helper and holds the conversions for the stored scale
 * setting between its text form, its number and its display label.
 */
package app.home;

/**
 * Shared base of the record-like value classes: each subclass writes its own equals, hashCode
 * and toString, and formats itself as Name[a=…, b=…].
 */
public abstract class ToStringBase {

    @Override
    public abstract boolean equals(Object obj);

    @Override
    public abstract int hashCode();

    @Override
    public abstract String toString();

    /**
     * Formats Name[n0=v0, n1=v1]. names is split on ";", and "" means no entries.
     */
    protected final String toString(String names, Object[] values) {
        StringBuilder builder = new StringBuilder();
        appendClassName(getClass(), builder, "[");
        String[] fields = names.length() == 0 ? new String[0] : names.split(";");
        for (int i = 0; i < fields.length; i++) {
            // values needs at least as many entries as names has fields, and extra values are
            // ignored. For example, names "a;b" with values {1, 2} gives SimpleName[a=1, b=2].
            builder.append(fields[i]).append("=").append(values[i]);
            if (i != fields.length - 1) builder.append(", ");
        }
        return builder.append("]").toString();
    }

    public static void appendClassName(Class<?> type, StringBuilder builder, String open) {
        builder.append(type.getSimpleName()).append(open);
    }

    /**
     * PiP scale stored as small / medium / large: 1, 2 or 3; null or unknown is 2.
     */
    public static int parseScale(String stored) {
        if ("small".equals(stored)) return 1;
        if ("large".equals(stored)) return 3;
        return 2;
    }

    public static String formatScale(int scale) {
        // formatScale and parseScale round-trip 1, 2 and 3. Any other number formats as medium and
        // reads back as 2.
        return scale == 1 ? "small" : scale == 3 ? "large" : "medium";
    }

    public static String scaleLabel(int scale) {
        // Uses the same mapping as formatScale, so every number outside 1 and 3 gets the middle
        // label.
        return scale == 1 ? "Nhỏ" : scale == 3 ? "Lớn" : "Vừa";
    }
}
