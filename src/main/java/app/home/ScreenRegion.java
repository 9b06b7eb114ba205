/*
 * Immutable integer rectangle given by x, y, width and height, compared and hashed on all four
 * values.
 */
package app.home;

public final class ScreenRegion extends ToStringBase {
    public final int x;
    public final int y;
    public final int width;
    public final int height;

    public ScreenRegion(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(Object o) {
        // The pattern-matching instanceof binds q and fails for null or any other type, so the
        // four comparisons run only on a ScreenRegion.
        if (o instanceof ScreenRegion q && x == q.x && y == q.y && width == q.width && height == q.height) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Combines with multiplier 31, consistent with equals, and overflow just wraps. For
        // example, (1,2,3,4) gives ((1*31+2)*31+3)*31+4 = 31810.
        return ((x * 31 + y) * 31 + width) * 31 + height;
    }

    @Override
    public String toString() {
        // The raw ints are kept in an int array, so each one is appended through
        // StringBuilder.append(int).
        int[] componentValues = {x, y, width, height};
        // Labels are a to d, not the field names. names must list exactly as many entries as
        // componentValues, in the same order.
        String names = "a;b;c;d";
        var type = ScreenRegion.class;
        var builder = new StringBuilder();
        // appendClassName receives the opening bracket, and the closing one is added at the end.
        appendClassName(type, builder, "[");
        // Produces a=1, b=2, c=3, d=4 for (1,2,3,4), closed with "]".
        String[] fields = names.length() == 0 ? new String[0] : names.split(";");
        for (int i = 0; i < fields.length; i++) {
            builder.append(fields[i]).append("=").append(componentValues[i]);
            if (i != fields.length - 1) {
                builder.append(", ");
            }
        }
        return builder.append("]").toString();
    }
}
