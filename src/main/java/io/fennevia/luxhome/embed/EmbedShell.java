/*
 * Runs as an ADB shell or root process that hands a Binder endpoint to the APP package through
 * that app's content provider, then serves the endpoint until the main looper stops. Pane
 * transactions carry a slot and a lease binder, and their work is posted to the main Handler so
 * that the sessions registry, the virtual displays and the surfaces are only changed on that
 * thread. OPEN creates or reuses a virtual display drawn into the caller's Surface and starts the
 * chosen activity on it with am start. Touches and back keys are injected with that display's id.
 * The owner token ties the process lifetime to the caller: a new owner releases all panes, and the
 * owner's death releases everything and exits.
 */
package io.fennevia.luxhome.embed;

import android.content.AttributionSource;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;
import android.view.Display;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public final class EmbedShell {
    /**
     * Handler for the main looper, set in main before the endpoint is handed out; pane work is
     * posted here.
     */
    private static Handler main;
    /**
     * System context re-created for the shell package; it supplies the package manager and the
     * display manager.
     */
    private static Context shell;
    private static Object inputManager;
    /**
     * InputManager.injectInputEvent(event, mode), found by reflection and always called here with
     * mode 0.
     */
    private static Method inject;
    private static Method setDisplay;
    /**
     * Installed uid of APP. It is compared with the provider's attach reply and with every
     * endpoint caller except the interface query.
     */
    private static int appUid;
    /**
     * Volatile because SYSTEM_NAVIGATION reads it on a binder thread while the main thread writes
     * it.
     */
    private static volatile IBinder owner;
    /**
     * Pane sessions keyed by slot, each stored with the lease binder and package name given to
     * put.
     */
    private static final PaneRegistry<Session> sessions = new PaneRegistry<>();
    private static final String APP = "io.fennevia.luxhome";
    /**
     * Raw flag bit ORed into the createVirtualDisplay flags together with the public
     * DisplayManager constants.
     */
    private static final int DESTROY_CONTENT_ON_REMOVAL = 1 << 8;
    public static void main(String[] args) throws PackageManager.NameNotFoundException, ClassNotFoundException,
            IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        // Any uid other than shell or root fails here, before any state is set up.
        if (android.os.Process.myUid() != android.os.Process.SHELL_UID && android.os.Process.myUid() != android.os.Process.ROOT_UID) throw new SecurityException("Start with ADB shell");
        Looper.prepareMainLooper();
        main = new Handler(Looper.getMainLooper());
        Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
        Object thread = activityThreadClass.getMethod("systemMain").invoke(null);
        shell = ((Context) activityThreadClass.getMethod("getSystemContext").invoke(thread))
                .createPackageContext("com.android.shell", Context.CONTEXT_IGNORE_SECURITY);
        // Overwrites the context's mOpPackageName field with the shell package name.
        Field opPackageName = shell.getClass().getDeclaredField("mOpPackageName");
        opPackageName.setAccessible(true);
        opPackageName.set(shell, "com.android.shell");
        // Throws NameNotFoundException, which aborts startup, when APP is not installed.
        appUid = shell.getPackageManager().getApplicationInfo(APP, 0).uid;
        Class<?> inputManagerClass = Class.forName("android.hardware.input.InputManager");
        inputManager = inputManagerClass.getMethod("getInstance").invoke(null);
        inject = inputManagerClass.getMethod("injectInputEvent", InputEvent.class, int.class);
        setDisplay = InputEvent.class.getMethod("setDisplayId", int.class);

        Bundle attach = new Bundle();
        attach.putBinder("endpoint", new Endpoint());
        Class<?> activityManagerClass = Class.forName("android.app.IActivityManager");
        Object service = Class.forName("android.app.ActivityManager").getMethod("getService").invoke(null);
        // Identifies this external provider reference; the finally block releases the reference
        // with the same token.
        Binder token = new Binder();
        Object holder = activityManagerClass.getMethod("getContentProviderExternal", String.class, int.class, IBinder.class, String.class)
                .invoke(service, "io.fennevia.luxhome.embed", 0, token, "LuxHome-EmbedShell");
        // A null holder means no provider answers this authority.
        if (holder == null) throw new IllegalStateException("Install Lux Home first");
        Object provider = holder.getClass().getField("provider").get(holder);
        Bundle result;
        try {
            Class<?> providerClass = Class.forName("android.content.IContentProvider");
            // IContentProvider.call has a different signature on each API level: 31 and later take
            // an AttributionSource, 30 takes the calling package plus a null second string, and
            // older levels take only the calling package.
            if (Build.VERSION.SDK_INT >= 31) {
                AttributionHelper.init();
                AttributionSource shellSource = AttributionHelper.setShellPackage(
                        AttributionHelper.createBuilder(android.os.Process.myUid())).build();
                result = (Bundle) providerClass.getMethod("call", AttributionSource.class, String.class,
                        String.class, String.class, Bundle.class)
                        .invoke(provider, shellSource, "io.fennevia.luxhome.embed", "attach", null, attach);
            } else if (Build.VERSION.SDK_INT >= 30) {
                result = (Bundle) providerClass.getMethod("call", String.class, String.class, String.class,
                        String.class, String.class, Bundle.class)
                        .invoke(provider, "com.android.shell", null, "io.fennevia.luxhome.embed", "attach", null, attach);
            } else {
                result = (Bundle) providerClass.getMethod("call", String.class, String.class, String.class, String.class, Bundle.class)
                        .invoke(provider, "com.android.shell", "io.fennevia.luxhome.embed", "attach", null, attach);
            }
        } finally {
            // Runs even when call throws, so the external provider reference is always dropped.
            activityManagerClass.getMethod("removeContentProviderExternalAsUser", String.class, IBinder.class, int.class)
                    .invoke(service, "io.fennevia.luxhome.embed", token, 0);
        }
        // A null reply fails this check. So does a reply with no app_uid, because the default -1
        // never equals a real uid.
        if (result == null || result.getInt("app_uid", -1) != appUid) throw new SecurityException("Bridge receiver mismatch");
        System.out.println("Lux Home embedded-app bridge connected as uid " + android.os.Process.myUid());
        Looper.loop();
        // Reached only if Looper.loop returns.
        releaseAll();
    }

    private static EmbedConnection.Result open(EmbedSlot slot, IBinder lease, Surface surface,
            int width, int height, int dpi, String app, IBinder ownerToken)
            throws RemoteException, IOException, InterruptedException {
        // Bounds: width and height 64..4096, dpi 120..480. For example 1920x1080 at 240 passes,
        // while 32x1080 or dpi 640 is rejected. A null owner or an invalid surface is also
        // rejected.
        if (width < 64 || height < 64 || width > 4096 || height > 4096 || dpi < 120 || dpi > 480
                || ownerToken == null || !surface.isValid())
            throw new IllegalArgumentException("Invalid pane surface");
        ComponentName component = ComponentName.unflattenFromString(app);
        if (component == null || APP.equals(component.getPackageName())) throw new SecurityException("Select an external launcher app");
        boolean exported = false;
        // The component must match an exported launcher activity of its own package exactly; a
        // non-exported or non-launcher activity leaves exported false.
        for (var info : shell.getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(component.getPackageName()), 0)) {
            var activity = info.activityInfo;
            if (activity.exported && component.equals(new ComponentName(activity.packageName, activity.name))) {
                exported = true; break;
            }
        }
        if (!exported) throw new SecurityException("Ứng dụng đã gỡ hoặc không có màn hình khởi chạy công khai");
        // On a new owner token, every pane of the previous owner is released before the new token
        // is adopted. Reopening with the same token links death only once.
        if (owner != ownerToken) {
            releaseAll();
            owner = ownerToken;
            ownerToken.linkToDeath(new DeathWatcher(ownerToken, DeathWatcher.OWNER), 0);
        }
        sessions.checkPackage(slot, component.getPackageName());
        var reserved = sessions.get(slot);
        Session session;
        // The slot's reservation is kept only for the same lease and the same app. For example,
        // the same lease with a different app releases the old display, so a new Session and
        // display are created.
        if (reserved != null && (!reserved.lease().equals(lease) || !app.equals(reserved.value().activeApp))) {
            release(slot, reserved.lease());
            reserved = null;
        }
        session = reserved == null ? new Session() : reserved.value();
        // newSurface is also true after DETACH, which clears output but keeps display, so
        // reopening a detached pane relaunches the activity on its existing display.
        boolean createdDisplay = session.display == null, newSurface = session.output == null;
        try {
            if (createdDisplay) {
                session.display = shell.getSystemService(DisplayManager.class).createVirtualDisplay(
                        "LuxHome-" + slot.key, width, height, dpi, surface,
                        DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC
                                | DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION
                                | DESTROY_CONTENT_ON_REMOVAL
                                | DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY);
                if (session.display == null) throw new IllegalStateException("Không tạo được ô " + slot.key);
                // Registration happens only when a display is created; the reuse path keeps the
                // existing entry.
                sessions.put(slot, lease, component.getPackageName(), session);
            } else {
                // Reuse the existing display, only resizing it when the pane size changed.
                if (session.width != width || session.height != height || session.density != dpi) session.display.resize(width, height, dpi);
                session.display.setSurface(surface);
            }
            // The previous Surface is released once the display has been pointed at the new one.
            if (session.output != null) session.output.release();
            session.output = surface;
            session.width = width; session.height = height; session.density = dpi;
            // A resize or surface swap on a live pane does not relaunch; only a new display or a
            // surface following a detach does.
            if (createdDisplay || newSurface) {
                Process process = new ProcessBuilder("/system/bin/am", "start",
                        "--display", Integer.toString(session.display.getDisplay().getDisplayId()), "-n", component.flattenToString())
                        .redirectErrorStream(true).start();
                // Waits up to 15 seconds, below the 20-second wait in onTransact, then kills am
                // and fails.
                if (!process.waitFor(15, TimeUnit.SECONDS)) { process.destroyForcibly(); throw new IllegalStateException("Ứng dụng không phản hồi khi mở trong ô"); }
                var out = new ByteArrayOutputStream(); var buf = new byte[2048]; int n;
                while ((n = process.getInputStream().read(buf)) != -1) out.write(buf, 0, n);
                // stderr is merged into this output. The check below also fails when am exits 0
                // but prints Error: or an Exception.
                String text = out.toString("UTF-8");
                if (process.exitValue() != 0 || text.contains("Error:") || text.contains("Exception"))
                    throw new IllegalStateException(text.trim());
                session.activeApp = app;
            }
            System.out.println("Embedded " + slot.key + " " + app
                    + " on display " + session.display.getDisplay().getDisplayId()
                    + " / " + width + "x" + height + " @" + dpi);
            return new EmbedConnection.Result(session.display.getDisplay().getDisplayId(),
                    "Đang chạy trong ô");
        } catch (Exception e) {
            // release(slot, lease) clears any registry entry held under this lease.
            // session.release() also covers a session that was never registered. The rethrow makes
            // the FutureTask report failure.
            release(slot, lease);
            session.release();
            throw e;
        }
    }

    /**
     * Walks to the root cause, so for example an InvocationTargetException wrapping a
     * SecurityException yields "SecurityException: " plus its message. The result is logged to
     * stderr and returned.
     */
    private static String reason(Throwable t) {
        while (t.getCause() != null) t = t.getCause();
        String message = t.getClass().getSimpleName() + ": " + t.getMessage();
        System.err.println(message);
        return message;
    }

    static void postOwnerExit(IBinder dead) {
        // DeathWatcher calls this on a binder thread; posting moves the release onto the main
        // thread.
        main.post(() -> exitIfOwner(dead));
    }

    /**
     * Releases every pane and exits if dead is still the owner. Runs on the main looper.
     */
    public static void exitIfOwner(IBinder dead) {
        // Re-checks by identity, because another OPEN may have installed a new owner before this
        // runs.
        if (owner == dead) { releaseAll(); System.exit(0); }
    }

    private static void release(EmbedSlot slot, Object lease) {
        var removed = sessions.remove(slot, lease);
        // Only an entry that remove returns, matched by slot and lease, is released.
        if (removed != null) removed.value().release();
    }

    private static void sendInput(Session session, InputEvent event)
            throws IllegalAccessException, InvocationTargetException {
        // A released or detached-to-released session has no display, so input is dropped.
        if (session.display == null) return;
        setDisplay.invoke(event, session.display.getDisplay().getDisplayId());
        inject.invoke(inputManager, event, 0);
    }

    private static void releaseAll() {
        // drain empties the registry, and each drained session then releases its display and
        // surface.
        for (var entry : sessions.drain()) {
            entry.value().release();
        }
    }

    /**
     * Per-pane state. release drops the display and clears activeApp. detach keeps the display but
     * unhooks and releases its surface, so the next OPEN with the same lease and app reuses the
     * display.
     */
    public static final class Session {
        VirtualDisplay display;
        Surface output;
        String activeApp;
        int width, height, density;
        private Session() {}
        public void release() { if (display != null) { display.release(); display = null; } releaseSurface(); activeApp = null; }
        public void detach() { if (display != null) display.setSurface(null); releaseSurface(); }
        void releaseSurface() { if (output != null) { output.release(); output = null; } }
    }

    public static final class Endpoint extends Binder {
        /**
         * Attaches no local interface owner; the descriptor is used only for INTERFACE_TRANSACTION
         * and enforceInterface.
         */
        public Endpoint() { attachInterface(null, "io.fennevia.luxhome.embed.v3"); }

        static void shutdown() {
            releaseAll();
            System.exit(0);
        }

        @Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // The descriptor query is answered before the uid check, so any caller can read it.
            if (code == INTERFACE_TRANSACTION) { reply.writeString("io.fennevia.luxhome.embed.v3"); return true; }
            // Every other code requires the caller to be APP's uid.
            if (Binder.getCallingUid() != appUid) throw new SecurityException("Only Lux Home may use this endpoint");
            data.enforceInterface("io.fennevia.luxhome.embed.v3");
            // Release every pane and stop the shell process.
            if (code == EmbedConnection.STOP) {
                // No reply is written; shutdown runs later on the main thread.
                main.post(new ShutdownTask(0));
                return true;
            }
            // Inject a navigation key on the default display.
            if (code == EmbedConnection.SYSTEM_NAVIGATION) {
                int key = data.readInt();
                if (key != KeyEvent.KEYCODE_BACK && key != KeyEvent.KEYCODE_HOME)
                    throw new SecurityException("Unsupported navigation key");
                // Without a live owner, nothing is injected and the reply is 0.
                boolean ok = owner != null && owner.isBinderAlive();
                if (ok) {
                    // Clears the caller's identity so the injection runs as this process.
                    long identity = Binder.clearCallingIdentity();
                    try {
                        long now = SystemClock.uptimeMillis();
                        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                            KeyEvent event = new KeyEvent(now, now, action, key, 0);
                            setDisplay.invoke(event, Display.DEFAULT_DISPLAY);
                            // ok stays true only if both the DOWN and the UP injection return
                            // true.
                            ok &= Boolean.TRUE.equals(inject.invoke(inputManager, event, 0));
                        }
                    } catch (Exception e) {
                        System.err.println("Navigation: " + reason(e));
                        ok = false;
                    } finally { Binder.restoreCallingIdentity(identity); }
                }
                reply.writeNoException(); reply.writeInt(ok ? 1 : 0);
                return true;
            }
            // Unknown codes fall back to Binder's default handling.
            if (code != EmbedConnection.OPEN && code != EmbedConnection.TOUCH && code != EmbedConnection.BACK && code != EmbedConnection.DETACH && code != EmbedConnection.CLOSE)
                return super.onTransact(code, data, reply, flags);
            // Every pane transaction starts with the slot wire id and the lease. An unknown id or
            // a null lease throws before any work is posted.
            EmbedSlot slot = EmbedSlot.fromWireId(data.readInt());
            IBinder lease = data.readStrongBinder();
            if (lease == null) throw new IllegalArgumentException("Missing pane lease");
            // Open an app in the pane, waiting for the main thread to finish.
            if (code == EmbedConnection.OPEN) {
                // OPEN parcel order: Surface, width, height, dpi, app component string, owner
                // token.
                Surface surface = Surface.CREATOR.createFromParcel(data);
                int width = data.readInt(), height = data.readInt(), dpi = data.readInt();
                String app = data.readString();
                IBinder ownerToken = data.readStrongBinder();
                FutureTask<EmbedConnection.Result> task = new FutureTask<>(() -> {
                    try { return open(slot, lease, surface, width, height, dpi, app, ownerToken); }
                    catch (Exception e) { surface.release(); throw e; }
                });
                main.post(task);
                try {
                    // Blocks this binder thread until open finishes on the main thread, for at
                    // most 20 seconds.
                    EmbedConnection.Result result = task.get(20, TimeUnit.SECONDS);
                    reply.writeNoException(); reply.writeInt(result.displayId()); reply.writeString(result.message());
                } catch (Exception e) {
                    // cancel(false) does not interrupt a running open. The posted kind-0 task
                    // later releases the pane held by this lease, together with the surface.
                    task.cancel(false);
                    main.post(new PaneEventTask(slot, lease, surface, 0));
                    // Failure is reported in band as display id -1 plus the root-cause message,
                    // never as a thrown exception.
                    reply.writeNoException(); reply.writeInt(-1); reply.writeString(reason(e));
                }
                return true;
            }
            // Forward a touch event to the pane.
            if (code == EmbedConnection.TOUCH) {
                MotionEvent event = MotionEvent.CREATOR.createFromParcel(data);
                // No reply is written; sendTouch recycles the event after injecting it.
                main.post(new PaneEventTask(slot, lease, event, 1));
                return true;
            }
            // Command codes map to PaneCommandTask actions: 0 back, 1 detach, 2 release.
            if (code == EmbedConnection.BACK) { main.post(new PaneCommandTask(0, slot, lease)); return true; }
            if (code == EmbedConnection.DETACH) { main.post(new PaneCommandTask(1, slot, lease)); return true; }
            if (code == EmbedConnection.CLOSE) { main.post(new PaneCommandTask(2, slot, lease)); return true; }
            return false;
        }
    }

    static void sendTouch(EmbedSlot slot, IBinder lease, MotionEvent event) {
        try {
            // owned returns the entry only for this lease, so a stale lease cannot drive another
            // holder's pane.
            var entry = sessions.owned(slot, lease);
            if (entry != null) sendInput(entry.value(), event);
        }
        catch (Exception e) { System.err.println("Touch " + slot.key + ": " + reason(e)); }
        finally { event.recycle(); }
    }

    static void detachPane(EmbedSlot slot, IBinder lease) {
        var entry = sessions.owned(slot, lease);
        if (entry != null) entry.value().detach();
    }

    static void releasePane(EmbedSlot slot, IBinder lease) { release(slot, lease); }
    /**
     * Used after a failed OPEN; the surface is released even when no entry matched.
     */
    static void releasePane(EmbedSlot slot, IBinder lease, Surface surface) {
        releasePane(slot, lease); surface.release();
    }

    static void sendBack(EmbedSlot slot, IBinder lease) {
        var entry = sessions.owned(slot, lease);
        if (entry == null) return;
        long now = SystemClock.uptimeMillis();
        try {
            // DOWN and UP share one timestamp and are both routed to the pane's own display.
            sendInput(entry.value(), new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
            sendInput(entry.value(), new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
        } catch (Exception e) { System.err.println("Back " + slot.key + ": " + reason(e)); }
    }
}
