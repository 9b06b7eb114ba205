/*
 * Keeps one remote binder endpoint, set by attach, and sends it parceled transactions that begin
 * with the DESCRIPTOR token. Most commands are one-way and quietly do nothing when no endpoint is
 * set; open and systemNavigation wait for a reply. Registered listeners run on the main looper
 * whenever the endpoint is set, cleared by stop, or lost through binder death.
 */
package io.fennevia.luxhome.embed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;

public final class EmbedConnection {
    /**
     * attach rejects any endpoint whose interface descriptor differs, and every outgoing parcel
     * starts with this token.
     */
    public static final String DESCRIPTOR = "io.fennevia.luxhome.embed.v3";
    /**
     * Transaction codes the remote side dispatches on, so each value here must match the receiver.
     */
    public static final int OPEN = 1, TOUCH = 2, DETACH = 3, BACK = 4, STOP = 5, CLOSE = 6;
    public static final int SYSTEM_NAVIGATION = 7;
    private static final android.os.Handler MAIN = new android.os.Handler(
            android.os.Looper.getMainLooper());
    /**
     * Each method copies this once into a local, so its null check and its use see the same binder
     * even if attach or stop runs meanwhile.
     */
    private static volatile IBinder remote;
    /**
     * Copy-on-write lets listen and unlisten run while runListeners is iterating.
     */
    private static final java.util.concurrent.CopyOnWriteArrayList<Runnable> listeners =
            new java.util.concurrent.CopyOnWriteArrayList<>();
    private EmbedConnection() {}

    public static void attach(IBinder endpoint) throws RemoteException {
        if (endpoint == null || !DESCRIPTOR.equals(endpoint.getInterfaceDescriptor())) {
            throw new SecurityException("Unexpected bridge");
        }
        IBinder previous = remote;
        // A different previous endpoint is told to STOP, with any failure ignored; re-attaching
        // the same binder sends nothing.
        if (previous != null && previous != endpoint) {
            try { simple(previous, STOP); } catch (Exception ignored) {}
        }
        remote = endpoint;
        // The death callback clears the field only if this binder is still current, so the death
        // of a replaced endpoint cannot wipe a newer one.
        endpoint.linkToDeath(() -> clearRemoteIfSame(endpoint), 0);
        changed();
    }

    public static void back(EmbedSlot slot, IBinder token) { scoped(BACK, slot, token); }
    static void clearRemoteIfSame(IBinder dead) {
        if (remote == dead) { remote = null; changed(); }
    }

    private static void changed() {
        // Death notifications arrive on a binder thread; listeners are run on the main looper.
        MAIN.post(EmbedConnection::runListeners);
    }
    public static void close(EmbedSlot slot, IBinder token) { scoped(CLOSE, slot, token); }
    /**
     * A binder that has died but whose death notice has not run yet still reads as disconnected.
     */
    public static boolean connected() { IBinder value = remote; return value != null && value.isBinderAlive(); }
    public static void detach(EmbedSlot slot, IBinder token) { scoped(DETACH, slot, token); }

    /**
     * Sends a slot-and-token command one-way with no reply; without an endpoint, or when the send
     * fails, the command is dropped.
     */
    private static void scoped(int code, EmbedSlot slot, IBinder token) {
        IBinder value = remote;
        if (value == null) return;
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(slot.wireId);
            data.writeStrongBinder(token);
            value.transact(code, data, null, IBinder.FLAG_ONEWAY);
        } catch (RemoteException ignored) {
        } finally { data.recycle(); }
    }

    /**
     * Unlike scoped, this sends only the token and lets RemoteException reach the caller.
     */
    private static void simple(IBinder target, int code) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            target.transact(code, data, null, IBinder.FLAG_ONEWAY);
        } finally { data.recycle(); }
    }

    static void runListeners() {
        for (Runnable listener : listeners) listener.run();
    }

    public static void listen(Runnable listener) { listeners.add(listener); }
    public static void unlisten(Runnable listener) { listeners.remove(listener); }

    /**
     * Values are read from the reply in this order: display id first, then message.
     */
    public record Result(int displayId, String message) {}

    /**
     * Blocks until the remote replies; the write order must match what the remote reads, and
     * readException rethrows any error the remote reported.
     */
    public static Result open(EmbedSlot slot, IBinder token, Surface surface, int width,
                               int height, int density, String packageName, IBinder deathCallback) throws RemoteException {
        IBinder target = remote;
        if (target == null) throw new RemoteException("Cầu nối ADB chưa bật");
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(slot.wireId);
            data.writeStrongBinder(token);
            surface.writeToParcel(data, 0);
            data.writeInt(width);
            data.writeInt(height);
            data.writeInt(density);
            data.writeString(packageName);
            data.writeStrongBinder(deathCallback);
            target.transact(OPEN, data, reply, 0);
            reply.readException();
            return new Result(reply.readInt(), reply.readString());
        } finally { data.recycle(); reply.recycle(); }
    }

    public static void touch(EmbedSlot slot, IBinder token, MotionEvent event) {
        IBinder target = remote;
        if (target == null) return;
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(slot.wireId);
            data.writeStrongBinder(token);
            event.writeToParcel(data, 0);
            target.transact(TOUCH, data, null, IBinder.FLAG_ONEWAY);
        } catch (RemoteException ignored) {
        } finally { data.recycle(); }
    }
    /**
     * Clears the field before sending STOP, so listeners run afterwards see connected() as false.
     */
    public static void stop() { IBinder value = remote; remote = null; if (value != null) try { simple(value, STOP); } catch (RemoteException ignored) {} changed(); }

    /**
     * Sends the HOME key code when home is true and BACK otherwise; it returns true only when the
     * remote handles the code and replies 1, and false when there is no endpoint or on any
     * exception.
     */
    public static boolean systemNavigation(boolean home) {
        IBinder value = remote;
        if (value == null) return false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(home ? KeyEvent.KEYCODE_HOME : KeyEvent.KEYCODE_BACK);
            if (!value.transact(SYSTEM_NAVIGATION, data, reply, 0)) return false;
            reply.readException();
            return reply.readInt() == 1;
        } catch (RemoteException | RuntimeException ignored) {
            return false;
        } finally { data.recycle(); reply.recycle(); }
    }
}
