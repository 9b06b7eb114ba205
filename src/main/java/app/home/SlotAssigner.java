/*
 * Places a chosen shortcut into one slot of the panel's item list and then redraws the grid. It
 * refuses, with a toast naming the 1-based slot, when another slot already holds the same
 * component.
 */
package app.home;

import android.widget.Toast;

import java.util.ArrayList;
import java.util.function.Consumer;

public final class SlotAssigner implements Consumer {
    public final LauncherMenuPanel panel;
    public final int slot;

    public SlotAssigner(LauncherMenuPanel panel, int slot) {
        this.panel = panel;
        this.slot = slot;
    }

    @Override
    public final void accept(Object value) {
        ShortcutItem entry = (ShortcutItem) value;
        ArrayList items = panel.items;
        int index = 0;
        while (index < items.size()) {
            // The target slot and empty slots are skipped, so re-picking the app already in this
            // slot is allowed. A match at index 2 shows slot 3.
            if (index != this.slot && items.get(index) != null && ((ShortcutItem) items.get(index)).component.equals(entry.component)) {
                Toast.makeText(panel.context, "Ứng dụng đã có ở ô " + (index + 1), Toast.LENGTH_SHORT).show();
                return;
            }
            index++;
        }
        // slot must be below items.size(), or set throws IndexOutOfBoundsException.
        items.set(this.slot, entry);
        panel.refreshGrid();
    }
}
