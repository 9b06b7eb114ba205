/*
 * Wraps one embed-connection call on the owner's slot and token as a Runnable, so it can be queued
 * and run later; modeId chooses which call is made.
 */
package app.home;

import android.os.Binder;
import android.os.IBinder;

import io.fennevia.luxhome.embed.EmbedConnection;

public final class EmbedCommand implements Runnable {
    public final EmbedSlotView owner;
    public final IBinder token;
    public final int modeId;

    private static final int DETACH_BIND = 0;
    private static final int CLOSE_EMBEDDED = 1;

    public EmbedCommand(EmbedSlotView owner, Binder token, int modeId) {
        this.owner = owner;
        this.token = token;
        this.modeId = modeId;
    }

    @Override
    public void run() {
        // Mode 0 detaches, mode 1 closes, and any other value falls through to back, so no mode
        // value is ignored.
        switch (this.modeId) {
            case DETACH_BIND:
                EmbedConnection.detach(this.owner.slot, this.token);
                break;
            case CLOSE_EMBEDDED:
                EmbedConnection.close(this.owner.slot, this.token);
                break;
            default:
                EmbedConnection.back(this.owner.slot, this.token);
                break;
        }
    }
}
