/*
 * A Predicate whose test depends on kind: strings must be non-empty, and ShortcutItem entries must
 * be non-null.
 */
package app.home;

import java.util.Objects;
import java.util.function.Predicate;

public final class PresenceFilter implements Predicate {
    public final int kind;

    // Kind 0 keeps non-empty strings; any other kind keeps non-null entries.
    @Override
    public final boolean test(Object value) {
        switch (kind) {
            case 0:
                // A null value throws here.
                return !((String) value).isEmpty();
            default:
                return Objects.nonNull((ShortcutItem) value);
        }

    }

    public PresenceFilter(int kind) {
        this.kind = kind;
    }
}
