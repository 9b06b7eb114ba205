/*
 * Runs the next stage of several flows posted between threads. These are the update check (fetch
 * the manifest, record it and announce it, then open the installer after verification), binding a
 * remote toolkit binder and subscribing to its modules, importing and then applying a settings
 * backup, and small UI steps for the camera, app slots, climate learner, PiP settings and launcher
 * menu. Jobs chain by posting further TwoArgTask or ThreeArgTask instances. Job 0 posts job 1. The
 * install button (default) runs ThreeArgTask 0 on the worker, which posts job 2. The import (job
 * 6) posts ThreeArgTask 3, whose confirm option runs job 7. Shared update state lives on
 * UpdateManager, chiefly checking and statusText, which each update step sets before calling
 * notifyListeners.
 */
package app.home;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.widget.Toast;

import app.usb.HomeCommandHandler;
import io.fennevia.luxhome.HomeActivity;
import io.fennevia.luxhome.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs one of several jobs chosen by taskId. The types of owner and payload depend on taskId, and
 * a mismatch fails with ClassCastException when the job runs. Any id outside 0–12 runs the
 * update-install branch.
 */
public final class TwoArgTask
implements Runnable {
    public final int taskId;
    public final Object owner;
    public final Object payload;

    /**
     * Constructor order is owner, payload, taskId, and every chained call in this class passes the
     * id last.
     */
    public TwoArgTask(Object owner, Object payload, int taskId) {
        this.taskId = taskId;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.taskId) {
            case 0: {
                UpdateManager updateManager = (UpdateManager) this.owner;
                String url = (String) this.payload;
                Handler handler = updateManager.mainHandler;
                try {
                    // Fetching and parsing run on the caller's thread. Only the result is posted
                    // to the handler, and a bad manifest takes the same failure path as a network
                    // error.
                    String body = UpdateManager.fetchJson(url);
                    UpdateInfo releaseManifest = new UpdateInfo(body);
                    // On success, job 1 runs on the handler with the parsed manifest. Every
                    // failure posts UpdateTimerTask 3 instead.
                    handler.post(new TwoArgTask(updateManager, releaseManifest, 1));
                } catch (Exception exception) {
                    handler.post(new UpdateTimerTask(updateManager, 3));
                }
                return;
            }
            case 1: {
                UpdateManager updateManager = (UpdateManager) this.owner;
                UpdateInfo releaseManifest = (UpdateInfo) this.payload;
                // checking is cleared first, so a failure later in this step still lets a new
                // check start.
                updateManager.checking = false;
                updateManager.manifest = releaseManifest;
                SharedPreferences prefs = updateManager.prefs;
                SharedPreferences.Editor editor = prefs.edit();
                long versionCode = releaseManifest.versionCode;
                String versionName = releaseManifest.versionName;
                // The manifest and check time are saved before the status is chosen, so they are
                // kept even if building the status fails.
                editor.putString("manifest", releaseManifest.rawJson).putLong("last_check", System.currentTimeMillis()).apply();
                String status;
                // Three status texts are possible. A compatible manifest gets one with its version
                // name. An incompatible one with versionCode at most 51 gets a fixed text, and any
                // higher incompatible one gets a text that carries minSdk.
                if (releaseManifest.isCompatible()) {
                    status = "C\u00f3 phi\u00ean b\u1ea3n " + versionName;
                } else if (versionCode <= 51L) {
                    status = "B\u1ea1n \u0111ang d\u00f9ng phi\u00ean b\u1ea3n m\u1edbi nh\u1ea5t";
                } else {
                    status = "Phi\u00ean b\u1ea3n m\u1edbi c\u1ea7n Android " + releaseManifest.minSdk + " tr\u1edf l\u00ean";
                }
                updateManager.statusText = status;
                // Announce each new version only once
                if (releaseManifest.isCompatible() && prefs.getLong("notified", -1L) != versionCode) {
                    // The version is recorded before the toast and notification are shown, so if
                    // showing them fails the announcement is not retried.
                    prefs.edit().putLong("notified", versionCode).apply();
                    Context context = updateManager.context;
                    Toast.makeText(context, "Lux Home " + versionName + " \u0111\u00e3 c\u00f3 \u00b7 Xem trong C\u00e0i \u0111\u1eb7t \u2192 C\u1eadp nh\u1eadt", Toast.LENGTH_LONG).show();
                    try {
                        // Any runtime failure while building or posting the notification is
                        // swallowed. The toast has already been shown by then.
                        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
                        if (notificationManager != null) {
                            // Importance 2 is IMPORTANCE_LOW. Re-creating an existing channel does
                            // not change settings the user has already altered.
                            notificationManager.createNotificationChannel(new NotificationChannel("lux_updates", "C\u1eadp nh\u1eadt Lux Home", NotificationManager.IMPORTANCE_LOW));
                            if (notificationManager.areNotificationsEnabled()) {
                                // The intent flags are FLAG_ACTIVITY_CLEAR_TOP |
                                // FLAG_ACTIVITY_SINGLE_TOP. The PendingIntent flags are
                                // FLAG_IMMUTABLE | FLAG_UPDATE_CURRENT. Request code 501 matches
                                // the notification id, so a newer version replaces the earlier
                                // notification.
                                PendingIntent pendingIntent = PendingIntent.getActivity(context, 501,
                                        new Intent(context, HomeActivity.class).putExtra("show_update", true)
                                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP),
                                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                                notificationManager.notify(501, new Notification.Builder(context, "lux_updates")
                                        .setSmallIcon(R.drawable.mdi_sync)
                                        .setContentTitle("Lux Home " + versionName)
                                        .setContentText("C\u00f3 phi\u00ean b\u1ea3n m\u1edbi \u00b7 Ch\u1ea1m \u0111\u1ec3 xem v\u00e0 t\u1ea3i APK")
                                        .setContentIntent(pendingIntent)
                                        .setAutoCancel(true)
                                        .build());
                            }
                        }
                    } catch (RuntimeException runtimeException) {
                    }
                }
                // Listeners run once the manifest and statusText are set, whether or not a
                // notification was posted.
                updateManager.notifyListeners();
                return;
            }
            case 2: {
                UpdateManager updateManager = (UpdateManager) this.owner;
                Activity activity = (Activity) this.payload;
                // Verification has finished, so checking is cleared and the verified status is
                // published before the focus check decides whether to go further.
                updateManager.checking = false;
                updateManager.statusText = "APK \u0111\u00e3 x\u00e1c minh";
                updateManager.notifyListeners();
                // The installer is started only from a live activity whose window, or one of its
                // dialogs (such as the update screen), has focus. Otherwise the verified status
                // set above is all the user sees.
                if (!activity.isDestroyed() && !activity.isFinishing() && (activity.hasWindowFocus()
                        || activity instanceof HomeActivity home && home.openDialogs.stream()
                                .anyMatch(dialog -> dialog.getWindow().getDecorView().hasWindowFocus()))) {
                    try {
                        Context context = updateManager.context;
                        // The URI names the verified file under the app's own update provider
                        // authority, the package name plus .updates. The read-grant flag together
                        // with the ClipData lets the installer read that file.
                        Uri uri = Uri.parse("content://" + context.getPackageName() + ".updates/verified.apk");
                        Intent intent = new Intent("android.intent.action.VIEW")
                                .setDataAndType(uri, "application/vnd.android.package-archive")
                                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setClipData(ClipData.newRawUri("Lux Home update", uri));
                        activity.startActivity(intent);
                    } catch (RuntimeException runtimeException) {
                        // If no activity can take the install intent, the status is replaced with
                        // a failure text and listeners are told again.
                        updateManager.statusText = "Kh\u00f4ng m\u1edf \u0111\u01b0\u1ee3c tr\u00ecnh c\u00e0i APK c\u1ee7a Android";
                        updateManager.notifyListeners();
                    }
                }
                return;
            }
            case 3: {
                FytServiceConnection session = (FytServiceConnection) this.owner;
                IBinder toolkit = (IBinder) this.payload;
                // Subscribe to the CAN modules exposed by the SYU toolkit binder
                try {
                    // Each check of owner.connection against this session stops the work once the
                    // owner has moved on to another connection. A stale binder callback therefore
                    // cannot change state or add subscriptions.
                    if (session.owner.connection != session) {
                        return;
                    }
                    if (!"com.syu.ipc.IRemoteToolkit".equals(toolkit.getInterfaceDescriptor())) {
                        // This goes to the outer catch like every other failure, so the status
                        // becomes "SecurityException: Toolkit descriptor" and the reader is marked
                        // disconnected.
                        throw new SecurityException("Toolkit descriptor");
                    }
                    session.owner.state.setConnected(true);
                    // Module 7 is requested before module 0, and each module uses its own list of
                    // codes below.
                    int[] moduleIds = new int[]{7, 0};
                    for (int index = 0; index < 2; index++) {
                        int moduleId = moduleIds[index];
                        if (session.owner.connection != session) {
                            return;
                        }
                        Parcel data = Parcel.obtain();
                        Parcel reply = Parcel.obtain();
                        IBinder module;
                        try {
                            data.writeInterfaceToken("com.syu.ipc.IRemoteToolkit");
                            data.writeInt(moduleId);
                            // A false return from transact becomes a RemoteException so that it
                            // reaches the outer catch.
                            if (!toolkit.transact(1, data, reply, 0)) {
                                throw new RemoteException("No module");
                            }
                            // readException rethrows any exception the remote side wrote into the
                            // reply before the binder is read.
                            reply.readException();
                            module = reply.readStrongBinder();
                        } finally {
                            // The parcels are recycled even when transact or readException throws.
                            // The module binder has already been read out by then.
                            data.recycle();
                            reply.recycle();
                        }
                        // A null module, or one with another descriptor, aborts the whole setup,
                        // including any module not yet requested.
                        if (module == null || !"com.syu.ipc.IRemoteModule".equals(module.getInterfaceDescriptor())) {
                            throw new RemoteException("No compatible module");
                        }
                        // One callback stub per module, tagged with the module id, is shared by
                        // all of that module's codes.
                        ModuleCallbackStub callback = new ModuleCallbackStub(session, moduleId);
                        // Module 7 gets four codes and module 0 gets two, so a full run records
                        // six subscriptions.
                        int[] codes = moduleId == 7 ? new int[]{1000, 105, 106, 101} : new int[]{50, 134};
                        for (int code : codes) {
                            if (session.owner.connection != session) {
                                return;
                            }
                            Parcel request = Parcel.obtain();
                            try {
                                request.writeInterfaceToken("com.syu.ipc.IRemoteModule");
                                request.writeStrongBinder(callback);
                                request.writeInt(code);
                                request.writeInt(1);
                                // The flag 1 is FLAG_ONEWAY, so no reply parcel is passed and
                                // nothing is read back. A false return is the only failure seen
                                // here, and it aborts every remaining subscription.
                                if (!module.transact(3, request, null, IBinder.FLAG_ONEWAY)) {
                                    throw new RemoteException("Subscription rejected");
                                }
                                // A subscription is recorded only after its transact call
                                // succeeds. If a later code fails, the earlier subscriptions stay
                                // in the list.
                                session.subscriptions.add(new ModuleSubscription(module, callback, code));
                            } finally {
                                request.recycle();
                            }
                        }
                    }
                    // The status is written only while this session is still current, matching the
                    // guards above.
                    if (session.owner.connection == session) {
                        session.owner.statusText = "\u0110\u1ecdc CAN km/h \u00b7 mapping \u0111ang th\u1eed";
                    }
                } catch (Exception exception) {
                    // A failure in a session that is no longer current leaves the owner's state
                    // and status untouched.
                    if (session.owner.connection == session) {
                        session.owner.state.setConnected(false);
                        session.owner.statusText = exception.getClass().getSimpleName() + ": " + exception.getMessage();
                    }
                }
                return;
            }
            case 4: {
                HomeCommandHandler handler = (HomeCommandHandler) this.owner;
                String angle = (String) this.payload;
                // handler.target must be the HomeActivity. Picking an angle switches the camera to
                // manual before the dashboard is refreshed.
                HomeActivity homeActivity = (HomeActivity) handler.target;
                homeActivity.cameraAngle = angle;
                homeActivity.manualCamera = true;
                homeActivity.refreshDashboard();
                return;
            }
            case 5: {
                HomeActivity homeActivity = (HomeActivity) this.owner;
                String slot = (String) this.payload;
                // Only forwards the slot name to the activity's app picker.
                homeActivity.pickAppForSlot(slot);
                return;
            }
            case 6: {
                HomeActivity homeActivity = (HomeActivity) this.owner;
                Uri uri = (Uri) this.payload;
                // Reading, filtering and checking run on the thread that executes this task. Only
                // the preview dialog or the failure step is sent to the UI thread.
                try (InputStream inputStream = homeActivity.getContentResolver().openInputStream(uri);
                     ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
                    // openInputStream can return null, and that is treated as an I/O failure.
                    if (inputStream == null) {
                        throw new IOException();
                    }
                    byte[] buffer = new byte[4096];
                    int read;
                    while ((read = inputStream.read(buffer)) != -1) {
                        // The size is checked before writing, so the buffer never exceeds 262144
                        // bytes (256 KiB). For example, with 260000 bytes stored, a 4096-byte read
                        // gives 264096 and aborts the import.
                        if (outputStream.size() + read > 262144) {
                            throw new IllegalArgumentException("File v\u01b0\u1ee3t qu\u00e1 256 KB");
                        }
                        outputStream.write(buffer, 0, read);
                    }
                    // The whole file is decoded as UTF-8 before parsing. Parse errors end in the
                    // catch below.
                    SettingsBundle settingsBundle = SettingsCodec.parseBundle(outputStream.toString("UTF-8"));
                    Map<String, String> widgets = settingsBundle.widgets;
                    ArrayList<String> skippedPackages = new ArrayList<>();
                    // A mutable copy is filtered so that the parsed bundle's own map is left
                    // untouched.
                    LinkedHashMap<String, Object> settings = new LinkedHashMap<>(settingsBundle.settings);
                    // Drop slot components whose apps are not installed
                    for (String slot : List.of("map", "right", "camera", "music")) {
                        String key = slot + "_component";
                        Object value = settings.get(key);
                        if (value instanceof String) {
                            String component = (String) value;
                            // The skipped name is everything before the first slash. For example,
                            // com.example.maps/.Main records com.example.maps.
                            if (!component.isEmpty() && !homeActivity.isLaunchableComponent(component)) {
                                skippedPackages.add(component.substring(0, component.indexOf('/')));
                                settings.remove(key);
                            }
                        }
                    }
                    // For the two app lists, uninstalled entries are dropped and the rest are
                    // rejoined in their original order. A list with no installed apps is stored as
                    // the join of an empty list.
                    for (String key : List.of("quick_launch_apps", "mini_desktop_apps")) {
                        Object value = settings.get(key);
                        if (value instanceof String) {
                            ArrayList<String> launchable = new ArrayList<>();
                            for (String component : AppUtils.parseComponentList((String) value)) {
                                if (homeActivity.isLaunchableComponent(component)) {
                                    launchable.add(component);
                                } else {
                                    skippedPackages.add(component.substring(0, component.indexOf('/')));
                                }
                            }
                            settings.put(key, AppUtils.joinComponents(launchable));
                        }
                    }
                    // These casts expect String. A non-String value for any of these four keys in
                    // the file fails here and is reported as an import error.
                    String mapComponent = (String) settings.getOrDefault("map_component", homeActivity.prefs.getString("map_component", ""));
                    String rightComponent = (String) settings.getOrDefault("right_component", homeActivity.prefs.getString("right_component", ""));
                    String mapMode = (String) settings.getOrDefault("map_mode", homeActivity.prefs.getString("map_mode", "embedded"));
                    String rightContent = (String) settings.getOrDefault("right_content", homeActivity.prefs.getString("right_content", "camera"));
                    // Each side falls back to the current pref when the file omits it. A file that
                    // sets only right_component can therefore still clash with the installed map
                    // app.
                    if (!mapComponent.isEmpty() && !rightComponent.isEmpty() && mapMode.equals("embedded") && rightContent.equals("application")
                            && ComponentName.unflattenFromString(mapComponent).getPackageName().equals(ComponentName.unflattenFromString(rightComponent).getPackageName())) {
                        throw new IllegalArgumentException("Hai \u00f4 \u0111ang ch\u1ecdn c\u00f9ng m\u1ed9t \u1ee9ng d\u1ee5ng");
                    }
                    // Map.copyOf makes the bundle's settings unmodifiable. The count shown below
                    // is taken after the uninstalled components were removed.
                    SettingsBundle restored = new SettingsBundle(Map.copyOf(settings), widgets);
                    String message = new StringBuilder()
                            .append("S\u1ebd kh\u00f4i ph\u1ee5c ")
                            .append(settings.size())
                            .append(" m\u1ee5c c\u00e1 nh\u00e2n ho\u00e1.\n\nB\u1ed1 c\u1ee5c PiP \u00b7 C\u1ee1 n\u1ed9i dung \u00b7 \u1ee8ng d\u1ee5ng v\u00e0 th\u1ee9 t\u1ef1 icon \u00b7 N\u00fat \u0111i\u1ec1u ho\u00e0 \u00b7 Giao di\u1ec7n \u00b7 M\u00e0u xe \u00b7 \u0110\u1ed3ng h\u1ed3.\n\nM\u1eabu widget \u0111\u00e3 ch\u1ecdn: ")
                            .append(widgets.values().stream().filter(new PresenceFilter(0)).count())
                            .append(". Android s\u1ebd x\u00e1c nh\u1eadn g\u1eafn l\u1ea1i n\u1ebfu c\u1ea7n.")
                            .append(!skippedPackages.isEmpty() ? "\n\n\u1ee8ng d\u1ee5ng ch\u01b0a c\u00e0i, s\u1ebd b\u1ecf qua: " + String.join(", ", new LinkedHashSet<>(skippedPackages)) : "")
                            .toString();
                    // ThreeArgTask 3 shows the preview dialog on the UI thread. Nothing is written
                    // to prefs unless its confirm option runs job 7.
                    homeActivity.runOnUiThread(new ThreeArgTask(homeActivity, message, restored, 3));
                } catch (IOException | JSONException | RuntimeException exception) {
                    // Any read, size, parse or clash failure is reported through
                    // ActivityActionTask 12.
                    homeActivity.runOnUiThread(new ActivityActionTask(homeActivity, 12));
                }
                return;
            }
            case 7: {
                HomeActivity homeActivity = (HomeActivity) this.owner;
                SettingsBundle settingsBundle = (SettingsBundle) this.payload;
                LayoutPanel layoutPanel = homeActivity.dashboardView.layout;
                // An open layout edit is closed with applyLayout(false) before the prefs are
                // overwritten.
                if (layoutPanel != null && layoutPanel.editing) {
                    layoutPanel.applyLayout(false);
                }
                // The settings dialog and PiP menu are closed before any pref is overwritten.
                Dialog settingsDialog = homeActivity.mainSettings;
                if (settingsDialog != null) {
                    settingsDialog.dismiss();
                }
                Dialog pipMenu = homeActivity.pipMenu;
                if (pipMenu != null) {
                    pipMenu.dismiss();
                }
                SharedPreferences.Editor editor = homeActivity.prefs.edit();
                Map<String, Object> settings = settingsBundle.settings;
                Map<String, String> widgets = settingsBundle.widgets;
                // Keys in the bundle overwrite the matching prefs. Prefs whose keys are not in the
                // bundle keep their values.
                for (Map.Entry<String, Object> entry : settings.entrySet()) {
                    Object value = entry.getValue();
                    if (value instanceof Integer) {
                        editor.putInt(entry.getKey(), (Integer) value);
                        continue;
                    }
                    // Restored values must be Integer or String. Any other type fails this cast.
                    editor.putString(entry.getKey(), (String) entry.getValue());
                }
                // Refresh the cached labels of the slot apps
                for (String slot : List.of("map", "right", "camera", "music")) {
                    Object value = settings.get(slot + "_component");
                    if (value instanceof String) {
                        String component = (String) value;
                        // An empty component removes the cached label for that slot.
                        if (component.isEmpty()) {
                            editor.remove(slot + "_label");
                            continue;
                        }
                        try {
                            // If the app is not installed, the previous cached label is left as
                            // is.
                            editor.putString(slot + "_label", homeActivity.getPackageManager()
                                    .getActivityInfo(ComponentName.unflattenFromString(component), 0)
                                    .loadLabel(homeActivity.getPackageManager()).toString());
                        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
                        }
                    }
                }
                Object cameraValue = settings.get("camera_component");
                if (cameraValue instanceof String) {
                    String cameraComponent = (String) cameraValue;
                    // The previous camera component is read from prefs before editor.apply()
                    // further down, so this compares against the stored value rather than the
                    // restored one. The camera mode is recomputed only when the camera app
                    // changes.
                    if (!cameraComponent.equals(homeActivity.prefs.getString("camera_component", ""))) {
                        editor.putString("camera_mode", CameraOverlayView.isFourCameraActive(homeActivity, ComponentName.unflattenFromString(cameraComponent)) ? "fyt" : "embedded");
                    }
                }
                // apply writes to disk later, but the in-memory prefs hold the edits at once, so
                // initLayout below reads the restored values.
                editor.apply();
                homeActivity.desktopAppOpen = false;
                // The layout is rebuilt before the widget slots are queued, so the queued slots
                // refer to the new layout.
                homeActivity.initLayout();
                // The widgets map replaces slotComponents, and every slot key is queued for
                // rebinding. ActivityActionTask 3 is posted to the dashboard view, so it runs on a
                // later pass of that view's queue.
                homeActivity.slotComponents = widgets;
                homeActivity.pendingWidgetSlots.clear();
                homeActivity.pendingWidgetSlots.addAll(widgets.keySet());
                homeActivity.dashboardView.post(new ActivityActionTask(homeActivity, 3));
                // The toast is shown right after the restore is queued, before the posted widget
                // step has run.
                homeActivity.showToast("\u0110\u00e3 kh\u00f4i ph\u1ee5c c\u1ea5u h\u00ecnh");
                return;
            }
            case 8: {
                HomeActivity homeActivity = (HomeActivity) this.owner;
                StatusUpdater statusUpdater = (StatusUpdater) this.payload;
                // This only removes pending posts of the updater from the main handler. A run
                // already in progress is not interrupted.
                homeActivity.mainHandler.removeCallbacks(statusUpdater);
                return;
            }
            case 9: {
                HvacLearner hvacLearner = (HvacLearner) this.owner;
                JSONObject snapshot = (JSONObject) this.payload;
                // A snapshot arriving after the learner has closed is discarded.
                if (!hvacLearner.closed) {
                    // The stored snapshot replaces the previous one instead of being merged into
                    // it.
                    hvacLearner.previousSnapshot = snapshot;
                }
                return;
            }
            case 10: {
                PipSettingsPanel pipSettingsPanel = (PipSettingsPanel) this.owner;
                HomeMenuAction action = (HomeMenuAction) this.payload;
                // Settings are saved before the panel closes and before the action runs, so the
                // action sees the saved values.
                pipSettingsPanel.save();
                pipSettingsPanel.dismiss();
                action.run();
                return;
            }
            case 11: {
                LauncherMenuPanel launcherMenuPanel = (LauncherMenuPanel) this.owner;
                ArrayList shortcuts = (ArrayList) this.payload;
                // The item list keeps its size. With 6 items and 4 shortcuts, positions 4 and 5
                // become null, and shortcuts past the last item are dropped.
                for (int n = 0; n < launcherMenuPanel.items.size(); n++) {
                    // Each shortcut is cast to ShortcutItem here, so a list holding anything else
                    // fails before refreshGrid runs.
                    launcherMenuPanel.items.set(n, n < shortcuts.size() ? (ShortcutItem) shortcuts.get(n) : null);
                }
                launcherMenuPanel.refreshGrid();
                return;
            }
            case 12: {
                LauncherMenuPanel launcherMenuPanel = (LauncherMenuPanel) this.owner;
                Consumer consumer = (Consumer) this.payload;
                ArrayList<ShortcutItem> selected = new ArrayList<>();
                // Empty positions are skipped, so the consumer gets the filled items in order
                // without gaps.
                for (int n = 0; n < launcherMenuPanel.items.size(); n++) {
                    ShortcutItem item = launcherMenuPanel.items.get(n);
                    if (item != null) {
                        selected.add(item);
                    }
                }
                // The list passed on is unmodifiable. The panel is dismissed only after the
                // consumer returns.
                consumer.accept(List.copyOf(selected));
                launcherMenuPanel.dismiss();
                return;
            }
            default: {
                UpdateDialog updateDialog = (UpdateDialog) this.owner;
                Activity activity = (Activity) this.payload;
                // updateDialog.updater is cast to UpdateManager, whose checking flag guards this
                // branch.
                UpdateManager updateManager = (UpdateManager) updateDialog.updater;
                Context context = updateManager.context;
                // Repeated taps while a check is running do nothing. Setting checking to true
                // below is what blocks them.
                if (!updateManager.checking && updateManager.isReadyToInstall()) {
                    // If installs from this app are not yet allowed, the user is sent to the
                    // system setting instead of starting the check. The toast covers devices with
                    // no such settings screen.
                    if (!context.getPackageManager().canRequestPackageInstalls()) {
                        try {
                            Uri uri = Uri.parse("package:" + context.getPackageName());
                            activity.startActivity(new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", uri));
                        } catch (RuntimeException runtimeException) {
                            Toast.makeText(context, "M\u1edf c\u00e0i \u0111\u1eb7t Android \u0111\u1ec3 cho ph\u00e9p c\u00e0i t\u1eeb Lux Home", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // checking is set and listeners are notified before the worker starts, so
                        // the re-check status shows while ThreeArgTask 0 verifies the file. That
                        // task then posts job 2 on success or UpdateTimerTask 0 on failure.
                        updateManager.checking = true;
                        updateManager.statusText = "\u0110ang ki\u1ec3m tra l\u1ea1i APK\u2026";
                        updateManager.notifyListeners();
                        // Verification uses the manifest that job 1 stored on the manager.
                        updateManager.worker.execute(new ThreeArgTask(updateManager, updateManager.manifest, activity, 0));
                    }
                }
                return;
            }
        }
    }
}
