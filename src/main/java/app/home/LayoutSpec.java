package app.home;

import java.util.Objects;

/**
 * Equality and hash both cover all four fields: frame, width, height and label.
 */
public final class LayoutSpec extends ToStringBase {

    public final VehicleKind frame;
    public final float width;
    public final float height;
    public final String label;

    public LayoutSpec(VehicleKind frame, float width, float height, String label) {
        this.frame = frame;
        this.width = width;
        this.height = height;

        this.label = label;
    }

    @Override
    public final boolean equals(Object obj) {
        // The class is final, so instanceof matches only LayoutSpec, and a null argument yields
        // false.
        if (!(obj instanceof LayoutSpec)) return false;
        LayoutSpec other = (LayoutSpec) obj;
        return (width == other.width) && (height == other.height) && (Objects.equals(frame, other.frame)) && (Objects.equals(label, other.label));
    }

    @Override
    public final int hashCode() {
        return (((((Float.hashCode(width) * 31 + Float.hashCode(height)) * 31) + Objects.hashCode(frame)) * 31) + Objects.hashCode(label));
    }

    @Override
    public final String toString() {
        // Keep one name per value, in the same order as the array.
        return toString("a;b;c;d", new Object[]{frame, width, height, label});
    }
}
