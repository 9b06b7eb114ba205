/*
 * Runs one of many launcher actions on a HomeActivity, chosen by an integer code fixed at
 * construction, so a single Runnable type can be posted to executors, handlers or the UI thread.
 * Many codes just forward to an activity method or clear a dialog field. Others build app lists on
 * the calling thread and hand them to a MenuRefreshTask posted with runOnUiThread. Code 8 queues
 * code 4 on the activity's background executor, and codes 18 and 19 open document pickers whose
 * results return under request codes 110 and 111.
 */
package app.home;

import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;

import io.fennevia.luxhome.HomeActivity;
import io.fennevia.luxhome.HvacSerialService;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the target activity and an action code; calling run again repeats the same action.
 */
public final class ActivityActionTask implements Runnable {

    /**
     * Values 0 to 28 have explicit cases; every other value, negatives included, falls to the
     * default branch that chooses a map widget.
     */
    public final int action;
    public final HomeActivity activity;

    public ActivityActionTask(HomeActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch(action) {
            case 0 -> {
                DashboardView view = activity.dashboardView;
                // Nothing is sampled until the dashboard view exists.
                if (view != null) {
                    // The camera flag is read before sampling because applyReadings may change
                    // it, and only a change triggers a full dashboard refresh.
                    boolean wasCamera = activity.cameraFullscreen;
                    // The timestamp passed to read comes from elapsedRealtime, which counts from
                    // boot and does not move when the wall clock is changed.
                    activity.applyReadings(activity.vehicleDataSource.read(SystemClock.elapsedRealtime()));
                    if (wasCamera != activity.cameraFullscreen)
                        activity.refreshDashboard();
                }
            }
            // Codes 1 and 2 differ only in the boolean handed to sendSystemNavigation.
            case 1 -> activity.sendSystemNavigation(false);
            case 2 -> activity.sendSystemNavigation(true);
            case 3 -> HomeActivity.processPendingWidgets(activity);
            case 4 -> {
                // cameras holds the default desktop apps that can still be launched; it is the
                // fallback for mini and also the second list handed to the menu task.
                ArrayList<ShortcutItem> cameras = activity.filterLaunchable(activity.defaultDesktopApps());
                String miniStored = activity.prefs.getString("mini_desktop_apps", null);
                // Without a stored selection the defaults are used
                ArrayList<ShortcutItem> mini = miniStored == null ? cameras : activity.filterLaunchable(AppUtils.parseComponentList(miniStored));
                // Menu mode 0; the lists are built here, but the menu is updated only on the UI
                // thread.
                activity.runOnUiThread(new MenuRefreshTask(activity, mini, cameras, 0));
            }
            case 5 -> activity.showHelpDialog();
            case 6 -> activity.pickAppForSlot("map");
            case 7 -> activity.pickAppForSlot("camera");
            // Instead of running code 4 inline, a fresh code-4 task is queued so the list building
            // happens on the background executor.
            case 8 -> activity.backgroundExecutor.execute(new ActivityActionTask(activity, 4));
            case 9 -> activity.updateCameraCover();
            case 10 -> activity.showToast("Đã lưu file cấu hình Lux Home");
            case 11 -> activity.showToast("Không ghi được file tại nơi đã chọn");
            case 12 -> activity.showToast("File cấu hình không hợp lệ hoặc không đọc được");
            case 13 -> {
                // Each call pairs a slot name with preferred package names; the two results are
                // then shown by menu mode 1.
                ArrayList<ShortcutItem> maps = activity.collectAppChoices("map", new String[]{"com.google.android.apps.maps", "vn.vietmap.live"});
                ArrayList<ShortcutItem> right = activity.collectAppChoices("right",
                        new String[]{"com.google.android.youtube", "com.android.chrome", "com.zing.mp3", "vn.vietmap.live"});
                activity.runOnUiThread(new MenuRefreshTask(activity, maps, right, 1));
            }
            // Only the field is cleared here; the dialog itself is not dismissed by this action.
            case 14 -> activity.mainSettings = null;
            case 15 -> activity.widgetPicker = null;
            case 16 -> {
                // Only permissions not yet granted are collected; both location permissions are
                // added together whenever fine location is missing.
                ArrayList<String> needed = new ArrayList<String>();
                if (activity.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                    needed.add("android.permission.ACCESS_COARSE_LOCATION");
                    needed.add("android.permission.ACCESS_FINE_LOCATION");
                }
                if (activity.checkSelfPermission("android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED)
                    needed.add("android.permission.READ_PHONE_STATE");
                // BLUETOOTH_CONNECT exists from API 31 and POST_NOTIFICATIONS from API 33, so
                // older releases skip those checks.
                if (Build.VERSION.SDK_INT >= 31 && activity.checkSelfPermission("android.permission.BLUETOOTH_CONNECT") != PackageManager.PERMISSION_GRANTED)
                    needed.add("android.permission.BLUETOOTH_CONNECT");
                if (Build.VERSION.SDK_INT >= 33 && activity.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED)
                    needed.add("android.permission.POST_NOTIFICATIONS");
                // Every permission ever requested is remembered, which lets a refusal without
                // rationale be told apart from a permission never asked.
                Set<String> askedBefore = activity.prefs.getStringSet("device_permissions_asked", Collections.emptySet());
                boolean permanentlyDenied = false;
                for (String permission : needed) {
                    // A permission counts as permanently denied when it is still missing, was
                    // asked before, and the system would show no rationale. For example,
                    // READ_PHONE_STATE refused earlier with don't-ask-again sets the flag.
                    if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED && askedBefore.contains(permission) && !activity.shouldShowRequestPermissionRationale(permission))
                        permanentlyDenied = true;
                }
                // Nothing left to ask or the system no longer shows the prompt: open the app's settings page
                if (needed.isEmpty() || permanentlyDenied) {
                    activity.safeStart(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + activity.getPackageName())));
                } else {
                    // The stored set is copied before adding to it, because a set returned by
                    // getStringSet must not be modified.
                    Set<String> asked = new HashSet<String>(askedBefore);
                    asked.addAll(needed);
                    activity.prefs.edit().putStringSet("device_permissions_asked", asked).apply();
                    // The permission result will carry request code 230.
                    activity.requestPermissions(needed.toArray(new String[0]), 230);
                }
            }
            case 17 -> {
                // Codes 17 and 23 run the same steps and differ only in the toast text.
                activity.releaseMemory(true);
                DeviceStatusMonitor networkScheduler = activity.deviceStatusMonitor;
                // Polling is restarted only if it was running; a stopped monitor stays stopped.
                if (networkScheduler.pollTask != null) {
                    networkScheduler.stopPolling();
                    networkScheduler.startPolling();
                }
                activity.showToast("Đã thu gọn ảnh ẩn và bộ nhớ đệm không dùng");
            }
            case 18 -> {
                try {
                    // The export starts from every DEFAULTS key in its order and then takes stored
                    // values over them; stored keys not in DEFAULTS are left out.
                    LinkedHashMap<String, Object> settings = new LinkedHashMap<String, Object>(SettingsCodec.DEFAULTS);
                    Map<String, ?> all = activity.prefs.getAll();
                    for (String key : settings.keySet()) {
                        if (all.containsKey(key))
                            settings.put(key, all.get(key));
                    }
                    // App lists that were never saved are exported as their current defaults, so a
                    // restore sees the same lists.
                    if (!activity.prefs.contains("quick_launch_apps"))
                        settings.put("quick_launch_apps", AppUtils.joinComponents(activity.defaultQuickLaunchApps()));
                    if (!activity.prefs.contains("mini_desktop_apps"))
                        settings.put("mini_desktop_apps", AppUtils.joinComponents(activity.defaultDesktopApps()));
                    LinkedHashMap<String, String> widgets = new LinkedHashMap<String, String>();
                    // Each widget is exported as its provider component name, or an empty string.
                    // The map widget is exported only when map_mode is widget, and an unresolved
                    // map widget forces map_mode to embedded. Example: map_mode widget with a map
                    // id that no longer resolves gives an empty map entry and embedded mode.
                    for (String kind : List.of("music", "map")) {
                        AppWidgetProviderInfo info = activity.appWidgetManager.getAppWidgetInfo(activity.prefs.getInt(kind + "_widget", -1));
                        boolean backupAsWidget = info != null && (!kind.equals("map")
                                || "widget".equals(activity.prefs.getString("map_mode", "embedded")));
                        widgets.put(kind, backupAsWidget ? info.provider.flattenToString() : "");
                        if (kind.equals("map") && info == null)
                            settings.put("map_mode", "embedded");
                    }
                    JSONObject backup = new JSONObject();
                    backup.put("format", "LuxHome");
                    backup.put("schema", 1);
                    backup.put("appVersion", "0.3.48");
                    // The merged settings pass through SettingsCodec.validate before being
                    // serialised.
                    backup.put("settings", new JSONObject(SettingsCodec.validate(settings)));
                    backup.put("widgets", new JSONObject(widgets));
                    // The JSON, indented by two spaces, is held until the user picks a destination
                    // for request 110.
                    activity.pendingBackup = backup.toString(2);
                    // The suggested file name carries today's date in TimeConfig.zone.
                    String createName = "LuxHome-" + LocalDate.now(TimeConfig.zone) + ".json";
                    activity.startActivityForResult(new Intent("android.intent.action.CREATE_DOCUMENT")
                            .addCategory("android.intent.category.OPENABLE")
                            .setType("application/json")
                            .putExtra("android.intent.extra.TITLE", createName), 110);
                } catch (RuntimeException | JSONException exception) {
                    // Any failure clears pendingBackup, so earlier or half-built content is not
                    // written later.
                    activity.pendingBackup = null;
                    activity.showToast("Chưa tạo được file sao lưu");
                }
            }
            case 19 -> {
                try {
                    // Any type is accepted, with JSON, plain text and binary suggested, so files
                    // saved under a generic type can still be picked; results arrive under request
                    // code 111.
                    activity.startActivityForResult(new Intent("android.intent.action.OPEN_DOCUMENT")
                            .addCategory("android.intent.category.OPENABLE")
                            .setType("*/*")
                            .putExtra("android.intent.extra.MIME_TYPES",
                                    new String[]{"application/json", "text/plain", "application/octet-stream"}), 111);
                } catch (RuntimeException exception) {
                    activity.showToast("Không mở được trình chọn file");
                }
            }
            case 20 -> {
                // Sensor reading and the serial service are stopped only when the other app is
                // there to be launched.
                Intent vendor = activity.getPackageManager().getLaunchIntentForPackage("com.car_app");
                if (vendor == null) {
                    activity.showToast("Chưa có app AC Vinfast LUX trên thiết bị này");
                } else {
                    // The HVAC USB connection is released before the serial service stops and the
                    // other app is launched.
                    activity.hvacUsb.disconnect();
                    activity.stopService(new Intent(activity, HvacSerialService.class));
                    activity.safeStart(vendor);
                }
            }
            case 21 -> {
                // quick comes from the stored quick_launch_apps string, and music from the
                // launchable default quick-launch apps; both go to menu mode 2.
                ArrayList<ShortcutItem> quick = activity.filterLaunchable(AppUtils.parseComponentList(activity.prefs.getString("quick_launch_apps", "")));
                ArrayList<ShortcutItem> music = activity.filterLaunchable(activity.defaultQuickLaunchApps());
                activity.runOnUiThread(new MenuRefreshTask(activity, quick, music, 2));
            }
            case 22 -> {
                // The compact performance setting is pushed to each existing embed slot, and a
                // slot is rebuilt only when its flag actually changes.
                boolean compactMode = activity.prefs.getBoolean("performance_compact", false);
                EmbedSlotView mapEmbed = activity.mapEmbed;
                if (mapEmbed != null && mapEmbed.compactPerformance != compactMode) {
                    mapEmbed.compactPerformance = compactMode;
                    mapEmbed.updateEmbed();
                }
                EmbedSlotView rightEmbed = activity.rightEmbed;
                if (rightEmbed != null && rightEmbed.compactPerformance != compactMode) {
                    rightEmbed.compactPerformance = compactMode;
                    rightEmbed.updateEmbed();
                }
                EmbedSlotView alternateEmbed = activity.alternateEmbed;
                if (alternateEmbed != null && alternateEmbed.compactPerformance != compactMode) {
                    alternateEmbed.compactPerformance = compactMode;
                    alternateEmbed.updateEmbed();
                }
                // An open settings dialog is refreshed so it shows the new value.
                MainSettingsDialog overlay = activity.mainSettings;
                if (overlay != null)
                    overlay.refresh();
            }
            case 23 -> {
                activity.releaseMemory(true);
                DeviceStatusMonitor networkScheduler = activity.deviceStatusMonitor;
                if (networkScheduler.pollTask != null) {
                    networkScheduler.stopPolling();
                    networkScheduler.startPolling();
                }
                activity.showToast("Đã thu gọn tài nguyên launcher");
            }
            case 24 -> activity.dashboardView.startLayoutEditing();
            case 25 -> activity.pickAppForSlot("camera");
            case 26 -> activity.showDialog(new PipSettingsPanel(activity, activity.prefs, new HomeCallback(activity, 8), new HomeMenuAction(activity, 5)));
            case 27 -> activity.pipMenu = null;
            case 28 -> activity.pickAppForSlot("map");
            // Reached for code 29 and for any other unmatched value.
            default -> activity.chooseWidget("map");
        }
    }
}
