package app.home;

/**
 * Two split points across a width, stored in ten-thousandths of the total.
 */
public final class SplitLayout extends ToStringBase {
    public static final SplitLayout DEFAULT = new SplitLayout(3_000, 5_200);

    public final int splitStart;
    public final int splitEnd;

    public SplitLayout(int splitStart, int splitEnd) {
        // Each of the three segments keeps at least 500 (5% of the width): left is splitStart,
        // middle is splitEnd - splitStart, right is 10,000 - splitEnd.
        if (splitStart < 500 || splitEnd > 9_500 || splitEnd - splitStart < 500)
            throw new IllegalArgumentException("Invalid layout");

        this.splitStart = splitStart;
        this.splitEnd = splitEnd;
    }

    /**
     * Null, malformed, wrong-count or out-of-range input all fall back to DEFAULT. It reads what
     * serialize writes, e.g. "3000,5200".
     */
    public static SplitLayout parse(String value) {
        try {
            String[] parts = value.split(",");
            if (parts.length != 2)
                return DEFAULT;

            return new SplitLayout(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
        } catch (RuntimeException ignored) {
            return DEFAULT;
        }
    }

    /**
     * Weights 1, 1, 2 give start 2500 and end 5000. All-zero weights round NaN to 0, which clamps
     * to 500 and 1000. End keeps at least 500 past start, so a small middle weight still gives a
     * valid layout.
     */
    public static SplitLayout fromWeights(int leftWeight, int centerWeight, int rightWeight) {
        float total = leftWeight + centerWeight + rightWeight;

        int start = Math.round((leftWeight * 10_000f) / total);
        int end = Math.round(((leftWeight + centerWeight) * 10_000f) / total);

        start = Math.max(500, Math.min(9_000, start));
        end = Math.max(start + 500, Math.min(9_500, end));

        return new SplitLayout(start, end);
    }

    public final String serialize() {
        return splitStart + "," + splitEnd;
    }

    // Splits the total into three widths, keeping each at least its shrunk minimum.
    public final int[] allocate(int total, int minLeft, int minCenter, int minRight) {
        // Usable is at least 3 so each width can keep its floor of 1.
        int usable = Math.max(3, total);
        // Minimums shrink by one shared factor only when together they exceed usable. For usable
        // 200 with minimums 150, 100 and 150, fit is 0.5, giving 75, 50 and 75.
        double fit = Math.min(1d, usable / (double) Math.max(1, minLeft + minCenter + minRight));

        int leftFloor = Math.max(1, (int) (minLeft * fit));
        int centerFloor = Math.max(1, (int) (minCenter * fit));
        int rightFloor = Math.max(1, (int) (minRight * fit));

        int start = Math.round(splitStart * usable / 10_000f);
        // Lower bounds win over upper ones. In the example above, start 60 is raised to 75 and end
        // 104 to 125, giving widths 75, 50 and 75.
        start = Math.max(leftFloor, Math.min(usable - centerFloor - rightFloor, start));

        int end = Math.round(splitEnd * usable / 10_000f);
        end = Math.max(start + centerFloor, Math.min(usable - rightFloor, end));

        // The three widths always sum to usable.
        return new int[]{
                start,
                end - start,
                usable - end
        };
    }

    @Override public final boolean equals(Object object) {
        if (!(object instanceof SplitLayout))
            return false;

        SplitLayout other = (SplitLayout) object;
        return splitStart == other.splitStart && splitEnd == other.splitEnd;
    }

    @Override public final int hashCode() {
        return splitStart * 31 + splitEnd;
    }

    @Override public final String toString() {
        // Values must stay in the order of the names: a is splitStart, b is splitEnd.
        Object[] values = new Object[]{splitStart, splitEnd};
        String[] names;
        if ("a;b".length() == 0) {
            names = new String[0];
        } else {
            names = "a;b".split(";");
        }
        StringBuilder builder = new StringBuilder();
        ToStringBase.appendClassName(SplitLayout.class, builder, "[");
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
