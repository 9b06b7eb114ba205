/*
 * Runnable posted to the main looper for a pane command scoped to a slot and lease: action 0 sends
 * back, 1 detaches the surface, and any other value releases the pane.
 */
package io.fennevia.luxhome.embed;

import android.os.IBinder;

public final class PaneCommandTask implements Runnable {
    public final int action;
    public final EmbedSlot slot;
    public final IBinder binder;
    public PaneCommandTask(int action, EmbedSlot slot, IBinder binder) {
        this.action = action; this.slot = slot; this.binder = binder;
    }
    @Override public final void run() {
        switch (action) {
            case 0 -> EmbedShell.sendBack(slot, binder);
            case 1 -> EmbedShell.detachPane(slot, binder);
            default -> EmbedShell.releasePane(slot, binder);
        }
    }
}
