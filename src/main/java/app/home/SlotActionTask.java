/*
 * When run, assigns the held ShortcutItem to a launcher slot: action 0 targets the map slot, and
 * any other value targets the right slot.
 */
package app.home;

import io.fennevia.luxhome.HomeActivity;

public final class SlotActionTask implements Runnable {

    public final int action;
    public final HomeActivity activity;
    public final ShortcutItem item;

    public SlotActionTask(HomeActivity activity, ShortcutItem item, int action) {
        this.action = action;
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        switch(action) {
            case 0 -> activity.assignApp("map", item);
            default -> activity.assignApp("right", item);
        }
    }
}
