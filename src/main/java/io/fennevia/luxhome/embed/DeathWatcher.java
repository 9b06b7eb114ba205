package io.fennevia.luxhome.embed;

import android.os.IBinder;

/** Binder death adapter for the app connection and the pane owner. */
public final class DeathWatcher implements IBinder.DeathRecipient {
    static final int OWNER = 1;

    public final int kind;
    public final IBinder binder;
    public DeathWatcher(IBinder binder, int kind) { this.kind = kind; this.binder = binder; }
    /**
     * Kind 0 reports the app connection. Any other kind, including OWNER, posts the owner exit.
     */
    @Override public final void binderDied() {
        switch (kind) {
            case 0 -> EmbedConnection.clearRemoteIfSame(binder);
            default -> EmbedShell.postOwnerExit(binder);
        }
    }
}
