package app.home;

import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;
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
 * Runs one activity action chosen by a numeric code. Codes 0 to 28 have their own branches, and
 * any other value opens the map widget chooser.
 */
public final class ActivityActionTask implements Runnable {

    public final int action;
    public final HomeActivity activity;

    public ActivityActionTask(HomeActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        HomeActivity self = activity;
        switch(action) {
            case 0 -> {
                DashboardView view = self.dashboardView;
                if (view != null) {
                    // The camera flag is read before sampling because applyReadings may change
                    // it, and only a change triggers a full dashboard refresh.
                    boolean wasCamera = self.cameraFullscreen;
                    self.applyReadings(self.vehicleDataSource.findItem(SystemClock.elapsedRealtime()));
                    if (wasCamera != self.cameraFullscreen)
                        self.refreshDashboard();
                }
            }
            case 1 -> self.startDelayedNavigation(false);
            case 2 -> self.startDelayedNavigation(true);
            case 3 -> HomeActivity.processPendingWidgets(self);
            case 4 -> {
                ArrayList<ShortcutItem> cameras = self.filterLaunchable(self.defaultCameraApps());
                String miniStored = self.prefs.getString("mini_desktop_apps", null);
                // Without a stored selection the defaults are used
                ArrayList<ShortcutItem> mini = miniStored == null ? cameras : self.filterLaunchable(AppUtils.parseComponentList(miniStored));
                // The last argument selects the menu the two lists feed; codes 13 and 21 pass 1
                // and 2.
                self.runOnUiThread(new MenuRefreshTask(self, mini, cameras, 0));
            }
            case 5 -> self.showHelpDialog();
            case 6 -> self.pickAppForSlot("map");
            case 7 -> self.pickAppForSlot("camera");
            // Code 4 is queued on backgroundExecutor rather than run inline.
            case 8 -> self.backgroundExecutor.execute(new ActivityActionTask(self, 4));
            case 9 -> self.updateCameraCover();
            case 10 -> self.showToast("Đã lưu file cấu hình Lux Home");
            case 11 -> self.showToast("Không ghi được file tại nơi đã chọn");
            case 12 -> self.showToast("File cấu hình không hợp lệ hoặc không đọc được");
            case 13 -> {
                ArrayList<ShortcutItem> maps = self.collectAppChoices("map", new String[]{"com.google.android.apps.maps", "vn.vietmap.live"});
                ArrayList<ShortcutItem> right = self.collectAppChoices("right",
                        new String[]{"com.google.android.youtube", "com.android.chrome", "com.zing.mp3", "vn.vietmap.live"});
                self.runOnUiThread(new MenuRefreshTask(self, maps, right, 1));
            }
            case 14 -> self.overlayHelper = null;
            case 15 -> self.widgetPicker = null;
            case 16 -> {
                ArrayList<String> needed = new ArrayList<String>();
                // Coarse and fine location are always requested together, based only on whether
                // fine location is missing.
                if (self.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") != 0) {
                    needed.add("android.permission.ACCESS_COARSE_LOCATION");
                    needed.add("android.permission.ACCESS_FINE_LOCATION");
                }
                if (self.checkSelfPermission("android.permission.READ_PHONE_STATE") != 0)
                    needed.add("android.permission.READ_PHONE_STATE");
                // BLUETOOTH_CONNECT is a runtime permission only from API 31, so older devices
                // never ask for it.
                if (Build.VERSION.SDK_INT >= 31 && self.checkSelfPermission("android.permission.BLUETOOTH_CONNECT") != 0)
                    needed.add("android.permission.BLUETOOTH_CONNECT");
                if (Build.VERSION.SDK_INT >= 33 && self.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != 0)
                    needed.add("android.permission.POST_NOTIFICATIONS");
                Set<String> askedBefore = self.prefs.getStringSet("device_permissions_asked", Collections.emptySet());
                boolean permanentlyDenied = false;
                for (String permission : needed) {
                    // A permission counts as permanently denied when it was asked before and the
                    // system no longer wants a rationale, so a new request would show no dialog.
                    if (self.checkSelfPermission(permission) != 0 && askedBefore.contains(permission) && !self.shouldShowRequestPermissionRationale(permission))
                        permanentlyDenied = true;
                }
                // Nothing left to ask or the system no longer shows the prompt: open the app's settings page
                if (needed.isEmpty() || permanentlyDenied) {
                    self.safeStart(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + self.getPackageName())));
                } else {
                    // The stored set is copied because the set returned by getStringSet must not
                    // be modified. Every permission is recorded before the request so a later run
                    // can detect a permanent denial.
                    Set<String> asked = new HashSet<String>(askedBefore);
                    asked.addAll(needed);
                    self.prefs.edit().putStringSet("device_permissions_asked", asked).apply();
                    // Request code 230 is what the permission result is matched against.
                    self.requestPermissions((String[]) needed.toArray(new String[0]), 230);
                }
            }
            case 17 -> {
                self.releaseMemory(true);
                NetworkStatusMonitor networkScheduler = self.scheduler;
                // Polling is restarted only if it was already running; a stopped monitor stays
                // stopped.
                if (networkScheduler.pollTask != null) {
                    networkScheduler.stopPolling();
                    networkScheduler.startPolling();
                }
                self.showToast("Đã thu gọn ảnh ẩn và bộ nhớ đệm không dùng");
            }
            case 18 -> {
                try {
                    // Starting from the defaults keeps the backup to exactly the known keys, with
                    // stored values overriding them. Stored keys that are not among the defaults
                    // are left out.
                    LinkedHashMap<String, Object> settings = new LinkedHashMap<String, Object>(SettingsCodec.DEFAULTS);
                    Map<String, ?> all = self.prefs.getAll();
                    for (String key : settings.keySet()) {
                        if (all.containsKey(key))
                            settings.put(key, all.get(key));
                    }
                    // Lists that were never saved are written out as the current defaults so a
                    // restore reproduces them.
                    if (!self.prefs.contains("quick_launch_apps"))
                        settings.put("quick_launch_apps", AppUtils.joinComponents(self.defaultMusicApps()));
                    if (!self.prefs.contains("mini_desktop_apps"))
                        settings.put("mini_desktop_apps", AppUtils.joinComponents(self.defaultCameraApps()));
                    LinkedHashMap<String, String> widgets = new LinkedHashMap<String, String>();
                    for (String kind : List.of("music", "map")) {
                        AppWidgetProviderInfo info = self.appWidgetManager.getAppWidgetInfo(self.prefs.getInt(kind + "_widget", -1));
                        // The map widget is backed up only in widget map mode; otherwise an empty
                        // string is stored for it.
                        boolean backupAsWidget = info != null && (!kind.equals("map")
                                || "widget".equals(self.prefs.getString("map_mode", "embedded")));
                        widgets.put(kind, backupAsWidget ? info.provider.flattenToString() : "");
                        // Without a bound map widget the backup forces embedded map mode, so a
                        // restore never points at a missing widget.
                        if (kind.equals("map") && info == null)
                            settings.put("map_mode", "embedded");
                    }
                    JSONObject backup = new JSONObject();
                    backup.put("format", "LuxHome");
                    backup.put("schema", 1);
                    backup.put("appVersion", "0.3.48");
                    backup.put("settings", new JSONObject(SettingsCodec.validate(settings)));
                    backup.put("widgets", new JSONObject(widgets));
                    // The JSON is held in pendingBackup while the create-document picker with
                    // request code 110 is open.
                    self.pendingBackup = backup.toString(2);
                    // The file name carries the current date taken in TimeConfig.zone.
                    String createName = "LuxHome-" + LocalDate.now(TimeConfig.zone) + ".json";
                    self.startActivityForResult(new Intent("android.intent.action.CREATE_DOCUMENT")
                            .addCategory("android.intent.category.OPENABLE")
                            .setType("application/json")
                            .putExtra("android.intent.extra.TITLE", createName), 110);
                } catch (RuntimeException | JSONException exception) {
                    // Any failure clears pendingBackup, so no half-built backup stays behind.
                    self.pendingBackup = null;
                    self.showToast("Chưa tạo được file sao lưu");
                }
            }
            case 19 -> {
                try {
                    // The type is left open and narrowed by the MIME list, so JSON files labelled
                    // as text or binary can still be picked.
                    self.startActivityForResult(new Intent("android.intent.action.OPEN_DOCUMENT")
                            .addCategory("android.intent.category.OPENABLE")
                            .setType("*/*")
                            .putExtra("android.intent.extra.MIME_TYPES",
                                    new String[]{"application/json", "text/plain", "application/octet-stream"}), 111);
                } catch (RuntimeException exception) {
                    self.showToast("Không mở được trình chọn file");
                }
            }
            case 20 -> {
                // Sensor reading and the serial service are stopped only when the other app is
                // there to be launched.
                Intent vendor = self.getPackageManager().getLaunchIntentForPackage("com.car_app");
                if (vendor == null) {
                    self.showToast("Chưa có app AC Vinfast LUX trên thiết bị này");
                } else {
                    self.sensorHub.disconnect();
                    self.stopService(new Intent(self, HvacSerialService.class));
                    self.safeStart(vendor);
                }
            }
            case 21 -> {
                ArrayList<ShortcutItem> quick = self.filterLaunchable(AppUtils.parseComponentList(self.prefs.getString("quick_launch_apps", "")));
                ArrayList<ShortcutItem> music = self.filterLaunchable(self.defaultMusicApps());
                self.runOnUiThread(new MenuRefreshTask(self, quick, music, 2));
            }
            case 22 -> {
                boolean compactMode = self.prefs.getBoolean("performance_compact", false);
                EmbedSlotView mapEmbed = self.mapEmbed;
                if (mapEmbed != null && mapEmbed.compactPerformance != compactMode) {
                    mapEmbed.compactPerformance = compactMode;
                    mapEmbed.updateEmbed();
                }
                EmbedSlotView rightEmbed = self.rightEmbed;
                if (rightEmbed != null && rightEmbed.compactPerformance != compactMode) {
                    rightEmbed.compactPerformance = compactMode;
                    rightEmbed.updateEmbed();
                }
                EmbedSlotView alternateEmbed = self.alternateEmbed;
                if (alternateEmbed != null && alternateEmbed.compactPerformance != compactMode) {
                    alternateEmbed.compactPerformance = compactMode;
                    alternateEmbed.updateEmbed();
                }
                MainSettingsView overlay = self.overlayHelper;
                if (overlay != null)
                    overlay.refresh();
            }
            case 23 -> {
                self.releaseMemory(true);
                NetworkStatusMonitor networkScheduler = self.scheduler;
                if (networkScheduler.pollTask != null) {
                    networkScheduler.stopPolling();
                    networkScheduler.startPolling();
                }
                self.showToast("Đã thu gọn tài nguyên launcher");
            }
            case 24 -> self.dashboardView.startLayoutEditing();
            case 25 -> self.pickAppForSlot("camera");
            case 26 -> self.showDialog(new PipSettingsPanel(self, self.prefs, new HomeCallback(self, 8), new ActionRunnable3(self, 5)));
            case 27 -> self.infoDialog = null;
            case 28 -> self.pickAppForSlot("map");
            default -> self.chooseWidget("map");
        }
    }
}
