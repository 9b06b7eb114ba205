/*
 * Answers ADB diagnostic queries and accepts the embed endpoint through call(), and only for
 * callers whose uid is shell or root, which is checked before anything else. Three methods
 * ("speed_status", "hvac_status", "performance_status") each copy state from a singleton or from
 * the "lux_home" preferences into a new Bundle. "attach" passes the binder found under "endpoint"
 * in extras to EmbedConnection.attach and replies with this app's uid. The cursor and row
 * operations all throw, so call() is the only way to use this provider.
 */
package io.fennevia.luxhome.embed;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import app.home.FramePerformanceMonitor;
import app.home.FytConnectionManager;
import app.home.HvacUsbManager;
import app.home.RightContent;

/** Shell-only bridge for endpoint exchange and diagnostic status queries. */
public final class BridgeProvider extends ContentProvider {
    /**
     * No setup happens here; every call looks up the singletons it needs at that time.
     */
    @Override public boolean onCreate() { return true; }
    /**
     * Picks the branch by exact method string; an unknown method, or "attach" with null extras,
     * ends in IllegalArgumentException.
     */
    @Override public Bundle call(String method, String arg, Bundle extras) {
        // The calling uid is only meaningful inside the incoming binder call, so it is read before
        // any other work.
        int uid = android.os.Binder.getCallingUid();
        // 2000 = shell, 0 = root
        if (uid != android.os.Process.SHELL_UID && uid != android.os.Process.ROOT_UID) {
            throw new SecurityException("Only an explicit ADB shell can attach the bridge");
        }
        // Diagnostic entry points for ADB.
        if ("speed_status".equals(method)) {
            var fyt = FytConnectionManager.getInstance(getContext());
            // The snapshot is taken once so all speed fields come from the same read, but "status"
            // is read from the manager itself and not from the snapshot.
            var status = fyt.snapshot();
            Bundle out = new Bundle();
            out.putString("status", fyt.statusText);
            out.putInt("kph", status.kph);
            out.putString("source", status.source);
            out.putBoolean("sample_available", status.sampleAvailable);
            // String.valueOf stores each value as text whatever its type, and a null object
            // becomes the text "null".
            out.putString("profile", String.valueOf(status.profile));
            out.putString("acc", String.valueOf(status.acc));
            out.putString("raw_can_105", String.valueOf(status.rawCan105));
            out.putLong("age_ms", status.ageMs);
            // Fixed descriptive text returned as-is; nothing in it is computed.
            out.putString("mapping", "CAN7:105 /100 km/h;106 RPM;101 /100 V; candidate mapping pending physical comparison");
            out.putString("rpm", String.valueOf(status.rpm));
            out.putString("battery_v", String.valueOf(status.batteryV));
            out.putString("raw_can_106", String.valueOf(status.rawCan106));
            out.putString("raw_can_101", String.valueOf(status.rawCan101));
            out.putString("reversing", String.valueOf(status.reversing));
            out.putString("main_134", String.valueOf(status.main134));
            out.putString("reverse_mapping", "Main0:134 & 0x20000 from OEM camera APK; live head comparison pending");
            return out;
        }
        if ("hvac_status".equals(method)) {
            var hvac = HvacUsbManager.getInstance(getContext());
            // Holds the manager's own monitor while reading, so a writer that synchronizes on the
            // same object cannot change fields partway through this reply.
            synchronized (hvac) {
                Bundle out = new Bundle();
                // "connected" only reflects whether a stream object is present.
                out.putBoolean("connected", hvac.stream != null);
                out.putBoolean("pending", hvac.awaitingAck);
                out.putString("status", hvac.statusText);
                // An empty string means no status frame has been parsed yet.
                out.putString("raw", hvac.lastStatus == null ? "" : hvac.lastStatus.raw);
                // -1 means no frame has arrived yet. Otherwise this is milliseconds since the last
                // frame, which assumes lastStatusTime is an elapsedRealtime value.
                out.putLong("rx_age_ms", hvac.lastStatusTime == 0 ? -1
                        : android.os.SystemClock.elapsedRealtime() - hvac.lastStatusTime);
                out.putLong("tx_count", hvac.txCount);
                out.putLong("ack_count", hvac.ackCount);
                // Log entries are joined with newlines into one string for the shell output.
                out.putString("history", String.join("\n", hvac.log));
                out.putString("serial_samples", hvac.recentLines.toString());
                return out;
            }
        }
        if ("performance_status".equals(method)) {
            var context = getContext();
            var monitor = FramePerformanceMonitor.instance;
            // With no monitor instance the reply starts empty but still gets all the preference
            // values below.
            var snapshot = monitor == null
                    ? new Bundle()
                    : monitor.snapshot();
            var prefs = context.getSharedPreferences("lux_home", Context.MODE_PRIVATE);
            // A missing preference passes null, and RightContent.fromValue decides the label for it.
            snapshot.putString("right_content", RightContent.fromValue(
                    prefs.getString("right_content", null)).label);
            // Each missing key is returned as an empty string, not left out.
            for (String key : new String[] {"map_component", "camera_component", "right_component",
                    "desktop_component", "mini_desktop_apps", "camera_mode"}) {
                snapshot.putString(key, prefs.getString(key, ""));
            }
            snapshot.putBoolean("performance_compact", prefs.getBoolean("performance_compact", false));
            // Defaults differ: compact mode is off and auto trim is on when never set.
            snapshot.putBoolean("memory_auto_trim", prefs.getBoolean("memory_auto_trim", true));
            return snapshot;
        }
        // "attach" is checked last, so every earlier method name wins before this test.
        if (!"attach".equals(method) || extras == null) throw new IllegalArgumentException("Unknown bridge operation");
        // A null or wrong binder makes attach throw SecurityException; RemoteException is wrapped
        // because call() cannot declare checked exceptions.
        try { EmbedConnection.attach(extras.getBinder("endpoint")); }
        catch (android.os.RemoteException e) { throw new IllegalStateException(e); }
        Bundle response = new Bundle();
        // The caller receives this app's uid in reply.
        response.putInt("app_uid", getContext().getApplicationInfo().uid);
        return response;
    }
    /**
     * Row access is not supported; callers must use call().
     */
    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) { throw new UnsupportedOperationException(); }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { throw new UnsupportedOperationException(); }
    @Override public int delete(Uri uri, String selection, String[] selectionArgs) { throw new UnsupportedOperationException(); }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { throw new UnsupportedOperationException(); }
}
