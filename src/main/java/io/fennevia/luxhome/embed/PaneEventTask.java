/*
 * Runnable that carries a Parcelable from a binder thread to the main looper. Kind 0 casts it to a
 * Surface and releases the pane along with that surface; any other kind casts it to a MotionEvent
 * and injects it, so kind must match the payload type.
 */
package io.fennevia.luxhome.embed;

import android.os.IBinder;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.Surface;

public final class PaneEventTask implements Runnable {
    public final int kind;
    public final EmbedSlot slot;
    public final IBinder binder;
    public final Parcelable payload;
    public PaneEventTask(EmbedSlot slot, IBinder binder, Parcelable payload, int kind) {
        this.kind = kind; this.slot = slot; this.binder = binder; this.payload = payload;
    }
    @Override public final void run() {
        switch (kind) {
            case 0 -> EmbedShell.releasePane(slot, binder, (Surface) payload);
            default -> EmbedShell.sendTouch(slot, binder, (MotionEvent) payload);
        }
    }
}
