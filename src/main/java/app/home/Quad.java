package app.home;

public final class Quad extends ToStringBase {
    public final int first;
    public final int second;
    public final int third;
    public final int fourth;

    public Quad(int first, int second, int third, int fourth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Quad q && first == q.first && second == q.second && third == q.third && fourth == q.fourth) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Combines with multiplier 31, consistent with equals, and overflow just wraps. For
        // example, (1,2,3,4) gives ((1*31+2)*31+3)*31+4 = 31810.
        return ((first * 31 + second) * 31 + third) * 31 + fourth;
    }

    @Override
    public String toString() {
        int[] componentValues = {first, second, third, fourth};
        // Labels are a to d, not the field names. names must list exactly as many entries as
        // componentValues, in the same order.
        String names = "a;b;c;d";
        var type = Quad.class;
        var builder = new StringBuilder();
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
