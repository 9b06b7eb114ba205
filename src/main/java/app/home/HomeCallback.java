/*
 * Routes values from home-screen controls and dialogs back into the activity. The integer kind
 * fixed at construction decides how the incoming value is cast and handled. Most kinds save a
 * choice to the activity's SharedPreferences and then push it into a live view: the dashboard, the
 * mini desktop, the backgrounds or the car preview. Kind 3 maps a settings key to a dialog, an app
 * picker, a background task or a system intent. Several branches build new HomeCallback instances
 * of kinds 5 to 9 and hand them to dialogs, so each dialog's result comes back through accept.
 * Kinds 2 and 3 and the default kind end by refreshing the main settings panel when it is open.
 */
package app.home;

import android.app.AlertDialog;
import android.app.role.RoleManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import io.fennevia.luxhome.HomeActivity;
import io.fennevia.luxhome.WalkAwaySettingsActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

/**
 * Consumer is used raw, so the value's type is fixed only by kind. Passing a value of the wrong
 * type for a kind throws ClassCastException at the cast at the top of that branch.
 */
public final class HomeCallback implements Consumer {
    // Selects which callback this consumer performs.
    public final int kind;
    /**
     * Shared target of every branch: its prefs, views, executor and dialog helpers are read and
     * changed here with no synchronization of their own, so accept is expected on the thread that
     * owns those views.
     */
    public final HomeActivity activity;

