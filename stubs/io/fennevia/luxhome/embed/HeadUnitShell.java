/*
 * Registers this binder as the embed endpoint through the provider's attach call, under a calling
 * uid set to 2000, and refuses the result unless the reply carries this app's uid. After that it
 * serves transactions one at a time. STOP and SYSTEM_NAVIGATION are handled before any slot is
 * read. Every other code first reads a slot id and a lease binder, and OPEN alone runs the checks
 * in open. Each accepted or refused request is appended to calls as a line of text. Pane state
 * lives in a PaneRegistry keyed by slot and lease, and it is dropped whenever a different owner
 * token opens a pane.
 */
package io.fennevia.luxhome.embed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.Surface;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

/**
 * Plain stand-in for the head unit's shell side of the ADB embed bridge: EmbedShell runs through
 * app_process as the shell (uid 2000) on a head unit and cannot run here. Like EmbedShell it is the
 * endpoint binder (descriptor io.fennevia.luxhome.embed.v3) handed to Lux Home through
 * BridgeProvider.call("attach") as uid 2000, and it answers the endpoint codes: OPEN gives the
 * pane a display id (reused for the same lease and app) when the component is an exported
 * launcher activity of an installed package, else -1 and the reason; touches, Back, detach,
 * close, stop and system navigation are acted on and kept in {@link #calls}. The panes' surfaces
 * come from {@link PaneSurfaceShadow}.
 */
public final class HeadUnitShell extends Binder {
    /** What the shell was asked and did, in order, e.g. "open map pkg/cls 640x480@160 display 1". */
    public final List<String> calls = new CopyOnWriteArrayList<>();
    private final Context context = RuntimeEnvironment.getApplication();
    private final PaneRegistry<Display> panes = new PaneRegistry<>();
    private IBinder owner;
    private int nextDisplay = 1;

    /** The VirtualDisplay EmbedShell starts the app on. */
    record Display(int id, String app) {}

    public HeadUnitShell() { attachInterface(null, EmbedConnection.DESCRIPTOR); }

    /** The README start: the bridge started over ADB, as EmbedShell.main does. */
    public static HeadUnitShell start() {
        HeadUnitShell shell = new HeadUnitShell();
        shell.attach();
        return shell;
    }

    /** EmbedShell.main's attach: the provider is called as the shell and must answer with Lux Home's uid. */
    public void attach() {
        Bundle extras = new Bundle();
        extras.putBinder("endpoint", this);
        int caller = Binder.getCallingUid();
        // Robolectric keeps the calling uid as one global setting, so it is switched to 2000 only
        // for the provider call and put back in the finally block, even when the attach is
        // refused.
        ShadowBinder.setCallingUid(2000);
        try {
            Bundle reply = context.getContentResolver().call(
                    Uri.parse("content://io.fennevia.luxhome.embed"), "attach", null, extras);
            if (reply == null || reply.getInt("app_uid", -1) != context.getApplicationInfo().uid)
                throw new SecurityException("Bridge receiver mismatch");
        } finally {
            ShadowBinder.setCallingUid(caller);
        }
    }

    @Override protected synchronized boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        if (code == INTERFACE_TRANSACTION) { reply.writeString(EmbedConnection.DESCRIPTOR); return true; }
        // EmbedShell also checks that the caller is Lux Home's uid: Robolectric's calling uid is one
        // global value (still 2000 when the provider stops an earlier endpoint), so that is left out.
        data.enforceInterface(EmbedConnection.DESCRIPTOR);
        if (code == EmbedConnection.STOP) {
            for (var pane : panes.drain()) calls.add("release display " + pane.value().id());
            owner = null;
            calls.add("stop");
            return true;
        }
        if (code == EmbedConnection.SYSTEM_NAVIGATION) {
            int key = data.readInt();
            if (key != 3 && key != 4) throw new SecurityException("Unsupported navigation key");
            boolean ok = owner != null && owner.isBinderAlive();
            calls.add("navigation " + key + " " + ok);
            reply.writeNoException();
            reply.writeInt(ok ? 1 : 0);
            return true;
        }
        EmbedSlot slot = EmbedSlot.fromWireId(data.readInt());
        IBinder lease = data.readStrongBinder();
        if (lease == null) throw new IllegalArgumentException("Missing pane lease");
        var pane = panes.owned(slot, lease);
        switch (code) {
            case EmbedConnection.OPEN -> {
                Surface surface = Surface.CREATOR.createFromParcel(data);
                int w = data.readInt(), h = data.readInt(), dpi = data.readInt();
                String app = data.readString();
                IBinder ownerToken = data.readStrongBinder();
                int display;
                String message;
                try {
                    display = open(slot, lease, w, h, dpi, app, ownerToken);
                    message = "Đang chạy trong ô";
                    calls.add("open " + slot.key + " " + app + " " + w + "x" + h + "@" + dpi + " display " + display);
                    System.out.println("Embedded " + slot.key + " " + app + " on display " + display
                            + " / " + w + "x" + h + " @" + dpi);
                } catch (RuntimeException e) {
                    surface.release();
                    display = -1;
                    message = e.getMessage();
                    calls.add("refuse " + slot.key + " " + app + ": " + message);
                }
                reply.writeNoException();
                reply.writeInt(display);
                reply.writeString(message);
            }
            case EmbedConnection.TOUCH -> {
                MotionEvent event = MotionEvent.CREATOR.createFromParcel(data);
                if (pane != null) calls.add(String.format(Locale.ROOT, "touch %s %d %.0f,%.0f",
                        slot.key, event.getActionMasked(), event.getX(), event.getY()));
                event.recycle();
            }
            case EmbedConnection.BACK -> { if (pane != null) calls.add("back " + slot.key); }
            case EmbedConnection.DETACH -> { if (pane != null) calls.add("detach " + slot.key); }
            case EmbedConnection.CLOSE -> { if (panes.remove(slot, lease) != null) calls.add("close " + slot.key); }
            default -> { return false; }
        }
        return true;
    }

    /** EmbedShell.open's rules; the display stands for the VirtualDisplay the app is started on. */
    private int open(EmbedSlot slot, IBinder lease, int w, int h, int dpi, String app, IBinder ownerToken) {
        if (w < 64 || h < 64 || w > 4096 || h > 4096 || dpi < 120 || dpi > 480 || ownerToken == null)
            throw new IllegalArgumentException("Invalid pane surface");
        ComponentName cn = ComponentName.unflattenFromString(app);
        if (cn == null || context.getPackageName().equals(cn.getPackageName()))
            throw new SecurityException("Select an external launcher app");
        boolean exported = false;
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(cn.getPackageName()), 0)) {
            exported |= info.activityInfo.exported
                    && cn.equals(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        }
        if (!exported) throw new SecurityException("Ứng dụng đã gỡ hoặc không có màn hình khởi chạy công khai");
        if (owner != ownerToken) {
            panes.drain();
            owner = ownerToken;
        }
        panes.checkPackage(slot, cn.getPackageName());
        var reserved = panes.get(slot);
        if (reserved != null && reserved.lease() == lease && app.equals(reserved.value().app()))
            return reserved.value().id();
        if (reserved != null) panes.remove(slot, reserved.lease());
        panes.put(slot, lease, cn.getPackageName(), new Display(nextDisplay, app));
        return nextDisplay++;
    }
}
