/*
 * Immutable value holding an obstacle's kind, two float positions named lateral and distance, and
 * a label, with value equality and a string form built by ToStringBase.
 */
package app.home;

import java.util.Objects;

/**
 * Equality and hash both cover all four fields: kind, lateral, distance and label.
 */
public final class Obstacle extends ToStringBase {

    public final ObstacleKind kind;
    public final float lateral;
    public final float distance;
    public final String label;

    public Obstacle(ObstacleKind kind, float lateral, float distance, String label) {
        this.kind = kind;
        this.lateral = lateral;
        this.distance = distance;

        this.label = label;
    }

    @Override
    public final boolean equals(Object obj) {
        // The class is final, so instanceof matches only Obstacle, and a null argument yields
        // false.
        if (!(obj instanceof Obstacle)) return false;
        Obstacle other = (Obstacle) obj;
        // Floats are compared with ==, and kind and label with Objects.equals, so a null kind or
        // label equals only another null.
        return (lateral == other.lateral) && (distance == other.distance) && (Objects.equals(kind, other.kind)) && (Objects.equals(label, other.label));
    }

    @Override
    public final int hashCode() {
        // Mixes lateral, distance, kind and label in that order; a null kind or label contributes
        // 0.
        return (((((Float.hashCode(lateral) * 31 + Float.hashCode(distance)) * 31) + Objects.hashCode(kind)) * 31) + Objects.hashCode(label));
    }

    @Override
    public final String toString() {
        // Keep one name per value, in the same order as the array.
        return toString("a;b;c;d", new Object[]{kind, lateral, distance, label});
    }
}
