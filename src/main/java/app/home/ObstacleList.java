/*
 * Immutable value wrapping a read-only snapshot of a raw list of items, compared, hashed and
 * printed by that list.
 */
package app.home;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class ObstacleList extends ToStringBase {

    public final List items;  // bắt buộc không null

    public ObstacleList(List items) { 
        // The list is copied and then wrapped, so later caller changes don't show and items cannot
        // be modified. A null argument throws NullPointerException.
        this.items = Collections.unmodifiableList(new ArrayList<>(items));
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof ObstacleList)) return false;
        ObstacleList other = (ObstacleList) obj;
        // List equality needs the same size and pairwise equal elements in the same order, so
        // reordering the items makes two lists unequal.
        return (Objects.equals(items, other.items));
    }

    @Override
    public final int hashCode() {
        // Uses the list's hashCode, which depends on element order just as equals does.
        return Objects.hashCode(items);
    }

    @Override
    public final String toString() {
        return toString("a", new Object[]{items});
    }
}
