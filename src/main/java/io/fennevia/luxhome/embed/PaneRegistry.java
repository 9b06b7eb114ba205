/*
 * Tracks which pane holds each EmbedSlot, along with the lease binder and package it was stored
 * with. put does no package check itself, since checkPackage is a separate call. Lookups through
 * owned and removals succeed only when they present the same lease object, and drain empties the
 * whole table at once.
 */
package io.fennevia.luxhome.embed;

import android.os.IBinder;

import java.util.ArrayList;
import java.util.EnumMap;

/**
 * Shell-side table of embedded panes, one entry per slot. Used only on the shell's main looper,
 * so it takes no locks. Leases are compared by identity.
 */
final class PaneRegistry<T> {
    record Entry<T>(IBinder lease, String packageName, T value) {}

    /**
     * EnumMap iterates slots in declaration order and cannot hold a null key.
     */
    private final EnumMap<EmbedSlot, Entry<T>> entries = new EnumMap<>(EmbedSlot.class);

    /**
     * One app task cannot show on two virtual displays, so a package already held by another
     * slot is refused. The slot's own entry does not count.
     */
    void checkPackage(EmbedSlot slot, String packageName) {
        for (var entry : entries.entrySet()) {
            if (entry.getKey() != slot && entry.getValue().packageName().equals(packageName))
                throw new SecurityException("Ứng dụng này đang ở ô còn lại");
        }
    }

    Entry<T> get(EmbedSlot slot) { return entries.get(slot); }

    void put(EmbedSlot slot, IBinder lease, String packageName, T value) {
        // Replaces any existing entry for the slot without a lease check.
        entries.put(slot, new Entry<>(lease, packageName, value));
    }

    /**
     * Removes the entry only if it still belongs to that lease, so a stale lease cannot tear down
     * a newer pane.
     */
    Entry<T> remove(EmbedSlot slot, Object lease) {
        Entry<T> entry = entries.get(slot);
        if (entry == null || entry.lease() != lease) return null;
        entries.remove(slot);
        return entry;
    }

    Entry<T> owned(EmbedSlot slot, IBinder lease) {
        Entry<T> entry = entries.get(slot);
        // Returns the entry only for its own lease; any other lease, even for the same slot, gets
        // null.
        return entry != null && entry.lease() == lease ? entry : null;
    }

    /** Removes and returns every entry. */
    Iterable<Entry<T>> drain() {
        // Copied before clear, so the returned list still holds the entries.
        var all = new ArrayList<>(entries.values());
        entries.clear();
        return all;
    }
}
