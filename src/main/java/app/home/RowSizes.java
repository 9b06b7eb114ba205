/*
 * Immutable value holding a row height, an icon size, a text size and an overflow flag, with value
 * equality and a ToStringBase-style string form.
 */
package app.home;

/**
 * Value type compared on all four fields. equals and hashCode must cover the same fields, or
 * lookups by key will miss.
 */
public final class RowSizes extends ToStringBase {
    public final int rowHeight;
    public final int iconSize;
    public final int textSize;
    public final boolean overflows;

    public RowSizes(int rowHeight, int iconSize, int textSize, boolean overflows) {
        this.rowHeight = rowHeight;
        this.iconSize = iconSize;
        this.textSize = textSize;
        this.overflows = overflows;
    }

    @Override
    public final boolean equals(Object other) {
        if (other instanceof RowSizes) {
            RowSizes key = (RowSizes) other;
            // All four fields must match; null or any other type gives false.
            if (overflows == key.overflows && rowHeight == key.rowHeight && iconSize == key.iconSize && textSize == key.textSize) {
                return true;
            }
        }
        return false;
    }

    /**
     * overflows is hashed first even though it is the last field; this is fine because equals does
     * not depend on field order, so the hash only has to be computed the same way every time.
     */
    @Override
    public final int hashCode() {
        // Example: overflows=true (hash 1231), rowHeight=1, iconSize=2, textSize=3 gives
        // ((1231*31+1)*31+2)*31+3 = 36673747.
        return ((Boolean.hashCode(overflows) * 31 + rowHeight) * 31 + iconSize) * 31 + textSize;
    }

    @Override
    public final String toString() {
        // values boxes each field, so the ints and the boolean print through
        // StringBuilder.append(Object).
        Object[] values = new Object[4];
        values[0] = rowHeight;
        values[1] = iconSize;
        values[2] = textSize;
        values[3] = overflows;
        String[] names;
        // The names must stay in the same order as the values array; the fields print as a, b, c,
        // d.
        if ("a;b;c;d".length() == 0) {
            names = new String[0];
        } else {
            names = "a;b;c;d".split(";");
        }
        // For RowSizes(48, 24, 16, false) this appends a=48, b=24, c=16, d=false after the class
        // name part, then closes with ].
        StringBuilder builder = new StringBuilder();
        ToStringBase.appendClassName(RowSizes.class, builder, "[");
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