    /**
     * One instance serves one role. Callers pick the role by kind, for example new
     * HomeCallback(activity, 8) for the PiP layout result.
     */
    public HomeCallback(HomeActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void accept(Object value) {
        // Kinds 1 to 9 have their own branches. Every other int, including negative ones, reaches
        // the default quick-launch branch.
        switch (this.kind) {
            // Kind 0 takes a DeviceStatus. The dashboard may not exist yet, so the connectivity bar
            // update is skipped then. The memory release still runs whenever RAM is reported low
            // (DeviceStatusMonitor stores that in ramLow).
            case 0:
                {
                    DeviceStatus status = (DeviceStatus) value;
                    DashboardView dashboard = activity.dashboardView;
                    if (dashboard != null) {
                        // The connectivity bar is rebound with the whole status object each time
                        // one arrives.
                        dashboard.connectivity.bind(status);
                    }
                    if (status.ramLow) {
                        activity.releaseMemory(false);
                    }
                    return;
                }
            case 1:
                {
                    // Kind 1 forwards a single ShortcutItem to assignDesktop with no saving or
                    // refreshing here.
                    ShortcutItem item = (ShortcutItem) value;
                    activity.assignDesktop(item);
                    return;
                }
            case 2:
                {
                    // Kind 2 receives the new mini desktop list. Each item is stored as its
                    // flattened component name, in list order, and joined into one string by
                    // AppUtils.joinComponents.
                    List items = (List) value;
                    // getClass on the activity throws NullPointerException for a null activity
                    // before any preference is written.
                    activity.getClass();
                    ArrayList names = new ArrayList<>();
                    for (ShortcutItem item : (List<ShortcutItem>) items) {
                        names.add(item.component.flattenToString());
                    }
                    // apply updates the in-memory preferences at once and writes to disk later.
                    // Anything that reads mini_desktop_apps during refreshDesktop therefore
                    // already sees the new list.
                    activity.prefs.edit().putString("mini_desktop_apps", AppUtils.joinComponents(names)).apply();
                    activity.refreshDesktop();
                    MainSettingsDialog settings = activity.mainSettings;
                    if (settings != null) {
                        settings.refresh();
                    }
                    return;
                }
            case 3:
                {
                    // Kind 3 receives a settings key.
                    String key = (String) value;
                    // A null key throws NullPointerException here. An unknown key matches only
                    // default and does nothing, but the settings panel is still refreshed after
                    // the switch.
                    key.getClass();
                    switch (key) {
                        case "pip_layout":
                            // The PiP panel gets a kind 8 callback, so the SplitLayout it produces
                            // returns through accept and reaches applyPipLayout.
                            activity.showDialog(new PipSettingsPanel(activity, activity.prefs, new HomeCallback(activity, 8), new HomeMenuAction(activity, 5)));
                            break;
                        case "climate_app":
                            activity.pickAppForSlot("climate");
                            break;
                        case "camera_app":
                            activity.pickAppForSlot("camera");
                            break;
                        case "vehicle_settings":
                            {
                                ActivityActionTask openVendorApp = new ActivityActionTask(activity, 20);
                                // The dialog receives the activity's hvacUsb object and an action
                                // task of kind 20 to run from inside the dialog.
                                activity.showDialog(new VehicleSettingsDialog(activity, activity.hvacUsb, openVendorApp));
                                break;
                            }
                        case "right_app":
                            activity.pickAppForSlot("right");
                            break;
                        case "performance":
                            {
                                FramePerformanceMonitor monitor = activity.frameMonitor;
                                // A missing frame monitor throws here, before any dialog object is
                                // built.
                                Objects.requireNonNull(monitor);
                                // The supplier wraps the monitor, and the two action tasks are
                                // handed to HomePanel to run on its own events.
                                ValueSupplier supplier = new ValueSupplier(monitor, 1);
                                ActivityActionTask performanceChanged = new ActivityActionTask(activity, 22);
                                ActivityActionTask onCleanMemory = new ActivityActionTask(activity, 23);
                                activity.showDialog(new HomePanel(activity, activity.prefs, supplier, performanceChanged, onCleanMemory));
                                break;
                            }
                        case "launcher":
                            // safeStart is used rather than startActivity, so the outcome of a
                            // missing handler for this action is left to the activity.
                            activity.safeStart(new Intent("android.settings.HOME_SETTINGS"));
                            break;
                        case "backup":
                            {
                                ActivityActionTask exportBackup = new ActivityActionTask(activity, 18);
                                ActivityActionTask importBackup = new ActivityActionTask(activity, 19);
                                // Labels and runnables are paired by index. The first label runs
                                // task kind 18, the second runs task kind 19.
                                String[] labels = {"Xuất file sao lưu", "Nhập file sao lưu"};
                                Runnable[] runnables = {exportBackup, importBackup};
                                activity.showDialog(new ChoiceDialog(activity, "Sao lưu & khôi phục",
                                        "Giữ lại bố cục PiP, cỡ nội dung, ứng dụng, mẫu widget, thứ tự icon, giao diện và màu xe.\n\nFile được lưu tại nơi bạn chọn. Khi chuyển sang đầu khác, Android có thể yêu cầu xác nhận gắn lại widget.",
                                        labels, runnables));
                                break;
                            }
                        case "bridge":
                            activity.showHelpDialog();
                            break;
                        case "camera_source":
                            activity.showCameraSourceDialog();
                            break;
                        case "quick_launch":
                            // Task kind 21 runs on the activity's background executor, not on the
                            // calling thread.
                            activity.backgroundExecutor.execute(new ActivityActionTask(activity, 21));
                            break;
                        case "device_status":
                            activity.showDeviceStatusDialog();
                            break;
                        case "android":
                            activity.safeStart(new Intent("android.settings.SETTINGS"));
                            break;
                        case "update":
                            activity.showDialog(new UpdateDialog(activity));
                            break;
                        case "remove_music_widget":
                            activity.removeWidgetSlot("music");
                            break;
                        case "diagnostics":
                            {
                                // The text is built fresh on each tap from Build fields and the
                                // current display metrics. Width, height and density therefore
                                // reflect the screen at that moment.
                                DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
                                String info = "Lux Home 0.3.48 · Thiết bị và tích hợp\n\n"
                                        + Build.MANUFACTURER + " / " + Build.MODEL + "\nAndroid "
                                        + Build.VERSION.RELEASE + " · API " + Build.VERSION.SDK_INT
                                        + "\nVùng hiển thị: " + displayMetrics.widthPixels + " × "
                                        + displayMetrics.heightPixels + " px\nMật độ: "
                                        + displayMetrics.densityDpi
                                        + " dpi\n\nĐiều hoà USB đã hoạt động. Camera FYT dùng API đặt vùng hiển thị của hãng. Cửa/chìa/kính: chưa xác minh tín hiệu.\nỨng dụng bản đồ đã chọn trong Cài đặt chạy trên màn hình ảo hiển thị trong control của Lux Home. Cần cầu nối ADB sau khi khởi động lại; chưa xác minh firmware TexPad. Widget Android vẫn có thể chọn trong cài đặt.\n\nĐọc trạng thái FYT và điều hoà USB qua các mapping đã ghi nhận. RPM và điện áp đang chờ mẫu xác minh; nhiệt nước chưa có mapping. Không gửi lệnh CAN để khoá cửa hoặc nâng kính. Camera lùi giữ cơ chế ưu tiên của hãng.\n\nVuốt từ mép màn hình để mở thanh hệ thống. Có thể đổi launcher trong Cài đặt Android.";
                                // A null positive-button listener makes the button just dismiss
                                // the dialog.
                                activity.showDialog(new AlertDialog.Builder(activity).setTitle("Lux SA · TexPad").setMessage(info)
                                        .setPositiveButton("Đóng", null).create());
                                break;
                            }
                        case "camera_navigation":
                            {
                                LinearLayout layout = new LinearLayout(activity);
                                layout.setOrientation(LinearLayout.VERTICAL);
                                layout.setPadding(24, 16, 24, 12);
                                layout.addView(AppUtils.createTextView(activity,
                                        "Hai nút lớn khi camera toàn màn. Kéo quai chấm để đổi vị trí. Android cần cho phép hiển thị trên ứng dụng khác; nút Back dùng cầu nối đang hoạt động.",
                                        15, -5325103));
                                Switch navSwitch = new Switch(activity);
                                navSwitch.setText("Nút điều hướng nổi");
                                // The switch starts from the overlay's own preferences, not
                                // activity.prefs, and reads as on when camera_nav_enabled has
                                // never been saved.
                                navSwitch.setChecked(activity.cameraNavOverlay.prefs.getBoolean("camera_nav_enabled", true));
                                navSwitch.setMinHeight(AppUtils.dpToPx(activity, 54.0F));
                                // Toggling is handled by CheckChangeListener kind 0. Nothing is
                                // saved in this branch.
                                navSwitch.setOnCheckedChangeListener(new CheckChangeListener(activity, 0));
                                layout.addView(navSwitch);
                                // The dialog is created before the two buttons exist because their
                                // listeners need the dialog reference. Adding them to layout
                                // afterwards still shows them, since layout is the dialog's view
                                // and the dialog is not shown yet.
                                AlertDialog dialog = new AlertDialog.Builder(activity)
                                        .setTitle("Quay lại / Về Lux Home").setView(layout)
                                        .setPositiveButton("Đóng", null).create();
                                Button permissionButton = new Button(activity);
                                permissionButton.setText("Cấp quyền hiển thị");
                                permissionButton.setAllCaps(false);
                                permissionButton.setOnClickListener(new DialogButtonListener(activity, dialog, 2));
                                layout.addView(permissionButton);
                                Button testButton = new Button(activity);
                                testButton.setText("Xem thử 30 giây");
                                testButton.setAllCaps(false);
                                testButton.setOnClickListener(new DialogButtonListener(activity, dialog, 3));
                                layout.addView(testButton);
                                // Shown through showTrackedDialog with a NoOpAction, unlike the
                                // plain showDialog calls in other branches.
                                activity.showTrackedDialog(dialog, new NoOpAction(1));
                                break;
                            }
                        case "demo":
                            // XOR with true flips the flag. The camera fields are reset each time,
                            // whether the mode turns on or off.
                            activity.demoMode ^= true;
                            activity.manualCamera = false;
                            activity.cameraAngle = "Sau";
                            activity.prefs.edit().putBoolean("demo", activity.demoMode).apply();
                            // The data source must be swapped before refreshDashboard so the
                            // refresh reads the new source. The scenarios key checks for
                            // DemoDriveState to tell demo mode is on.
                            activity.vehicleDataSource = activity.demoMode ? new DemoDriveState() : new NullVehicleDataSource();
                            activity.refreshDashboard();
                            break;
                        case "home":
                            {
                                // The role service is looked up by name. A null result skips
                                // straight to the home settings screen.
                                RoleManager roleManager = (RoleManager) activity.getSystemService("role");
                                // The role is requested only when the system offers it and this
                                // app does not hold it yet. Otherwise the home settings screen
                                // opens.
                                if (roleManager != null && roleManager.isRoleAvailable("android.app.role.HOME")
                                        && !roleManager.isRoleHeld("android.app.role.HOME")) {
                                    try {
                                        // A successful start breaks out and skips the fallback. A
                                        // RuntimeException from creating or starting the request
                                        // is swallowed, and control falls through to
                                        // HOME_SETTINGS.
                                        activity.startActivityForResult(roleManager.createRequestRoleIntent("android.app.role.HOME"),
                                                103);
                                        break;
                                    } catch (RuntimeException e) {}
                                }
                                activity.safeStart(new Intent("android.settings.HOME_SETTINGS"));
                                break;
                            }
                        case "hvac":
                            {
                                // Final vertical order is row1 with save and open, row2 with
                                // connect and disconnect, then the full-width learn button, then
                                // the scrolling log.
                                LinearLayout layout = new LinearLayout(activity);
                                layout.setOrientation(LinearLayout.VERTICAL);
                                layout.setPadding(24, 8, 24, 8);
                                ViewGroup row1 = new LinearLayout(activity);
                                layout.addView(row1);
                                Button saveButton = new Button(activity);
                                saveButton.setText("Lưu JSON");
                                saveButton.setAllCaps(false);
                                // Width 0 with weight 1 gives each button in a row an equal share
                                // of that row.
                                row1.addView(saveButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
                                Button openButton = new Button(activity);
                                openButton.setText("Mở app gốc");
                                openButton.setAllCaps(false);
                                row1.addView(openButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
                                ViewGroup row2 = new LinearLayout(activity);
                                layout.addView(row2);
                                Button connectButton = new Button(activity);
                                connectButton.setText("Kết nối USB điều hoà");
                                connectButton.setAllCaps(false);
                                row2.addView(connectButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
                                Button learnButton = new Button(activity);
                                learnButton.setText("Học thêm nút");
                                learnButton.setAllCaps(false);
                                // The learn button is added after row2 and so sits below both
                                // rows, even though the disconnect button is added to row2 later.
                                layout.addView(learnButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                Button disconnectButton = new Button(activity);
                                disconnectButton.setText("Ngắt USB");
                                disconnectButton.setAllCaps(false);
                                row2.addView(disconnectButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
                                ScrollView scroll = new ScrollView(activity);
                                TextView logView = new TextView(activity);
                                logView.setTextSize(14.0F);
                                logView.setTextIsSelectable(true);
                                scroll.addView(logView);
                                // A fixed 280 dp log height converted to pixels. At density 2.0 it
                                // is 560 px, and at 1.5 it is 420 px.
                                int heightPx = Math.round(activity.getResources().getDisplayMetrics().density * 280.0F);
                                layout.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, heightPx));
                                // The neutral button gets no listener here, so a tap on it only
                                // dismisses the dialog unless something replaces its handler after
                                // the dialog is shown.
                                AlertDialog dialog = new AlertDialog.Builder(activity)
                                        .setTitle("Điều hoà · USB nhiệt độ / quạt")
                                        .setView(layout).setPositiveButton("Đóng", null)
                                        .setNeutralButton("Sao chép JSON", null).create();
                                // One updater is shared by the show listener and the
                                // tracked-dialog task, so both act on the same dialog and log
                                // view.
                                StatusUpdater updater = new StatusUpdater(activity, dialog, logView);
                                // Connect, disconnect and save use HomeActionClickListener kinds
                                // 1, 2 and 3 without the dialog. Learn and open use
                                // DialogButtonListener kinds 0 and 1, which also get the dialog.
                                connectButton.setOnClickListener(new HomeActionClickListener(activity, 1));
                                learnButton.setOnClickListener(new DialogButtonListener(activity, dialog, 0));
                                disconnectButton.setOnClickListener(new HomeActionClickListener(activity, 2));
                                openButton.setOnClickListener(new DialogButtonListener(activity, dialog, 1));
                                saveButton.setOnClickListener(new HomeActionClickListener(activity, 3));
                                // The show listener must be set before showTrackedDialog, or it
                                // would miss the dialog's first show.
                                dialog.setOnShowListener(new DialogShowListener(activity, dialog, updater));
                                activity.showTrackedDialog(dialog, new TwoArgTask(activity, updater, 8));
                                break;
                            }
                        case "about":
                            {
                                // The about dialog gets a kind 5 callback, so any AlertDialog it
                                // hands back is shown through activity.showDialog.
                                HomeCallback callback = new HomeCallback(activity, 5);
                                activity.showDialog(new HomeAboutDialog(activity, callback));
                                break;
                            }
                        case "paint":
                            {
                                // A one-element array holds the current selection. The swatch
                                // click handlers, the dispatch task and the Apply listener all get
                                // this same array, so a change made by one is seen by the others.
                                MetalFinish[] paints = new MetalFinish[1];
                                // With no saved vehicle_paint, the lookup is made with the key
                                // white.
                                MetalFinish paint = MetalFinish.fromKey(activity.prefs.getString("vehicle_paint", "white"));
                                paints[0] = paint;
                                HomeCallback callback = new HomeCallback(activity, 6);
                                Resources resources = activity.getResources();
                                CarPaintTinter tinter = new CarPaintTinter(resources);
                                Map swatches = new LinkedHashMap<>();
                                int wide;
                                // Wide means a screen width of at least 600 dp. For example, 720
                                // dp gives wide = 1 and 411 dp gives wide = 0.
                                if (activity.getResources().getConfiguration().screenWidthDp >= 600) {
                                    wide = 1;
                                } else {
                                    wide = 0;
                                }
                                LinearLayout layout = new LinearLayout(activity);
                                layout.setOrientation(LinearLayout.VERTICAL);
                                layout.setPadding(AppUtils.dpToPxInt(activity, 20), AppUtils.dpToPxInt(activity, 8), AppUtils.dpToPxInt(activity, 20), AppUtils.dpToPxInt(activity, 8));
                                LinearLayout row = new LinearLayout(activity);
                                // wide ^ 1 maps wide 1 to 0, LinearLayout.HORIZONTAL, and wide 0
                                // to 1, LinearLayout.VERTICAL. Wide screens therefore put the
                                // preview beside the grid, and narrow ones put it above.
                                row.setOrientation(wide ^ 1);
                                row.setGravity(Gravity.CENTER_VERTICAL);
                                layout.addView(row);
                                ImageView preview = new ImageView(activity);
                                preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                // The preview starts tinted with the saved finish before any
                                // swatch is tapped.
                                preview.setImageBitmap(tinter.tint(paint));
                                preview.setContentDescription("Xem trước xe màu ".concat(paint.label));
                                // Wide layouts use a fixed 148 by 196 dp preview. Narrow layouts
                                // stretch it to full width at 104 dp high.
                                int previewWidth = wide != 0 ? AppUtils.dpToPxInt(activity, 148) : LinearLayout.LayoutParams.MATCH_PARENT;
                                int previewHeight = AppUtils.dpToPxInt(activity, wide != 0 ? 196 : 104);
                                row.addView(preview, new LinearLayout.LayoutParams(previewWidth, previewHeight));
                                GridLayout grid = new GridLayout(activity);
                                grid.setColumnCount(2);
                                // On wide screens the grid has width 0 and weight 1, so it takes
                                // all width left after the preview. On narrow screens it fills the
                                // width with no weight.
                                int gridWidth = wide != 0 ? 0 : LinearLayout.LayoutParams.MATCH_PARENT;
                                float weight = wide != 0 ? 1.0F : 0.0F;
                                row.addView(grid, new LinearLayout.LayoutParams(gridWidth, LinearLayout.LayoutParams.WRAP_CONTENT, weight));
                                // The task is built before any swatch and receives the swatches
                                // map by reference. It therefore sees every entry added in the
                                // loop below by the time it first runs.
                                DispatchTask task = new DispatchTask(swatches, paints, activity, preview, tinter, 1);
                                // One swatch per MetalFinish value, in enum order. The
                                // LinkedHashMap keeps that same order.
                                for (MetalFinish option : MetalFinish.values()) {
                                    TextView swatch = new TextView(activity);
                                    swatch.setTextSize(13.0F);
                                    swatch.setGravity(Gravity.CENTER_VERTICAL);
                                    swatch.setPadding(AppUtils.dpToPxInt(activity, 10), 0, AppUtils.dpToPxInt(activity, 8), 0);
                                    swatch.setMinWidth(0);
                                    int[] colors = new int[3];
                                    GradientDrawable.Orientation orientation = GradientDrawable.Orientation.TL_BR;
                                    int argb = option.argb;
                                    // The first gradient stop is halfway between the finish color
                                    // and white in each channel, using integer division. For
                                    // example, a red channel of 100 becomes (100 + 255) / 2 = 177.
                                    colors[0] = Color.rgb((Color.red(argb) + 255) / 2, (Color.green(argb) + 255) / 2,
                                            (Color.blue(argb) + 255) / 2);
                                    // Stops two and three both equal the finish color, so the
                                    // lighter blend covers only the top-left part of the oval.
                                    colors[2] = colors[1] = option.argb;
                                    GradientDrawable drawable = new GradientDrawable(orientation, colors);
                                    drawable.setShape(GradientDrawable.OVAL);
                                    drawable.setStroke(AppUtils.dpToPxInt(activity, 1), -6509643);
                                    // setCompoundDrawables uses the drawable's own bounds and does
                                    // not set them. Without this 18 dp square the icon would have
                                    // empty bounds.
                                    drawable.setBounds(0, 0, AppUtils.dpToPxInt(activity, 18), AppUtils.dpToPxInt(activity, 18));
                                    swatch.setCompoundDrawables(drawable, null, null, null);
                                    swatch.setCompoundDrawablePadding(AppUtils.dpToPxInt(activity, 8));
                                    swatch.setFocusable(true);
                                    swatch.setClickable(true);
                                    GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                                    // Width 0 together with column weight 1 makes the two columns
                                    // equal. With GridLayout.UNDEFINED as the start,
                                    // swatches are placed automatically in the next cell.
                                    params.width = 0;
                                    params.height = AppUtils.dpToPxInt(activity, 48);
                                    params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1.0F);
                                    params.setMargins(AppUtils.dpToPxInt(activity, 3), AppUtils.dpToPxInt(activity, 3), AppUtils.dpToPxInt(activity, 3), AppUtils.dpToPxInt(activity, 3));
                                    grid.addView(swatch, params);
                                    // Stores each swatch under its finish, giving the task a
                                    // lookup from finish to view.
                                    swatches.put(option, swatch);
                                    // Each click handler carries its own finish and shares the
                                    // paints array and task.
                                    swatch.setOnClickListener(new ClickHandler(paints, option, task, 2));
                                }
                                TextView note = new TextView(activity);
                                note.setText("Màu xe trong mô hình ở giữa màn hình");
                                note.setTextColor(-5325103);
                                note.setTextSize(12.0F);
                                note.setPadding(0, AppUtils.dpToPxInt(activity, 10), 0, 0);
                                layout.addView(note);
                                // Runs once after every swatch is in the map, so the task can act
                                // on the whole set for the initial finish.
                                task.run();
                                AlertDialog dialog = new AlertDialog.Builder(activity)
                                        .setTitle("Màu xe hiển thị").setView(layout)
                                        .setNegativeButton("Hủy", null)
                                        .setPositiveButton("Áp dụng", new EnumChoiceListener(callback, paints, 1)).create();
                                dialog.setOnShowListener(new DialogStyler(activity, dialog));
                                activity.showDialog(dialog);
                                break;
                            }
                        case "mini_desktop":
                            // Task kind 4 runs on the background executor.
                            activity.backgroundExecutor.execute(new ActivityActionTask(activity, 4));
                            break;
                        case "map_back":
                            {
                                EmbedSlotView mapView = activity.mapEmbed;
                                // With no embedded map view, the back key is ignored.
                                if (mapView != null) {
                                    mapView.sendBack();
                                }
                                break;
                            }
                        case "walkaway":
                            activity.safeStart(new Intent(activity, WalkAwaySettingsActivity.class));
                            break;
                        case "map_widget":
                            activity.chooseWidget("map");
                            break;
                        case "music_app":
                            activity.pickAppForSlot("music");
                            break;
                        case "map_fullscreen":
                            activity.launchSlot("map");
                            break;
                        case "map_app":
                            activity.pickAppForSlot("map");
                            break;
                        case "wallpaper":
                            {
                                // A null stored key is passed straight to ColorTheme.fromKey,
                                // which decides the theme when none was saved.
                                ColorTheme theme = ColorTheme.fromKey(activity.prefs.getString("desktop_background", null));
                                // The panel returns the picked theme through a kind 9 callback.
                                HomeCallback callback = new HomeCallback(activity, 9);
                                activity.showDialog(new HomePanel(activity, theme, callback));
                                break;
                            }
                        case "climate_buttons":
                            {
                                List actions = ControlType.fromKeys(activity.prefs.getString("climate_quick_actions", null));
                                // The panel returns the edited action list through a kind 7
                                // callback.
                                HomeCallback callback = new HomeCallback(activity, 7);
                                activity.showDialog(new HomePanel(activity, actions, callback));
                                break;
                            }
                        case "embedded_map":
                            {
                                EmbedSlotView mapView = activity.mapEmbed;
                                // With an embed present, its retry budget is reset before
                                // re-embedding, so retries spent earlier do not block this
                                // attempt.
                                if (mapView != null) {
                                    mapView.retryBudget.reset();
                                    mapView.updateEmbed();
                                    break;
                                }
                                // With no embed, map_mode is set to embedded and the slot is
                                // rebuilt, presumably creating the embedded view.
                                activity.prefs.edit().putString("map_mode", "embedded").apply();
                                activity.refreshMapSlot();
                                break;
                            }
                        case "scenarios":
                            // Demo mode is detected by the type of the current data source, which
                            // the demo key sets.
                            if (!(activity.vehicleDataSource instanceof DemoDriveState)) {
                                activity.showToast("Bật chế độ mô phỏng trước");
                                break;
                            }
                            activity.showDialog(new AlertDialog.Builder(activity).setTitle("Tình huống mô phỏng")
                                    .setItems(new String[]{"Đỗ xe · P · 0 km/h",
                                    "Đi chậm · D · 18 km/h",
                                    "Sát ngưỡng · D · 32 km/h",
                                    "Di chuyển · D · 50 km/h", "Lùi xe · R · 0 km/h"},
                                    new DialogChoiceListener(activity, 1)).setNegativeButton("Đóng", null).create());
                            break;
                        case "remove_map_widget":
                            activity.removeWidgetSlot("map");
                            break;
                        case "camera_fullscreen":
                            activity.launchSlot("camera");
                            break;
                        case "right_content":
                            activity.showRightContentDialog();
                            break;
                        case "music_widget":
                            activity.chooseWidget("music");
                            break;
                        default:
                            break;
                    }
                    // Reached after every key, including unknown ones, the toast case and the
                    // role-request case, because those cases use break rather than return.
                    MainSettingsDialog settings = activity.mainSettings;
                    if (settings != null) {
                        settings.refresh();
                    }
                    return;
                }
            // Kind 4 saves the same mini desktop preference as kind 2. It bumps
            // desktopLoadGeneration first and pushes the items straight to the desktop view instead
            // of calling refreshDesktop. It does not refresh the settings panel.
            case 4:
                {
                    List items = (List) value;
                    activity.desktopLoadGeneration++;
                    SharedPreferences.Editor editor = activity.prefs.edit();
                    ArrayList names = new ArrayList<>();
                    for (ShortcutItem item : (List<ShortcutItem>) items) {
                        names.add(item.component.flattenToString());
                    }
                    editor.putString("mini_desktop_apps", AppUtils.joinComponents(names)).apply();
                    // With no desktop view, the list is still saved, but nothing is drawn until
                    // the view is built again.
                    DesktopMiniLayout layout = activity.desktopView;
                    if (layout != null) {
                        layout.setItems(items);
                    }
                    return;
                }
            case 5:
                {
                    // Kind 5 only shows a dialog built elsewhere, as returned by the about dialog.
                    AlertDialog dialog = (AlertDialog) value;
                    activity.showDialog(dialog);
                    return;
                }
            case 6:
                {
                    // Kind 6 receives the finish chosen in the paint dialog.
                    MetalFinish paint = (MetalFinish) value;
                    activity.prefs.edit().putString("vehicle_paint", paint.key).apply();
                    CarView carView = activity.dashboardView.carView;
                    // The car bitmap is retinted from the view's own assets. invalidate then
                    // redraws it without rebuilding the dashboard.
                    carView.bitmap = carView.assets.tint(paint);
                    carView.invalidate();
                    return;
                }
            case 7:
                {
                    // Kind 7 takes the climate quick-action list. It saves the list as keys, then
                    // rebuilds the climate panel buttons before refreshing the dashboard.
                    List actions = (List) value;
                    // The list is saved before the panel is rebuilt, so the stored keys and the
                    // buttons match.
                    activity.prefs.edit().putString("climate_quick_actions", ControlType.toKeys(actions)).apply();
                    activity.dashboardView.climatePanel.rebuildButtons(actions);
                    activity.refreshDashboard();
                    return;
                }
            case 8:
                {
                    // Kind 8 receives the layout chosen in the PiP settings panel.
                    SplitLayout split = (SplitLayout) value;
                    activity.applyPipLayout(split);
                    return;
                }
            // Kind 9 takes a ColorTheme and saves its key. Both backgrounds must be
            // HomeBackgroundDrawable, or the casts throw.
            case 9:
                {
                    ColorTheme theme = (ColorTheme) value;
                    activity.prefs.edit().putString("desktop_background", theme.key).apply();
                    HomeBackgroundDrawable background = (HomeBackgroundDrawable) activity.dashboardView.getBackground();
                    // The background is updated only when the theme actually changes. Calling
                    // onBoundsChange with the current bounds makes the drawable redo its
                    // size-dependent setup for the new theme, since the size itself has not
                    // changed.
                    if (background.theme != theme) {
                        background.theme = theme;
                        background.onBoundsChange(background.getBounds());
                        background.invalidateSelf();
                    }
                    // The open settings dialog has its own background, which gets the same theme
                    // so it matches the dashboard.
                    BaseDialog overlay = activity.mainSettings;
                    if (overlay != null) {
                        HomeBackgroundDrawable dialogBackground = (HomeBackgroundDrawable) overlay.contentFrame.getBackground();
                        if (dialogBackground.theme != theme) {
                            dialogBackground.theme = theme;
                            dialogBackground.onBoundsChange(dialogBackground.getBounds());
                            dialogBackground.invalidateSelf();
                        }
                    }
                    return;
                }
            // Any kind not listed above takes the quick-launch app list. It saves the list in
            // order, bumps quickLaunchGeneration before handing the list to the dashboard, then
            // refreshes the settings panel.
            default:
                {
                    List items = (List) value;
                    activity.getClass();
                    ArrayList names = new ArrayList<>();
                    for (ShortcutItem item : (List<ShortcutItem>) items) {
                        names.add(item.component.flattenToString());
                    }
                    // The list order is kept in the saved string, so the dashboard and the stored
                    // value show the same order.
                    activity.prefs.edit().putString("quick_launch_apps", AppUtils.joinComponents(names)).apply();
                    activity.quickLaunchGeneration++;
                    activity.dashboardView.setAppList(items);
                    MainSettingsDialog settings = activity.mainSettings;
                    if (settings != null) {
                        settings.refresh();
                    }
                    return;
                }
        }
    }
}
