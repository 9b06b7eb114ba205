/*
 * Reports Android service binding events to its FytConnectionManager owner. A successful bind is
 * queued on the owner's executor together with the binder. When the owner's current connection is
 * lost, the owner's state is marked disconnected, its status text is set and one delayed
 * TargetAction is scheduled on the main handler.
 */
package app.home;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.ArrayList;

public final class FytServiceConnection implements ServiceConnection {
    public final FytConnectionManager owner;
    public boolean connected = false;
    public final ArrayList subscriptions = new ArrayList<>();

    public FytServiceConnection(FytConnectionManager owner) {
        this.owner = owner;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // Connection work is handed to the owner's executor instead of running in the callback.
        this.owner.executor.execute(new TwoArgTask(this, iBinder, 3));
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName componentName) {
        // Only the owner's current connection reacts. A replaced connection's disconnect is
        // ignored.
        if (this.owner.connection == this) {
            this.owner.state.setConnected(false);
            this.owner.statusText = "Mất kết nối FYT";
            // compareAndSet lets only one delayed refresh be scheduled while refreshing is set.
            if (this.owner.refreshing.compareAndSet(false, true)) {
                // This class never resets refreshing, so while it stays true, later disconnects
                // schedule nothing.
                this.owner.mainHandler.postDelayed(new TargetAction(this.owner, 4), 100L);
            }
        }
    }
}
