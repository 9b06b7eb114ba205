/*
 * Drives an in-car home screen that arranges a map slot, a music slot, a configurable right panel
 * and a camera area around vehicle, climate and camera readings. onCreate sets up the shared
 * preferences, data sources, HVAC receiver and widget host, then initLayout builds a DashboardView
 * and fills each slot from the stored preferences. Each refreshDashboard pass reads the vehicle
 * source, hands the reading to applyReadings and redraws the gauges. applyReadings decides whether
 * the camera takes over the right panel by swapping cameraContainer for alternateContainer. Widget
 * binding spans several calls that share the "pending_widget" preference: bindWidget,
 * configureWidget, onActivityResult and finishWidgetBinding. updateCameraCover combines the
 * started, openDialogCount, layoutEditing, embedsPaused and cameraFullscreen state to decide which
 * camera overlay may be active.
 */
package io.fennevia.luxhome;

import app.usb.HomeCommandHandler;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentCallbacks2;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.home.EngineReading;
import app.home.DesktopMiniLayout;
import app.home.VehicleDataSource;
import app.home.CameraNavOverlay;
import app.home.EmbedSlotView;
import app.home.CameraSimulationView;
import app.home.PipMenuDialog;
import app.home.MetalFinish;
import app.home.FlagHolder;
import app.home.NoOpAction;
import app.home.ZibaWidgetHostView;
import app.home.DialogChoiceListener;
import app.home.CameraPriorityState;
import app.home.LaunchConsumer;
import app.home.ValueSupplier;
import app.home.MainSettingsDialog;
import app.home.HomeActionClickListener;
import app.home.CameraOverlayView;
import app.home.FramePerformanceMonitor;
import app.home.FytServiceConnection;
import app.home.DashboardView;
import app.home.SplitLayout;
import app.home.AppUtils;
import app.home.FytConnectionManager;
import app.home.TargetAction;
import app.home.FytStatus;
import app.home.ActivityActionTask;
import app.home.HomeCallback;
import app.home.AirflowDirection;
import app.home.WidgetResizeListener;
import app.home.HomeMenuAction;
import app.home.ClimateRequest;
import app.home.EnumChoiceListener;
import app.home.HomePeriodicTask;
import app.home.ToStringBase;
import app.home.DismissCallbackListener;
import app.home.WidgetHost;
import app.home.ShortcutItem;
import app.home.SystemInfoPanel;
import app.home.UpdateDialog;
import app.home.ResultDispatcher;
import app.home.ClimateStrip;
import app.home.InsetsPaddingListener;
import app.home.UsbReadTask;
import app.home.EmbedStopListener;
import app.home.HvacUsbManager;
import app.home.ThreeArgTask;
import app.home.DeviceStatusMonitor;
import app.home.SystemNavigationTask;
import app.home.TwoArgTask;
import app.home.WidgetPickerDialog;
import app.home.DemoDriveState;
import app.home.AppLoadTask;
import app.home.HvacLearner;
import app.home.NullVehicleDataSource;
import app.home.UpdateManager;
import app.home.ControlType;
import app.home.CarView;
import app.home.LayoutPanel;
import app.home.DateLabel;
import app.home.HomeTask;
import app.home.TimeHolder;
import app.home.RightContent;
import app.home.TimeConfig;
import app.home.VehicleReading;

import io.fennevia.luxhome.embed.EmbedSlot;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state is kept in public mutable fields so that the helper tasks, listeners and dialogs
 * built with a reference to this activity can read and change it. Preference keys follow the
 * "<slot>_component", "<slot>_label", "<slot>_widget" and "<slot>_recent_apps" pattern, where slot
 * is one of "map", "music", "right", "camera", "desktop" or "climate".
 */
public final class HomeActivity extends Activity {
    public static final int STATE_NONE = 0;

    /**
     * Key of the camera source last pushed by updateCameraMode. Setting it to null, as
     * refreshRightPanel and applyReadings do, forces the next updateCameraMode call to redraw the
     * labels.
     */
    public String cameraSourceKey;
    /**
     * Counts dialogs opened through showTrackedDialog. updateCameraCover lets a camera overlay
     * become active only while this count is zero.
     */
    public int openDialogCount;
    public VehicleDataSource vehicleDataSource;
    public HvacLearner hvacLearner;
    public HvacUsbManager hvacUsb;
    public FytConnectionManager fytService;
    public DeviceStatusMonitor deviceStatusMonitor;
    /**
     * Incremented by initLayout before each quick-launch load, and the new value is handed to the
     * background task. A later call therefore carries a larger number than any task that was
     * queued before it.
     */
    public int quickLaunchGeneration;
    /**
     * Same scheme as quickLaunchGeneration, but for the desktop grid load started by
     * refreshDesktop.
     */
    public int desktopLoadGeneration;
    public FramePerformanceMonitor frameMonitor;
    public String lastHvacFrameText;
    public boolean demoMode;
    public boolean manualCamera;
    public boolean resumed;
    public boolean started;
    public long nextUsbCheckTime;
    public DashboardView dashboardView;
    public MainSettingsDialog mainSettings;
    public PipMenuDialog pipMenu;
    public WidgetPickerDialog widgetPicker;
    public DesktopMiniLayout desktopView;
    /**
     * Only meaningful while the right content is DESKTOP. When true, an embedded app fills the
     * panel; when false, the mini app grid is shown. setRightContent and leaveDesktopMode clear
     * it, and assignDesktop sets it.
     */
    public boolean desktopAppOpen;
    public SharedPreferences prefs;
    public UpdateManager updateManager;
    public TextView clockView;
    public boolean destroyed;
    public TextView dateView;
    /**
     * Date last written to dateView. updateClock redraws the date only when today differs from
     * this value. initLayout resets it to null so that a freshly built view gets its date filled
     * in.
     */
    public LocalDate currentDate;
    /**
     * While true, updateCameraCover keeps the main camera overlay inactive, and applyReadings ends
     * layout editing before it lets the camera take over.
     */
    public boolean layoutEditing;
    public boolean embedsPaused;
    /**
     * Backup text waiting for the user to pick a destination under request code 110. It survives
     * recreation through the "pending_backup" saved-state key. onActivityResult clears it whether
     * or not the pick succeeded.
     */
    public String pendingBackup;
    public CameraNavOverlay cameraNavOverlay;
    public WidgetHost widgetHost;
    public AppWidgetManager appWidgetManager;
    public FrameLayout mapContainer;
    public EmbedSlotView mapEmbed;
    public EmbedSlotView rightEmbed;
    public CameraOverlayView cameraOverlay;
    /**
     * Holds whatever the right panel normally shows. refreshRightPanel recreates it, together with
     * alternateContainer, whenever it is missing or no longer attached to the current dashboard's
     * camera page.
     */
    public FrameLayout cameraContainer;
    /**
     * Stacked over cameraContainer in the same page. It is visible only while cameraFullscreen is
     * true; alternateCameraOverlay and alternateEmbed live inside it during that time only.
     */
    public FrameLayout alternateContainer;
    public CameraOverlayView alternateCameraOverlay;
    public EmbedSlotView alternateEmbed;
    /**
     * True while camera priority, set by applyReadings, has replaced the normal right-panel
     * content with alternateContainer.
     */
    public boolean cameraFullscreen;
    /**
     * Result of isFourCameraActive for the stored "camera_component". refreshRightPanel and
     * refreshCameraSlot recompute it, and applyReadings reads it to choose between an overlay and
     * an embed.
     */
    public boolean fytCameraAvailable;
    /**
     * Dialogs currently shown through showTrackedDialog, so that onDestroy can dismiss them all.
     */
    public final HashSet<AlertDialog> openDialogs = new HashSet<>();
    public final HomeMenuAction settingsRefresh = new HomeMenuAction(this, 6);
    /**
     * Slots, "map" or "music", waiting for processPendingWidgets. slotComponents maps each slot to
     * a flattened provider component, where an empty string means the slot's widget should be
     * removed.
     */
    public final ArrayDeque<String> pendingWidgetSlots = new ArrayDeque<>();
    public Map<String, String> slotComponents = Collections.emptyMap();
    /**
     * Used only for system navigation. backgroundExecutor is a separate single thread for app,
     * desktop and file loads, so a slow load cannot hold back a navigation request.
     */
    public final ExecutorService ioExecutor = Executors.newSingleThreadExecutor();
    public final CameraPriorityState cameraStatus = new CameraPriorityState();
    public final ActivityActionTask fytUpdateListener = new ActivityActionTask(this, 0);
    /**
     * Elapsed-realtime of the last releaseMemory run. The constructor starts it at -1, so the
     * first automatic trim is not throttled.
     */
    public final TimeHolder throttleState;
    /**
     * Remembers the low-speed decision between refreshDashboard passes. This is what creates the
     * hysteresis band between 30 and 35.
     */
    public final FlagHolder hysteresis;
    public final Handler mainHandler;
    public final ExecutorService backgroundExecutor;
    /**
     * Currently selected camera angle label. refreshDashboard copies it into
     * dashboardView.selectedAngle on each pass, and it is saved and restored together with the
     * demo drive state.
     */
    public String cameraAngle;
    public final HomePeriodicTask clockTicker;
    public final HomePeriodicTask dataTicker;
    public final HomePeriodicTask memoryTrimTicker;

    /**
     * Only fields that need no Context are built here. Everything that depends on preferences or
     * views waits for onCreate, because the activity has no usable context until then.
     */
    public HomeActivity() {
        TimeHolder state = new TimeHolder();
        state.time = -1L;
        throttleState = state;
        hysteresis = new FlagHolder();
        mainHandler = new Handler(Looper.getMainLooper());
        backgroundExecutor = Executors.newSingleThreadExecutor();
        cameraAngle = "Sau";
        clockTicker = new HomePeriodicTask(this, 0);
        dataTicker = new HomePeriodicTask(this, 1);
        memoryTrimTicker = new HomePeriodicTask(this, 2);
    }

    /** Binds the widgets queued for the map and music slots, one at a time. */
    public static void processPendingWidgets(HomeActivity activity) {
        // Stops at once if the activity is gone, or if a bind is already waiting on a system or
        // configuration activity. Slots left in the queue stay there for a later call.
        if (!activity.isDestroyed() && activity.prefs.getInt("pending_widget", -1) == -1) {
            while (!activity.pendingWidgetSlots.isEmpty()) {
                String slot = activity.pendingWidgetSlots.removeFirst();
                String provider = activity.slotComponents.get(slot);
                AppWidgetProviderInfo bound = activity.appWidgetManager.getAppWidgetInfo(
                        activity.prefs.getInt(slot + "_widget", -1));
                // A slot with no entry in slotComponents is dropped from the queue without any
                // change to its widget.
                if (provider == null) {
                    continue;
                }
                // An empty provider string means "no widget": the bound widget is removed if there
                // is one. Nothing happens if the slot was already empty.
                if (provider.isEmpty()) {
                    if (bound != null) {
                        activity.removeWidgetSlot(slot);
                    }
                    continue;
                }
                // Skips the rebind when the same provider is already bound. For example, a map
                // slot already showing the requested provider keeps its widget id and layout.
                if (bound != null && bound.provider.flattenToString().equals(provider)) {
                    continue;
                }
                AppWidgetProviderInfo info = null;
                // Matches by flattened component string against the installed providers. The first
                // match wins.
                for (AppWidgetProviderInfo candidate : activity.appWidgetManager.getInstalledProviders()) {
                    if (candidate.provider.flattenToString().equals(provider)) {
                        info = candidate;
                        break;
                    }
                }
                if (info == null) {
                    activity.showToast((slot.equals("music") ? "Widget nh\u1ea1c" : "Widget b\u1ea3n \u0111\u1ed3")
                            .concat(" ch\u01b0a \u0111\u01b0\u1ee3c c\u00e0i tr\u00ean \u0111\u1ea7u n\u00e0y"));
                } else {
                    activity.bindWidget(slot, info);
                    // bindWidget stores a new "pending_widget" id when it needs a system bind
                    // screen or a configure activity. Returning here leaves the rest of the queue
                    // for after that flow ends.
                    if (activity.prefs.getInt("pending_widget", -1) != -1) {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Builds a launcher list for one slot in priority order: the current app, then the slot's
     * recent apps, then the launch components of the given packages, then the quick-launch list.
     * The LinkedHashSet keeps the first position of each duplicate, and filterLaunchable drops
     * anything that is not launchable.
     */
    public final ArrayList<ShortcutItem> collectAppChoices(String slot, String[] packages) {
        LinkedHashSet<String> all = new LinkedHashSet<>();
        String current = prefs.getString(slot.concat("_component"), "");
        if (!current.isEmpty()) all.add(current);
        all.addAll(AppUtils.parseComponentList(prefs.getString(slot.concat("_recent_apps"), "")));
        for (String packageName : packages) {
            Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null && intent.getComponent() != null)
                all.add(intent.getComponent().flattenToString());
        }
        all.addAll(AppUtils.parseComponentList(prefs.getString("quick_launch_apps", "")));
        return filterLaunchable(new ArrayList<>(all));
    }

    /**
     * Demo camera means demo mode with "camera_mode" still "demo". In that case the camera state
     * is shown without a live source, and the "Camera 360 · <label>" description is skipped. The
     * key, for example "camera_" plus the priority label, makes repeated calls with an unchanged
     * source and label a no-op.
     */
    public final void updateCameraMode() {
        boolean demoCamera = demoMode && "demo".equals(prefs.getString("camera_mode", "demo"));
        String key = (demoCamera ? "demo_" : "camera_").concat(cameraStatus.getLabel());
        if (key.equals(cameraSourceKey)) return;
        cameraSourceKey = key;
        dashboardView.showCameraState("Camera 360", !demoCamera);
        if (!demoCamera) {
            dashboardView.updateCameraDescriptions("Camera 360 \u00b7 ".concat(cameraStatus.getLabel()), false);
        }
    }

    /**
     * Only the map and music slots own widgets. After the id is freed, the map falls back to
     * "embedded" mode, so refreshMapSlot builds an EmbedSlotView in its place.
     */
    public final void removeWidgetSlot(String slot) {
        if (!"map".equals(slot) && !"music".equals(slot)) return;
        int id = prefs.getInt(slot + "_widget", -1);
        if (id != -1) widgetHost.deleteAppWidgetId(id);
        SharedPreferences.Editor editor = prefs.edit().remove(slot + "_widget");
        if ("map".equals(slot)) editor.putString("map_mode", "embedded");
        editor.apply();
        if ("map".equals(slot)) refreshMapSlot();
        else refreshMusicSlot();
    }

    /**
     * Rebuilds the right panel from scratch. It clears the cached source key, the desktop view,
     * the embed and the overlay (the overlay is deactivated first), so nothing from the previous
     * content stays attached.
     */
    public final void refreshRightPanel() {
        cameraSourceKey = null;
        desktopView = null;
        if (cameraOverlay != null) cameraOverlay.setActive(false);
        cameraOverlay = null;
        rightEmbed = null;
        // After initLayout creates a new DashboardView, the old containers belong to the discarded
        // view tree. Both containers are then recreated, and cameraFullscreen resets because
        // alternateContainer starts hidden.
        if (cameraContainer == null || cameraContainer.getParent() != dashboardView.cameraPage) {
            cameraContainer = new FrameLayout(this);
            alternateContainer = new FrameLayout(this);
            alternateContainer.setVisibility(View.GONE);
            cameraFullscreen = false;
            dashboardView.cameraPage.removeAllViews();
            dashboardView.cameraPage.addView(cameraContainer,
                    new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT));
            dashboardView.cameraPage.addView(alternateContainer,
                    new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT));
        }
        cameraContainer.removeAllViews();
        // Keeps the normal content hidden while camera priority is shown, so rebuilding under an
        // active takeover does not reveal the panel behind it.
        cameraContainer.setVisibility(cameraFullscreen ? View.GONE : View.VISIBLE);
        // The camera navigation overlay is enabled only when the stored camera component passes
        // isFourCameraActive. Disabling it also drops keepVisible, so the overlay cannot stay
        // pinned.
        fytCameraAvailable = CameraOverlayView.isFourCameraActive(this,
                ComponentName.unflattenFromString(prefs.getString("camera_component", "")));
        cameraNavOverlay.navEnabled = CameraOverlayView.isFourCameraActive(this,
                ComponentName.unflattenFromString(prefs.getString("camera_component", "")));
        if (!cameraNavOverlay.navEnabled) cameraNavOverlay.keepVisible = false;
        cameraNavOverlay.updateOverlay();
        RightContent content = currentRightContent();
        if (content != RightContent.CAMERA) {
            updateRightPanelLayout();
            // APPLICATION, and DESKTOP with an app open, both take the embed branch. Other
            // non-camera contents either get the desktop grid or a clickable placeholder prompt.
            if (content != RightContent.APPLICATION && (content != RightContent.DESKTOP || !desktopAppOpen)) {
                if (content == RightContent.DESKTOP) {
                    desktopView = new DesktopMiniLayout(this,
                            new ActivityActionTask(this, 8),
                            new HomeCallback(this, 1));
                    desktopView.onReorder = new HomeCallback(this, 4);
                    cameraContainer.addView(desktopView,
                            new FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.MATCH_PARENT,
                                    FrameLayout.LayoutParams.MATCH_PARENT));
                    // Starts the background grid load for the new DesktopMiniLayout. Calling it
                    // only after the view is attached matches the null check inside
                    // refreshDesktop.
                    refreshDesktop();
                } else {
                    TextView empty = new TextView(this);
                    empty.setText("Ch\u1ecdn n\u1ed9i dung \u00f4 b\u00ean ph\u1ea3i");
                    empty.setTextColor(0xffaebed1);
                    empty.setTextSize(16);
                    empty.setGravity(Gravity.CENTER);
                    empty.setContentDescription("Ch\u1ecdn n\u1ed9i dung \u00f4 b\u00ean ph\u1ea3i");
                    empty.setOnClickListener(new HomeActionClickListener(this, 0));
                    cameraContainer.addView(empty,
                            new FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.MATCH_PARENT,
                                    FrameLayout.LayoutParams.MATCH_PARENT));
                }
            } else {
                // The mode string tells the embed which component key to read: "desktop" for an
                // app opened from the grid, "right" for the custom application slot.
                String mode = content == RightContent.DESKTOP ? "desktop" : "right";
                rightEmbed = new EmbedSlotView(this, prefs, EmbedSlot.RIGHT, mode,
                        "\u1ee8ng d\u1ee5ng b\u00ean ph\u1ea3i",
                        new TwoArgTask(this, mode, 5),
                        new ActivityActionTask(this, 5));
                cameraContainer.addView(rightEmbed,
                        new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT));
            }
            refreshDashboard();
            return;
        }
        // Camera content depends on "camera_mode". "embedded", "external" and "fyt" each add their
        // own view. The default "demo" matches none of them, so the container stays empty and
        // refreshDashboard draws the simulation instead.
        boolean embedded = "embedded".equals(prefs.getString("camera_mode", "demo"));
        boolean external = "external".equals(prefs.getString("camera_mode", "demo"));
        // "fyt" mode also requires isFourCameraActive to accept the stored component. Otherwise no
        // overlay is created, even though that mode is saved.
        boolean fyt = "fyt".equals(prefs.getString("camera_mode", "demo"))
                && CameraOverlayView.isFourCameraActive(this,
                ComponentName.unflattenFromString(prefs.getString("camera_component", "")));
        dashboardView.showCameraState(labelFor("camera"), embedded || external || fyt);
        cameraNavOverlay.navEnabled = CameraOverlayView.isFourCameraActive(this,
                ComponentName.unflattenFromString(prefs.getString("camera_component", "")));
        if (!cameraNavOverlay.navEnabled) cameraNavOverlay.keepVisible = false;
        cameraNavOverlay.updateOverlay();
        if (fyt) {
            cameraOverlay = new CameraOverlayView(this, false);
            cameraContainer.addView(cameraOverlay,
                    new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT));
            // Sets the new overlay's active state at once from the current lifecycle, dialog and
            // layout flags, instead of waiting for the next lifecycle event.
            updateCameraCover();
        }
        if (external) {
            LinearLayout card = new LinearLayout(this);
            card.setOrientation(LinearLayout.VERTICAL);
            card.setGravity(Gravity.CENTER);
            card.setPadding(30, 30, 30, 30);
            TextView title = new TextView(this);
            title.setText("Camera 360 c\u1ee7a \u0111\u1ea7u\nM\u1edf b\u1eb1ng giao di\u1ec7n nguy\u00ean b\u1ea3n");
            title.setTextColor(0xfff2f6ff);
            title.setTextSize(20);
            title.setGravity(Gravity.CENTER);
            card.addView(title);
            TextView hint = new TextView(this);
            hint.setText(
                    "Ch\u1ecdn Camera trong \u00f4 \u1edf Ngu\u1ed3n camera \u0111\u1ec3 d\u00f9ng v\u00f9ng hi\u1ec3n th\u1ecb FYT n\u1ebfu \u0111\u1ea7u h\u1ed7 tr\u1ee3.");
            hint.setTextColor(0xffaebed1);
            hint.setTextSize(13);
            hint.setGravity(Gravity.CENTER);
            hint.setPadding(10, 20, 10, 24);
            card.addView(hint);
            Button open = new Button(this);
            open.setText("M\u1edf camera 360");
            open.setAllCaps(false);
            open.setOnClickListener(new HomeActionClickListener(this, 4));
            card.addView(open);
            cameraContainer.addView(card,
                    new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT));
        }
        if (embedded) {
            rightEmbed = new EmbedSlotView(this, prefs, EmbedSlot.CAMERA,
                    new ActivityActionTask(this, 25),
                    new ActivityActionTask(this, 5));
            cameraContainer.addView(rightEmbed,
                    new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT));
        }
        refreshDashboard();
    }

    /**
     * Rebuilds the map slot. When "map_mode" is "widget" and the stored id still resolves to
     * provider info, the widget is hosted. Any other case, including a RuntimeException while
     * creating the host view, falls through to an embedded app view.
     */
    public final void refreshMapSlot() {
        mapEmbed = null;
        mapContainer.removeAllViews();
        int widgetId = prefs.getInt("map_widget", -1);
        AppWidgetProviderInfo info =
                widgetId == -1 ? null : appWidgetManager.getAppWidgetInfo(widgetId);
        if ("widget".equals(prefs.getString("map_mode", "embedded"))
                && info != null) {
            try {
                AppWidgetHostView view =
                        widgetHost.createView(this, widgetId, info);
                view.setPadding(0, 0, 0, 0);
                view.addOnLayoutChangeListener(
                        new WidgetResizeListener(this, view));
                mapContainer.addView(view,
                        new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT));
                return;
            } catch (RuntimeException e) {
                showToast("Widget kh\u00f4ng t\u1ea3i \u0111\u01b0\u1ee3c; ch\u1ecdn l\u1ea1i trong C\u00e0i \u0111\u1eb7t");
            }
        }
        mapEmbed = new EmbedSlotView(this, prefs, EmbedSlot.MAP,
                new ActivityActionTask(this, 6),
                new ActivityActionTask(this, 5));
        mapContainer.addView(mapEmbed,
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Hosts the music widget when its id resolves; otherwise it restores the built-in music panel.
     * The panel height is at least 88 dp; for example a widget whose height works out to 60 dp
     * gets 88, and one at 120 dp gets 120. Widgets matching ZibaWidgetHostView.isZibaWidget are
     * fixed at 88.
     */
    public final void refreshMusicSlot() {
        int id = prefs.getInt("music_widget", -1);
        AppWidgetProviderInfo info = id < 0 ? null
                : appWidgetManager.getAppWidgetInfo(id);
        if (info != null) {
            try {
                dashboardView.musicPanel.removeAllViews();
                int panelHeight = ZibaWidgetHostView.isZibaWidget(info)
                        ? 88 : Math.max(88, widgetHeightDp(info));
                dashboardView.setPanelHeight(panelHeight);
                AppWidgetHostView view =
                        widgetHost.createView(this, id, info);
                view.setPadding(0, 0, 0, 0);
                view.addOnLayoutChangeListener(
                        new WidgetResizeListener(this, view));
                dashboardView.musicPanel.addView(view,
                        new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT));
                return;
            } catch (RuntimeException e) {
                showToast("Widget nh\u1ea1c kh\u00f4ng t\u1ea3i \u0111\u01b0\u1ee3c; ch\u1ecdn l\u1ea1i trong C\u00e0i \u0111\u1eb7t");
            }
        }
        dashboardView.buildWidgetPanel();
    }

    /**
     * One dashboard pass. It reads the data source once, updates camera priority through
     * applyReadings, and then derives the camera state, climate strip, gauges, car view and camera
     * simulation from the same reading.
     */
    public final void refreshDashboard() {
        VehicleReading readings = vehicleDataSource.read(SystemClock.elapsedRealtime());
        applyReadings(readings);
        long now = SystemClock.elapsedRealtime();
        boolean active = readings.valid;
        Float speed = readings.speed;
        String gear = readings.gear;
        // Camera state from data freshness, gear and speed; low speed has a 30..35 hysteresis band.
        int cameraState;
        // Trace: valid data updated 1000 ms ago, gear "D", speed 28 gives enabled=true and state
        // 3. Speed then rising to 32 keeps state 3, and reaching 36 gives state 2. Gear "R" gives
        // 4. Data older than 3000 ms, or a timestamp in the future, gives 1. With manualCamera set
        // and not in reverse, the state stays 5.
        if (active) {
            long updatedAt = readings.updatedAt;
            if (now >= updatedAt && now - updatedAt <= 3000L) {
                if ("R".equals(gear)) {
                    cameraState = 4;
                } else {
                    cameraState = 5;
                    // A null, NaN, infinite or negative speed counts as unknown. It clears the
                    // hysteresis and, unless manualCamera is set, forces state 1.
                    if (speed != null && Float.isFinite(speed) && !(speed < 0.0F)) {
                        if (speed <= 30.0F) {
                            hysteresis.enabled = true;
                        } else if (speed >= 35.0F) {
                            hysteresis.enabled = false;
                        }
                        if (!manualCamera) {
                            cameraState = hysteresis.enabled ? 3 : 2;
                        }
                    } else {
                        hysteresis.enabled = false;
                        if (!manualCamera) {
                            cameraState = 1;
                        }
                    }
                }
            } else {
                hysteresis.enabled = false;
                cameraState = 1;
            }
        } else {
            hysteresis.enabled = false;
            cameraState = 1;
        }
        dashboardView.selectedAngle = cameraAngle;
        TextView simulationLabel = dashboardView.simulationLabel;
        TextView distanceLabel = dashboardView.distanceView;
        CameraSimulationView gauge = dashboardView.cameraSimulation;
        TextView gearLabel = dashboardView.gearBadge;
        ImageView cameraImage = dashboardView.cameraImage;
        ClimateRequest climate = readings.climate;
        Float rearDistance = readings.rearRange;
        Float frontDistance = readings.frontRange;
        TextView demoBadge = dashboardView.demoBadge;
        demoBadge.setText("DEMO");
        boolean simulated = readings.simulated;
        demoBadge.setVisibility(simulated ? View.VISIBLE : View.GONE);
        ClimateStrip climatePanel = dashboardView.climatePanel;
        // Switching between simulated and real data discards the strip's per-control simulated
        // states, so stale demo toggles do not carry into live readings.
        if (climatePanel.simulated != simulated) {
            climatePanel.simulatedStates.clear();
        }
        climatePanel.simulated = simulated;
        climatePanel.state = climate;
        climatePanel.snapshot = null;
        // Without a climate request, each zone readout gets nulls and every climate control is
        // disabled.
        Float driverTemp = climate == null ? null : Float.valueOf(climate.zone1Temp);
        Integer driverFan = climate == null ? null : Integer.valueOf(climate.zone1Fan);
        climatePanel.driverPanel.updateReadout(driverTemp, driverFan, climate == null ? null : climate.zone1Airflow);
        climatePanel.passengerPanel.updateReadout(climate == null ? null : Float.valueOf(climate.zone2Temp),
                climate == null ? null : Integer.valueOf(climate.zone2Fan),
                climate == null ? null : climate.zone2Airflow);
        for (View control : climatePanel.controlViews.values()) {
            ClimateStrip.setEnabledState(control, climate != null);
        }
        climatePanel.refreshButtons();
        for (Map.Entry<String, TextView> entry : dashboardView.angleViews.entrySet()) {
            dashboardView.setSelectedStyle(entry.getValue(), entry.getKey().equals(dashboardView.selectedAngle));
        }
        // Speed is shown rounded with no decimals, for example 17.6 becomes "18". A missing speed
        // shows "0".
        dashboardView.speedText.setText(speed == null ? "0" : String.format(Locale.US, "%.0f", speed));
        // Blank gears and the two dash placeholders count as no gear, which hides the gear badge.
        boolean hasGear = gear != null && !gear.trim().isEmpty() && !gear.equals("\u2014") && !gear.equals("-");
        gearLabel.setText(hasGear ? gear : "");
        gearLabel.setVisibility(hasGear ? View.VISIBLE : View.GONE);
        // Engine values are used only when the reading is valid. Each of the three texts falls
        // back to a dash when there is no engine reading.
        EngineReading obstacle = active ? readings.engine : null;
        dashboardView.rpmText.setText(obstacle != null
                ? String.format(Locale.US, "%.0f", obstacle.rpm) : "\u2014");
        dashboardView.coolantText.setText(obstacle != null
                ? String.format(Locale.US, "%.0f\u00b0", Float.valueOf(90.0F)) : "\u2014");
        dashboardView.voltageText.setText(obstacle != null
                ? String.format(Locale.US, "%.1f V", Float.valueOf(13.8F)) : "\u2014");
        CarView car = dashboardView.carView;
        car.obstacles = active ? readings.obstacles : null;
        car.visible = simulated;
        car.animating = speed != null && speed > 0.0F;
        car.setContentDescription(car.obstacles == null
                ? "Lux SA tr\u00ean \u0111\u01b0\u1eddng ph\u1ed1i c\u1ea3nh trang tr\u00ed, ch\u01b0a m\u00f4 ph\u1ecfng v\u1eadt c\u1ea3n"
                : "M\u00f4 ph\u1ecfng l\u00e0n \u0111\u01b0\u1eddng, \u00f4 t\u00f4, xe m\u00e1y v\u00e0 v\u1eadt c\u1ea3n ph\u00eda tr\u01b0\u1edbc");
        car.invalidate();
        // While a live camera view is shown, none of the simulation views below are touched.
        if (!dashboardView.cameraLive) {
            // The simulation is shown only for simulated data in states 3, 4 or 5. States 1 and 2
            // (no fresh data, or above the low-speed band) hide it.
            boolean showSimulation = simulated && cameraState != 1 && cameraState != 2;
            boolean surround = "360\u00b0".equals(dashboardView.selectedAngle);
            if (showSimulation && !surround) {
                if (cameraImage.getDrawable() == null) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The demo camera image is decoded at full resolution on screens at least 600
                    // dp tall, and at half resolution (inSampleSize 2) on shorter ones. It is
                    // decoded only once, while the image view is empty.
                    options.inSampleSize = dashboardView.getResources().getConfiguration().screenHeightDp >= 600 ? 1 : 2;
                    cameraImage.setImageBitmap(BitmapFactory.decodeResource(dashboardView.getResources(),
                            R.drawable.lux_camera_demo, options));
                }
            } else {
                cameraImage.setImageDrawable(null);
            }
            cameraImage.setVisibility(showSimulation && !surround ? View.VISIBLE : View.INVISIBLE);
            gauge.setVisibility(showSimulation ? View.VISIBLE : View.INVISIBLE);
            String angle = gauge.angle = dashboardView.selectedAngle;
            gauge.visible = showSimulation;
            // The 360 bitmaps are decoded once at half resolution. bitmapBounds is computed from the
            // decoded bitmap's own size, so it stays correct if the sample size changes.
            if (showSimulation && "360\u00b0".equals(angle)) {
                if (gauge.carTopBitmap == null) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 2;
                    Bitmap bitmap = gauge.carTopBitmap = BitmapFactory.decodeResource(gauge.getResources(),
                            R.drawable.lux_sa_top_v2, options);
                    // Example: a decoded top-view 1024 pixels wide gets left = round(1024 ×
                    // 0.12305) = 126 and right = round(1024 × 0.87793) = 899.
                    gauge.bitmapBounds.set(Math.round(bitmap.getWidth() * 0.12305F),
                            Math.round(gauge.carTopBitmap.getHeight() * 0.0293F),
                            Math.round(gauge.carTopBitmap.getWidth() * 0.87793F),
                            Math.round(gauge.carTopBitmap.getHeight() * 0.98112F));
                    gauge.groundBitmap = BitmapFactory.decodeResource(gauge.getResources(),
                            R.drawable.lux_surround_ground_v1, options);
                }
            } else {
                // Leaving the 360 view drops both bitmaps, so they are decoded again the next time
                // it is chosen.
                gauge.carTopBitmap = null;
                gauge.groundBitmap = null;
            }
            gauge.invalidate();
            String distanceText;
            // The 360 view lists both distances. "Sau" shows the rear distance. Any other angle
            // shows the front distance.
            if ("360\u00b0".equals(dashboardView.selectedAngle)) {
                distanceText = "TR\u01af\u1edaC " + CameraSimulationView.formatMeters(frontDistance)
                        + "   \u00b7   SAU " + CameraSimulationView.formatMeters(rearDistance);
            } else {
                String value;
                String prefix;
                if ("Sau".equals(dashboardView.selectedAngle)) {
                    value = CameraSimulationView.formatMeters(rearDistance);
                    prefix = "PH\u00cdA SAU ";
                } else {
                    value = CameraSimulationView.formatMeters(frontDistance);
                    prefix = "PH\u00cdA TR\u01af\u1edaC ";
                }
                distanceText = prefix.concat(value);
            }
            distanceLabel.setText(distanceText);
            distanceLabel.setVisibility(showSimulation ? View.VISIBLE : View.GONE);
            dashboardView.cameraIcon.setVisibility(showSimulation ? View.GONE : View.VISIBLE);
            simulationLabel.setVisibility(showSimulation ? View.VISIBLE : View.GONE);
            simulationLabel.setText(surround ? "M\u00d4 PH\u1eceNG 360\u00b0"
                    : "M\u00d4 PH\u1eceNG CAMERA \u00b7 " + dashboardView.selectedAngle.toUpperCase(Locale.ROOT));
        }
        // In live mode the HVAC frame, USB HVAC availability and the service snapshot are pushed
        // after the simulation update. Demo mode skips all three.
        if (!demoMode) {
            dashboardView.showHvacFrame(hvacLearner.freshCandidate());
            dashboardView.applyHvacAvailability(hvacUsb);
            dashboardView.updateVehicleData(fytService.snapshot());
        }
    }

    /**
     * Turns flattened component names into shortcut items in input order. Names that cannot be
     * resolved, or whose lookup throws a RuntimeException, are dropped silently. So are
     * non-exported or disabled activities and activities of this app's own package.
     */
    public final ArrayList<ShortcutItem> filterLaunchable(List<String> names) {
        ArrayList<ShortcutItem> result = new ArrayList<>();
        PackageManager packageManager = getPackageManager();
        for (String name : names) {
            try {
                ComponentName component = ComponentName.unflattenFromString(name);
                ActivityInfo info = packageManager.getActivityInfo(component, 0);
                if (info.exported && info.enabled && info.applicationInfo.enabled
                        && !getPackageName().equals(info.packageName))
                    result.add(new ShortcutItem(component,
                            info.loadLabel(packageManager).toString(),
                            AppUtils.drawableToBitmapDrawable(
                                    getResources(),
                                    info.loadIcon(packageManager))));
            } catch (PackageManager.NameNotFoundException | RuntimeException ignored) {
            }
        }
        return result;
    }

    /**
     * The stored "right_content" value is passed to RightContent.fromValue as is, including null
     * when the key is missing.
     */
    public final RightContent currentRightContent() {
        return RightContent.fromValue(prefs.getString("right_content", null));
    }

    /**
     * Starts an activity, and turns a RuntimeException such as a missing or blocked target into a
     * toast instead of a crash.
     */
    public final void safeStart(Intent intent) {
        try {
            startActivity(intent);
        } catch (RuntimeException e) {
            showToast("Kh\u00f4ng m\u1edf \u0111\u01b0\u1ee3c m\u1ee5c n\u00e0y tr\u00ean thi\u1ebft b\u1ecb hi\u1ec7n t\u1ea1i");
        }
    }

    /**
     * Returns the activity label stored for key + "_component". An empty or malformed value, or an
     * app that is no longer installed, produces the same fallback text.
     */
    public final String labelFor(String key) {
        ComponentName component = ComponentName.unflattenFromString(prefs.getString(key + "_component", ""));
        if (component != null) {
            try {
                return getPackageManager().getActivityInfo(component, 0)
                        .loadLabel(getPackageManager()).toString();
            } catch (PackageManager.NameNotFoundException ignored) {
                return "Ch\u01b0a ch\u1ecdn";
            }
        }
        return "Ch\u01b0a ch\u1ecdn";
    }

    public final void showDeviceStatusDialog() {
        showDialog(new SystemInfoPanel(this,
                new ValueSupplier(deviceStatusMonitor, 0),
                new ActivityActionTask(this, 16),
                new ActivityActionTask(this, 17)));
    }

    /**
     * Refuses to show once the activity is finishing or destroyed, but still returns the dialog to
     * the caller. Counting the dialog before show lets updateCameraCover deactivate the camera
     * overlay before the dialog appears. DismissCallbackListener is attached to receive the
     * dismissal together with onDismissed.
     */
    public final AlertDialog showTrackedDialog(AlertDialog dialog, Runnable onDismissed) {
        if (!destroyed && !isFinishing() && !isDestroyed()) {
            openDialogs.add(dialog);
            openDialogCount++;
            updateCameraCover();
            dialog.setOnDismissListener(new DismissCallbackListener(this, dialog, onDismissed));
            dialog.show();
        }
        return dialog;
    }

    /**
     * NoOpAction serves as the dismiss callback, so callers that need no dismiss hook still go
     * through tracking.
     */
    public final void showDialog(AlertDialog dialog) {
        showTrackedDialog(dialog, new NoOpAction(1));
    }

    /**
     * Choosing the content already shown does nothing, except for DESKTOP, where it closes an open
     * desktop app and returns to the grid. A real change resets desktopAppOpen before the rebuild,
     * so a new desktop selection opens on the grid.
     */
    public final void setRightContent(RightContent content) {
        if (currentRightContent() == content) {
            if (content == RightContent.DESKTOP) leaveDesktopMode();
            return;
        }
        desktopAppOpen = false;
        prefs.edit().putString("right_content", content.label).apply();
        refreshRightPanel();
        if (mainSettings != null) mainSettings.refresh();
    }

    /**
     * At most one overlay is meant to run. The main overlay needs the activity started, no tracked
     * dialogs, no layout editing, no paused embeds, and no camera takeover. The alternate overlay
     * needs the same apart from layout editing, plus an active takeover.
     */
    public final void updateCameraCover() {
        if (cameraOverlay != null) {
            cameraOverlay.setActive(started && openDialogCount == 0
                    && !layoutEditing && !embedsPaused
                    && !cameraFullscreen);
        }
        if (alternateCameraOverlay != null) {
            alternateCameraOverlay.setActive(started && openDialogCount == 0
                    && !embedsPaused && cameraFullscreen);
        }
    }

    public final void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Does nothing until refreshRightPanel has created cameraContainer, so early refreshes cannot
     * touch containers that do not exist yet.
     */
    public final void applyReadings(VehicleReading readings) {
        if (cameraContainer == null) return;
        if (demoMode) {
            Float speed = readings.speed;
            // Demo speed is rounded to whole km/h, for example 29.6 becomes 30. Non-finite or
            // negative speed becomes null. Demo mode reports the camera as available, and reverse
            // only when the gear is "R".
            Integer roundedSpeed = speed != null && Float.isFinite(speed) && speed >= 0.0F
                    ? Integer.valueOf(Math.round(speed)) : null;
            Integer activeFlag = readings.valid ? 1 : 0;
            String gear = readings.gear;
            cameraStatus.update(true, activeFlag,
                    gear == null ? null : Boolean.valueOf("R".equals(gear)), roundedSpeed);
        } else {
            FytStatus snapshot = fytService.snapshot();
            cameraStatus.update(fytCameraAvailable, snapshot.acc, snapshot.reversing,
                    snapshot.sampleAvailable ? Integer.valueOf(snapshot.kph) : null);
        }
        // Takeover is requested for reverse or slow driving, unless the right panel already shows
        // the camera.
        boolean requestCamera = (cameraStatus.reverse || cameraStatus.slow)
                && currentRightContent() != RightContent.CAMERA;
        FramePerformanceMonitor monitor = frameMonitor;
        if (monitor != null) {
            String label = cameraStatus.getLabel();
            // Both monitor fields are written under the monitor's own lock, so the active flag and
            // its reason change together. An inactive state stores an empty reason.
            synchronized (monitor) {
                monitor.cameraPriorityActive = requestCamera;
                monitor.cameraPriorityReason = !requestCamera ? "" : label;
            }
        }
        if (requestCamera != cameraFullscreen) {
            // Entering takeover ends any layout editing first, so the edit frame does not stay
            // over the hidden panel.
            if (requestCamera && layoutEditing) {
                LayoutPanel panel = dashboardView.layout;
                if (panel != null && panel.editing) {
                    panel.applyLayout(false);
                }
            }
            cameraFullscreen = requestCamera;
            if (requestCamera) {
                if (pipMenu != null) pipMenu.dismiss();
                cameraContainer.setVisibility(View.GONE);
                alternateContainer.setVisibility(View.VISIBLE);
                // An available camera gets a fullscreen overlay. Otherwise an embed is created,
                // except in demo mode with "camera_mode" still "demo", where the container stays
                // empty.
                if (fytCameraAvailable) {
                    alternateCameraOverlay = new CameraOverlayView(this, true);
                    alternateContainer.addView(alternateCameraOverlay,
                            new FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.MATCH_PARENT,
                                    FrameLayout.LayoutParams.MATCH_PARENT));
                } else if (!demoMode || !"demo".equals(prefs.getString(
                        "camera_mode", "demo"))) {
                    alternateEmbed = new EmbedSlotView(this, prefs,
                            EmbedSlot.CAMERA, new ActivityActionTask(this, 7),
                            new ActivityActionTask(this, 5));
                    alternateContainer.addView(alternateEmbed,
                            new FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.MATCH_PARENT,
                                    FrameLayout.LayoutParams.MATCH_PARENT));
                }
                updateCameraMode();
            } else {
                // Leaving takeover clears the source key and discards the alternate views. The
                // underlying panel's label is then restored: the camera state for CAMERA content,
                // or the right-panel layout for anything else.
                cameraSourceKey = null;
                if (alternateCameraOverlay != null) alternateCameraOverlay.setActive(false);
                alternateCameraOverlay = null;
                alternateEmbed = null;
                alternateContainer.removeAllViews();
                alternateContainer.setVisibility(View.GONE);
                cameraContainer.setVisibility(View.VISIBLE);
                if (currentRightContent() == RightContent.CAMERA) {
                    dashboardView.showCameraState(labelFor("camera"),
                            !"demo".equals(prefs.getString("camera_mode", "demo")));
                } else {
                    updateRightPanelLayout();
                }
            }
            updateCameraCover();
            return;
        }
        // With no transition, an ongoing takeover still refreshes its label, because the priority
        // reason can change while the takeover stays active.
        if (requestCamera) {
            updateCameraMode();
        }
    }

    public final void updateClock() {
        if (clockView == null) return;
        // The clock text is rewritten on every call. The date work below runs only when the day in
        // TimeConfig.zone has changed since the last call.
        ZonedDateTime now = ZonedDateTime.now(TimeConfig.zone);
        clockView.setText(DateTimeFormatter.ofPattern("HH:mm", Locale.ROOT).format(now));
        if (dateView == null || now.toLocalDate().equals(currentDate)) return;
        LocalDate date = now.toLocalDate();
        currentDate = date;
        DateLabel description = describeDate(date);
        // The date label's " · " separator becomes a line break, giving a two-line date view. The
        // content description keeps the full sentence.
        dateView.setText(description.text.replace(" \u00b7 ", "\n"));
        dateView.setContentDescription(description.description);
    }

    /** Solar date with its Vietnamese lunar date (supported for 1900..2100). */
    private static DateLabel describeDate(LocalDate date) {
        // getValue() is 1 for Monday through 7 for Sunday. Monday becomes "T2", Saturday "T7", and
        // Sunday the "CN" label.
        String weekday = date.getDayOfWeek().getValue() == 7
                ? "CN" : "T" + (date.getDayOfWeek().getValue() + 1);
        String base = String.format(Locale.ROOT, "%s, %02d/%02d",
                weekday, date.getDayOfMonth(), date.getMonthValue());
        // Dates outside 1900..2100 skip the lunar calculation and show a dash in place of the
        // lunar part.
        if (date.getYear() >= 1900 && date.getYear() <= 2100) {
            if (date.getYear() < 1900 || date.getYear() > 2100) {
                throw new IllegalArgumentException("Supported years1900..2100");
            }
            // Julian day number
            int dayNumber = Math.toIntExact(date.toEpochDay() + 2440588L);
            // Estimates the lunation index from the mean lunar month of 29.530588853 days. The two
            // loops then correct the estimate until newMoonDay(lunation) ≤ dayNumber <
            // newMoonDay(lunation + 1), so the result is the month containing the day.
            int lunation = (int) Math.floor((dayNumber - 2451550.09765) / 29.530588853);
            while (AppUtils.newMoonDay(lunation) > dayNumber) lunation--;
            while (AppUtils.newMoonDay(lunation + 1) <= dayNumber) lunation++;
            int year = date.getYear();
            // Lunations before the month that findLunarMonthStart returns for this solar year
            // belong to the previous cycle. In that case the count starts from last year's
            // reference month.
            if (lunation < AppUtils.findLunarMonthStart(year)) {
                year--;
            }
            int firstLunation = AppUtils.findLunarMonthStart(year);
            int leapMonth = Integer.MIN_VALUE;
            // A gap of 13 lunations between two consecutive reference months means one month in
            // the cycle is a leap month. A gap of 12 leaves leapMonth at MIN_VALUE, which no
            // lunation can equal.
            if (AppUtils.findLunarMonthStart(year + 1) - firstLunation > 12) {
                // The leap month is the first one in which the sun stays in the same 30-degree sector.
                for (int offset = 1; offset <= 12; offset++) {
                    int candidate = firstLunation + offset;
                    // Both ends are shifted by the same 0.5 plus 7/24 of a day before the sun's
                    // longitude is sampled, so the two sector indices are comparable.
                    double start = AppUtils.newMoonDay(candidate) - 0.5 - 0.2916666666666667;
                    double end = AppUtils.newMoonDay(candidate + 1) - 0.5 - 0.2916666666666667;
                    // deltaT / 86400 converts the correction to days. Dividing the
                    // longitude by 30 gives the index of the sector the sun is in at each end of
                    // the lunation.
                    if ((int) Math.floor(AppUtils.sunLongitude(AppUtils.deltaT(start) / 86400.0 + start) / 30.0)
                            == (int) Math.floor(AppUtils.sunLongitude(AppUtils.deltaT(end) / 86400.0 + end) / 30.0)) {
                        leapMonth = candidate;
                        break;
                    }
                }
            }
            // Counting starts with firstLunation as number 11. Each ordinary month after it adds
            // one, wrapping 12 to 1 and advancing the year, so year ends up as the lunar year.
            int number = 11;
            boolean leap = false;
            // Trace without a leap month: lunation = firstLunation + 3 steps the number through 12
            // and 1 (where year increments) to 2. If the middle lunation were the leap month, the
            // result would be month 1, with leap cleared again by the ordinary month after it.
            for (int current = firstLunation + 1; current <= lunation; current++) {
                if (current == leapMonth) {
                    leap = true;
                } else {
                    leap = false;
                    if (++number == 13) {
                        year++;
                        number = 1;
                    }
                }
            }
            // The day of the lunar month counts from 1 on the new-moon day itself. For example, a
            // dayNumber two days after newMoonDay(lunation) gives day 3.
            int day = dayNumber - AppUtils.newMoonDay(lunation) + 1;
            if (day < 1 || day > 30) {
                throw new IllegalStateException("Invalid lunation");
            }
            // A leap month is marked with "N" in the short text and with a word in the spoken
            // description. The description also carries the lunar year computed by the loop above.
            return new DateLabel(base + " \u00b7 " + day + "/"
                    + number + (leap ? "N" : "") + " \u00c2L",
                    "D\u01b0\u01a1ng l\u1ecbch " + date + "; \u00e2m l\u1ecbch ng\u00e0y " + day
                            + ", th\u00e1ng " + number + (leap ? " nhu\u1eadn" : "")
                            + ", n\u0103m " + year + ", gi\u1edd Vi\u1ec7t Nam");
        }
        return new DateLabel(base.concat(" \u00b7 \u00c2L \u2014"),
                "D\u01b0\u01a1ng l\u1ecbch " + date
                        + "; ngo\u00e0i kho\u1ea3ng l\u1ecbch \u00e2m h\u1ed7 tr\u1ee3");
    }

    /**
     * Called while another content is shown, it switches the panel to camera and picks "fyt" or
     * "embedded" mode from the stored component. It then opens the app picker if no camera app has
     * been chosen yet.
     */
    public final void toggleCamera() {
        if (currentRightContent() != RightContent.CAMERA) {
            ComponentName component = ComponentName.unflattenFromString(
                    prefs.getString("camera_component", ""));
            prefs.edit().putString("right_content", "camera")
                    .putString("camera_mode", CameraOverlayView.isFourCameraActive(
                            this, component) ? "fyt" : "embedded").apply();
            refreshRightPanel();
            if (component == null) {
                pickAppForSlot("camera");
            }
            return;
        }
        prefs.edit().putString("right_content", "camera").apply();
        // Already showing the camera without an overlay: it switches to the overlay mode if the
        // camera is now available. Otherwise it retries the existing embed with a fresh retry
        // budget, asks for an app, or falls back to embedded mode.
        if (cameraOverlay == null) {
            if (CameraOverlayView.isFourCameraActive(this,
                    ComponentName.unflattenFromString(prefs.getString("camera_component", "")))) {
                prefs.edit().putString("camera_mode", "fyt").apply();
                refreshRightPanel();
                return;
            }
            if (rightEmbed != null) {
                rightEmbed.retryBudget.reset();
                rightEmbed.updateEmbed();
                return;
            }
            if (ComponentName.unflattenFromString(prefs.getString("camera_component", "")) == null) {
                pickAppForSlot("camera");
                return;
            }
            prefs.edit().putString("camera_mode", "embedded").apply();
            refreshRightPanel();
            return;
        }
        // An active overlay is deactivated and reactivated, which restarts it without rebuilding
        // the panel.
        if (cameraOverlay.active) {
            cameraOverlay.setActive(false);
            cameraOverlay.setActive(true);
        }
    }

    /**
     * An embedded app component exists only for APPLICATION content, or for DESKTOP with an app
     * open. Every other case returns null.
     */
    public final ComponentName currentRightComponent() {
        String slot = currentRightContent() == RightContent.APPLICATION ? "right"
                : currentRightContent() == RightContent.DESKTOP && desktopAppOpen ? "desktop" : null;
        return slot == null ? null : ComponentName.unflattenFromString(
                prefs.getString(slot.concat("_component"), ""));
    }

    /**
     * A null slot means "just launch" as a new task. The desktop slot delegates to assignDesktop,
     * which has its own conflict check.
     */
    public final void assignApp(String slot, ShortcutItem app) {
        if (slot == null) {
            safeStart(new Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_LAUNCHER).setComponent(app.component)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return;
        }
        if ("desktop".equals(slot)) {
            assignDesktop(app);
            return;
        }
        // Picking the app already embedded in the right panel or the map, with the map not in
        // widget mode, is a silent no-op.
        if ("right".equals(slot) && currentRightContent() == RightContent.APPLICATION
                && app.component.equals(ComponentName.unflattenFromString(prefs.getString("right_component", "")))) {
            return;
        }
        if ("map".equals(slot) && !"widget".equals(prefs.getString("map_mode", "embedded"))
                && app.component.equals(ComponentName.unflattenFromString(prefs.getString("map_component", "")))) {
            return;
        }
        // The map and the right panel cannot embed apps from the same package. Example: with an
        // app embedded on the map, choosing another activity of that package for the right panel
        // shows a toast and saves nothing.
        if ("right".equals(slot) || "map".equals(slot)) {
            boolean otherEmbedded = "right".equals(slot)
                    ? !"widget".equals(prefs.getString("map_mode", "embedded"))
                    : currentRightComponent() != null;
            ComponentName other = "right".equals(slot)
                    ? ComponentName.unflattenFromString(prefs.getString("map_component", ""))
                    : currentRightComponent();
            if (otherEmbedded && other != null
                    && other.getPackageName().equals(app.component.getPackageName())) {
                showToast("\u1ee8ng d\u1ee5ng n\u00e0y \u0111ang \u1edf \u00f4 c\u00f2n l\u1ea1i. H\u00e3y ch\u1ecdn \u1ee9ng d\u1ee5ng kh\u00e1c.");
                return;
            }
        }
        SharedPreferences.Editor editor = prefs.edit()
                .putString(slot.concat("_component"), app.component.flattenToString())
                .putString(slot.concat("_label"), app.label);
        if ("map".equals(slot)) {
            editor.putString("map_mode", "embedded");
        }
        if ("camera".equals(slot)) {
            editor.putString("camera_mode",
                    CameraOverlayView.isFourCameraActive(this, app.component) ? "fyt" : "embedded");
        }
        if ("right".equals(slot) || "map".equals(slot)) {
            // Moves the chosen app to the front of the recent list without duplicates. Recent "B,
            // C, A" with A chosen becomes "A, B, C".
            ArrayList<String> recent = new ArrayList<>();
            recent.add(app.component.flattenToString());
            for (String entry : AppUtils.parseComponentList(
                    prefs.getString(slot.concat("_recent_apps"), ""))) {
                if (!recent.contains(entry)) {
                    recent.add(entry);
                }
            }
            editor.putString(slot.concat("_recent_apps"), AppUtils.joinComponents(recent));
            // Assigning a right-panel app also switches the right content to "application", so
            // refreshRightPanel shows the new embed.
            if ("right".equals(slot)) {
                editor.putString("right_content", "application");
            }
        }
        editor.apply();
        // Map, camera and right slots are rebuilt at once. Other slots, such as music or climate,
        // only store the choice and show the toast.
        if ("map".equals(slot)) {
            refreshMapSlot();
        } else if ("camera".equals(slot)) {
            refreshCameraSlot();
        } else if ("right".equals(slot)) {
            refreshRightPanel();
        }
        showToast("\u0110\u00e3 ch\u1ecdn " + app.label);
    }

    /**
     * Ends any layout editing before installing the new split, and stores its serialized form
     * under "pip_layout".
     */
    public final void applyPipLayout(SplitLayout layout) {
        LayoutPanel panel = dashboardView.layout;
        if (panel != null) {
            panel.applyLayout(false);
            panel.currentLayout = layout;
            panel.requestLayout();
        }
        prefs.edit().putString("pip_layout", layout.serialize()).apply();
        // Embeds are updated only when their stored scale actually differs, which avoids needless
        // reloads. The right-panel embed and the takeover embed share the "pip_scale_right" value.
        if (mapEmbed != null) {
            int scale = ToStringBase.parseScale(
                    prefs.getString("pip_scale_map", null));
            if (mapEmbed.pipScale != scale) {
                mapEmbed.pipScale = scale;
                mapEmbed.updateEmbed();
            }
        }
        for (EmbedSlotView embed : new EmbedSlotView[] {
                rightEmbed, alternateEmbed }) {
            if (embed != null) {
                int scale = ToStringBase.parseScale(
                        prefs.getString("pip_scale_right", null));
                if (embed.pipScale != scale) {
                    embed.pipScale = scale;
                    embed.updateEmbed();
                }
            }
        }
    }

    /**
     * True only when the component belongs to another package, and that package's launcher query
     * returns that exact activity as exported and enabled in an enabled application. Null or
     * malformed names return false.
     */
    public final boolean isLaunchableComponent(String flattened) {
        ComponentName component = ComponentName.unflattenFromString(flattened);
        if (component != null && !component.getPackageName().equals(getPackageName())) {
            for (ResolveInfo info : getPackageManager().queryIntentActivities(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                            .setPackage(component.getPackageName()), 0)) {
                ActivityInfo activity = info.activityInfo;
                if (activity.exported && activity.enabled && activity.applicationInfo.enabled
                        && component.equals(new ComponentName(info.activityInfo.packageName,
                        info.activityInfo.name))) {
                    return true;
                }
            }
        }
        return false;
    }

    public final void bindWidget(String slot, AppWidgetProviderInfo info) {
        if (!"map".equals(slot) && !"music".equals(slot)) return;
        // Provider minimum sizes are pixel values. Width uses the resize minimum when the widget
        // resizes horizontally and declares one. Height goes through widgetHeightDp and then back
        // to pixels, with the special-case music widget fixed at 88 dp.
        float density = getResources().getDisplayMetrics().density;
        int minimumWidth =
                (info.resizeMode & AppWidgetProviderInfo.RESIZE_HORIZONTAL) != 0
                        && info.minResizeWidth > 0 ? info.minResizeWidth : info.minWidth;
        int minimumHeight = Math.round(("music".equals(slot)
                && ZibaWidgetHostView.isZibaWidget(info) ? 88 : widgetHeightDp(info)) * density);
        View target = "music".equals(slot) ? dashboardView.musicPanel : mapContainer;
        // The music panel may grow to 32% of the screen height, limited to 72..224 dp. For
        // example, 600 dp gives 192, 800 dp gives 224, and 200 dp gives 72. The map is checked
        // against its container's current height instead.
        int maxPanelDp = Math.max(72, Math.min(224,
                Math.round(getResources().getConfiguration().screenHeightDp * 0.32F)));
        int availableHeight = "music".equals(slot) ? Math.round(maxPanelDp * density) : target.getHeight();
        if (target.getWidth() >= minimumWidth && availableHeight >= minimumHeight) {
            // Any earlier pending bind is cancelled first, and the new id and slot are saved
            // before binding starts. This lets onActivityResult, or the next onCreate, find the id
            // whichever way the flow ends.
            cancelPendingWidget();
            int id = widgetHost.allocateAppWidgetId();
            prefs.edit().putInt("pending_widget", id).putString("pending_widget_slot", slot).apply();
            try {
                // When the platform grants binding directly, the flow continues straight to
                // configuration. Otherwise the system bind screen is opened, and its result
                // returns as request code 101.
                if (appWidgetManager.bindAppWidgetIdIfAllowed(id, info.getProfile(), info.provider, null)) {
                    configureWidget(id);
                    return;
                }
                Intent intent = new Intent("android.appwidget.action.APPWIDGET_BIND");
                intent.putExtra("appWidgetId", id);
                intent.putExtra("appWidgetProvider", info.provider);
                intent.putExtra("appWidgetProviderProfile", info.getProfile());
                startActivityForResult(intent, 101);
                return;
            } catch (RuntimeException e) {
                cancelPendingWidget();
                showToast("Firmware kh\u00f4ng cho ph\u00e9p g\u1eafn widget n\u00e0y");
                return;
            }
        }
        // The rejection toast reports the needed size in dp, for example 180 × 110 dp, so the user
        // can pick a smaller widget.
        showToast("Widget c\u1ea7n \u00f4 t\u1ed1i thi\u1ec3u " + Math.round(minimumWidth / density) + " \u00d7 "
                + Math.round(minimumHeight / density) + " dp. Ch\u1ecdn m\u1eabu widget nh\u1ecf h\u01a1n.");
    }

    /**
     * Called from onCreate to build a fresh view tree. The alternate state and both containers are
     * reset so that refreshRightPanel recreates them inside the new DashboardView.
     */
    public final void initLayout() {
        if (alternateCameraOverlay != null) alternateCameraOverlay.setActive(false);
        alternateCameraOverlay = null;
        alternateEmbed = null;
        cameraContainer = null;
        alternateContainer = null;
        cameraFullscreen = false;

        dashboardView = new DashboardView(this, new HomeCommandHandler(this));
        dashboardView.setOnApplyWindowInsetsListener(
                new InsetsPaddingListener(this, 0));
        dashboardView.climatePanel.rebuildButtons(
                ControlType.fromKeys(prefs.getString(
                        "climate_quick_actions", null)));
        MetalFinish paint = MetalFinish.fromKey(prefs.getString("vehicle_paint", "white"));
        CarView car = dashboardView.carView;
        car.bitmap = car.assets.tint(paint);
        car.invalidate();
        setContentView(dashboardView);
        // The container, clock and date references must be taken from the new dashboard before the
        // refresh calls below, because those calls and updateClock write into them.
        mapContainer = dashboardView.mapView;
        clockView = dashboardView.timeText;
        dateView = dashboardView.dateText;
        currentDate = null;
        refreshMapSlot();
        refreshMusicSlot();
        refreshRightPanel();
        refreshDashboard();
        updateClock();
        dashboardView.connectivity.bind(deviceStatusMonitor.latest);
        int generation = ++quickLaunchGeneration;
        // The generation value lets the quick-launch task tell whether a later initLayout has
        // started a newer load.
        backgroundExecutor.execute(new HomeTask(this, generation, 0));
    }

    /**
     * The camera navigation overlay is hidden immediately on the calling thread. The navigation
     * action itself runs on ioExecutor. A home request also closes the settings dialog.
     */
    public final void sendSystemNavigation(boolean home) {
        cameraNavOverlay.visibleUntil = 0L;
        cameraNavOverlay.keepVisible = false;
        cameraNavOverlay.hideOverlay();
        if (home) {
            if (mainSettings != null) {
                mainSettings.dismiss();
            }
        }
        ioExecutor.execute(new SystemNavigationTask(this, home));
    }

    public final void showCameraSourceDialog() {
        String[] choices = {
                "Camera trong \u00f4 \u00b7 " + labelFor("camera"),
                "M\u1edf camera b\u1eb1ng giao di\u1ec7n nguy\u00ean b\u1ea3n",
                "M\u00f4 ph\u1ecfng giao di\u1ec7n camera"
        };
        // The checked item reflects "camera_mode": "embedded" and "fyt" select the in-panel
        // camera, "external" selects the second item, and anything else, including the default
        // "demo", selects the simulation.
        showDialog(new AlertDialog.Builder(this)
                .setTitle("Ngu\u1ed3n camera")
                .setSingleChoiceItems(choices,
                        !"embedded".equals(prefs.getString("camera_mode", "demo"))
                                && !"fyt".equals(prefs.getString("camera_mode", "demo"))
                                ? "external".equals(prefs.getString("camera_mode", "demo")) ? 1 : 2
                                : 0,
                        new DialogChoiceListener(this, 0))
                .setNegativeButton("\u0110\u00f3ng", null)
                .create());
    }

    /**
     * Called after the camera source changes. With camera content shown, a full panel rebuild is
     * enough.
     */
    public final void refreshCameraSlot() {
        boolean available = CameraOverlayView.isFourCameraActive(this,
                ComponentName.unflattenFromString(
                        prefs.getString("camera_component", "")));
        fytCameraAvailable = available;
        cameraNavOverlay.navEnabled = available;
        if (!available) cameraNavOverlay.keepVisible = false;
        cameraNavOverlay.updateOverlay();
        if (currentRightContent() == RightContent.CAMERA) {
            refreshRightPanel();
            return;
        }
        // Otherwise any takeover views are discarded and cameraFullscreen is reset. The
        // refreshDashboard call below then reaches applyReadings, which rebuilds the takeover with
        // the new source if it is still requested.
        if (alternateCameraOverlay != null) alternateCameraOverlay.setActive(false);
        alternateCameraOverlay = null;
        alternateEmbed = null;
        if (alternateContainer != null) {
            alternateContainer.removeAllViews();
            alternateContainer.setVisibility(View.GONE);
        }
        cameraFullscreen = false;
        cameraSourceKey = null;
        if (cameraContainer != null) cameraContainer.setVisibility(View.VISIBLE);
        updateRightPanelLayout();
        refreshDashboard();
    }

    /**
     * Frees the allocated id, if any, and clears both pending keys, so processPendingWidgets is no
     * longer blocked. The follow-up action is posted on the main handler rather than run inline.
     */
    public final void cancelPendingWidget() {
        int id = prefs.getInt("pending_widget", -1);
        if (id != -1) widgetHost.deleteAppWidgetId(id);
        prefs.edit().remove("pending_widget")
                .remove("pending_widget_slot").apply();
        mainHandler.post(new ActivityActionTask(this, 3));
    }

    public final void pickAppForSlot(String slot) {
        // The title depends on the slot. Unknown slot names fall through to the music title.
        String title = "right".equals(slot) ? "\u1ee8ng d\u1ee5ng trong \u00f4 b\u00ean ph\u1ea3i"
                : slot == null ? "\u1ee8ng d\u1ee5ng"
                : "map".equals(slot) ? "Ch\u1ecdn \u1ee9ng d\u1ee5ng b\u1ea3n \u0111\u1ed3"
                : "camera".equals(slot)
                                ? "Ch\u1ecdn \u1ee9ng d\u1ee5ng camera"
                : "climate".equals(slot)
                                ? "Ch\u1ecdn \u1ee9ng d\u1ee5ng \u0111i\u1ec1u ho\u00e0" : "desktop".equals(slot)
                                ? "\u1ee8ng d\u1ee5ng Desktop mini" : "Ch\u1ecdn \u1ee9ng d\u1ee5ng \u00e2m nh\u1ea1c";
        String selected = slot == null ? "" :
                prefs.getString(slot.concat("_component"), "");
        ResultDispatcher dispatcher = new ResultDispatcher(this, slot, 0);
        // The app list is built on backgroundExecutor. The dispatcher receives the choice for this
        // slot together with the current selection.
        backgroundExecutor.execute(new AppLoadTask(this, title, selected, dispatcher, 0));
    }

    public final void showRightContentDialog() {
        RightContent[] values = {
                RightContent.CAMERA, RightContent.DESKTOP,
                RightContent.APPLICATION, RightContent.EMPTY
        };
        // The checked index is the position of the current content in values. A content missing
        // from that array gives -1, so no item is checked.
        showDialog(new AlertDialog.Builder(this)
                .setTitle("N\u1ed9i dung \u00f4 b\u00ean ph\u1ea3i")
                .setSingleChoiceItems(new String[] {
                        "Camera 360",
                        "Desktop mini \u00b7 L\u01b0\u1edbi \u1ee9ng d\u1ee5ng",
                        "\u1ee8ng d\u1ee5ng tu\u1ef3 ch\u1ecdn \u00b7 YouTube ho\u1eb7c app kh\u00e1c",
                        "\u0110\u1ec3 tr\u1ed1ng \u00b7 Gi\u1ea3m \u1ee9ng d\u1ee5ng ch\u1ea1y c\u00f9ng l\u00fac"
                }, Arrays.asList(values).indexOf(currentRightContent()),
                        new EnumChoiceListener(this, values, 0))
                .setNegativeButton("\u0110\u00f3ng", null)
                .create());
    }

    /**
     * Lists every installed widget provider. The picker prefers the package of the slot's chosen
     * app, then the package of the widget already bound, and otherwise "".
     */
    public final void chooseWidget(String slot) {
        List<AppWidgetProviderInfo> providers = appWidgetManager.getInstalledProviders();
        ArrayList<AppWidgetProviderInfo> entries = new ArrayList<>(providers);
        if (entries.isEmpty()) {
            showToast("Ch\u01b0a c\u00f3 app cung c\u1ea5p widget Android tr\u00ean m\u00e1y n\u00e0y");
            return;
        }
        AppWidgetProviderInfo bound =
                appWidgetManager.getAppWidgetInfo(prefs.getInt(slot.concat("_widget"), -1));
        ComponentName slotComponent = ComponentName.unflattenFromString(
                prefs.getString(slot.concat("_component"), ""));
        // Any earlier picker is dismissed first, so only one picker is open at a time. The new one
        // is tracked like any other dialog.
        if (widgetPicker != null) widgetPicker.dismiss();
        String title = "music".equals(slot)
                ? "Ch\u1ecdn widget \u00e2m nh\u1ea1c" : "Ch\u1ecdn widget b\u1ea3n \u0111\u1ed3";
        String preferredPackage = slotComponent != null
                ? slotComponent.getPackageName() : bound == null ? ""
                : bound.provider.getPackageName();
        widgetPicker = new WidgetPickerDialog(this, entries, title,
                preferredPackage, bound, new ResultDispatcher(this, slot, 1));
        showTrackedDialog(widgetPicker,
                new ActivityActionTask(this, 15));
    }

    /**
     * A missing slot key defaults to "map". A slot other than map or music, or an id without
     * provider info, abandons the pending bind instead.
     */
    public final void finishWidgetBinding(int id) {
        String slot = prefs.getString("pending_widget_slot", "map");
        if (!("map".equals(slot) || "music".equals(slot))
                || appWidgetManager.getAppWidgetInfo(id) == null) {
            cancelPendingWidget();
            return;
        }
        int existingAppWidgetId = prefs.getInt(slot + "_widget", -1);
        SharedPreferences.Editor editor = prefs.edit().putInt(slot + "_widget", id)
                .remove("pending_widget")
                .remove("pending_widget_slot");
        if ("map".equals(slot)) editor.putString("map_mode", "widget");
        editor.apply();
        // The previous widget id is freed only after the new one is stored, and only if it
        // differs. Rebinding the same id keeps it.
        if (existingAppWidgetId != -1 && existingAppWidgetId != id)
            widgetHost.deleteAppWidgetId(existingAppWidgetId);
        if ("map".equals(slot)) refreshMapSlot();
        else refreshMusicSlot();
        mainHandler.post(new ActivityActionTask(this, 3));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 104 writes the HVAC learner status as UTF-8 JSON to the chosen document. A saved
        // earlier session is attached under its own key when present. I/O or permission failures
        // show a toast instead.
        if (requestCode == 104) {
            if (resultCode == RESULT_OK
                    && data != null && data.getData() != null) {
                try (OutputStream output =
                        getContentResolver().openOutputStream(
                                data.getData())) {
                    if (output != null) {
                        JSONObject snapshot =
                                hvacLearner.buildStatusJson();
                        try {
                            JSONObject previousSnapshot =
                                    hvacLearner.previousSnapshot;
                            if (previousSnapshot != null) {
                                snapshot.put(
                                        "saved_previous_session_not_live",
                                        previousSnapshot);
                            }
                        } catch (JSONException ignored) {
                        }
                        output.write(snapshot.toString()
                                .getBytes(StandardCharsets.UTF_8));
                    }
                } catch (IOException | SecurityException e) {
                    showToast("Ch\u01b0a l\u01b0u \u0111\u01b0\u1ee3c; d\u00f9ng Sao ch\u00e9p JSON");
                }
            }
        } else if (requestCode == 110 || requestCode == 111) {
            if (resultCode != RESULT_OK || data == null
                    || data.getData() == null) {
                pendingBackup = null;
                return;
            }
            Uri uri = data.getData();
            if (requestCode == 110) {
                String backup = pendingBackup;
                pendingBackup = null;
                if (backup == null) {
                    showToast("H\u00e3y xu\u1ea5t l\u1ea1i c\u1ea5u h\u00ecnh");
                    return;
                }
                backgroundExecutor.execute(new ThreeArgTask(this, uri, backup, 2));
            } else {
                backgroundExecutor.execute(new TwoArgTask(this, uri, 6));
            }
        } else if (requestCode == 101 || requestCode == 102) {
            int widgetId = prefs.getInt("pending_widget", -1);
            if (resultCode != RESULT_OK || widgetId == -1) {
                cancelPendingWidget();
                mainHandler.post(
                        new ActivityActionTask(this, 3));
            } else if (requestCode == 101) {
                configureWidget(widgetId);
            } else {
                finishWidgetBinding(widgetId);
            }
        }
    }

    @Override
    public final void onBackPressed() {
        // Back first leaves layout editing, then closes an open desktop app when no camera
        // takeover is active. Only after that does it fall through to the default behaviour.
        LayoutPanel panel = dashboardView.layout;
        if (panel != null && panel.editing) {
            panel.applyLayout(false);
            return;
        }
        if (currentRightContent() == RightContent.DESKTOP
                && desktopAppOpen && !cameraFullscreen) {
            leaveDesktopMode();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences come first because every later step reads them.
        prefs = getSharedPreferences("lux_home", MODE_PRIVATE);
        if (savedInstanceState != null) {
            pendingBackup = savedInstanceState.getString("pending_backup");
        }
        updateManager = UpdateManager.getInstance(this);
        frameMonitor = new FramePerformanceMonitor(this);
        cameraNavOverlay = new CameraNavOverlay(this, prefs,
                new ActivityActionTask(this, 1),
                new ActivityActionTask(this, 2));
        demoMode = prefs.getBoolean("demo", false);
        ComponentName fytCameraForMigration = ComponentName.unflattenFromString(prefs.getString("camera_component", ""));
        // One-time migration: when the stored camera component passes isFourCameraActive,
        // "camera_mode" becomes "fyt" and a flag is set so this never runs again. A component that
        // fails the check leaves the flag unset, so the check repeats on later starts.
        if (!prefs.getBoolean("fyt_camera_migrated_016", false)
                && CameraOverlayView.isFourCameraActive(this, fytCameraForMigration)) {
            prefs.edit()
                    .putBoolean("fyt_camera_migrated_016", true)
                    .putString("camera_mode", "fyt")
                    .apply();
        }
        hvacLearner = new HvacLearner(this);
        if (!hvacLearner.listening) {
            try {
                IntentFilter filter = new IntentFilter("ac_car_newdata");
                // From API 33 the receiver is registered with RECEIVER_EXPORTED, so broadcasts
                // from other apps still reach it. Older releases use the two-argument form.
                if (Build.VERSION.SDK_INT >= 33) {
                    hvacLearner.context.registerReceiver(hvacLearner.receiver, filter, Context.RECEIVER_EXPORTED);
                } else {
                    hvacLearner.context.registerReceiver(hvacLearner.receiver, filter);
                }
                hvacLearner.listening = true;
            } catch (RuntimeException e) {
                // On failure the error is recorded and listening stays false, so onDestroy will
                // not unregister it.
                hvacLearner.stats.lastError = "Receiver: ".concat(e.getClass().getSimpleName());
            }
        }
        fytService = FytConnectionManager.getInstance(this);
        hvacUsb = HvacUsbManager.getInstance(this);
        hvacUsb.listener = new LaunchConsumer(hvacLearner, 2);
        deviceStatusMonitor = new DeviceStatusMonitor(this, new HomeCallback(this, 0));
        // Demo mode drives the screen from DemoDriveState. Otherwise NullVehicleDataSource is
        // used, and live values come from the service snapshot in refreshDashboard.
        vehicleDataSource = demoMode ? new DemoDriveState() : new NullVehicleDataSource();
        if (savedInstanceState != null && vehicleDataSource instanceof DemoDriveState) {
            DemoDriveState proximity = (DemoDriveState) vehicleDataSource;
            // Demo values are restored only if "driver" was saved. The defaults fill in keys
            // missing from older bundles, for example a 3 and 2 fan speed, 18 km/h and gear "D".
            if (savedInstanceState.containsKey("driver")) {
                proximity.climate =
                        new ClimateRequest(savedInstanceState.getFloat("driver"),
                                savedInstanceState.getFloat("passenger"),
                                savedInstanceState.getInt("driver_fan", 3),
                                savedInstanceState.getInt("passenger_fan", 2),
                                savedInstanceState.getBoolean("ac", true),
                                AirflowDirection.valueOf(savedInstanceState.getString("driver_airflow", "STRAIGHT")),
                                AirflowDirection.valueOf(savedInstanceState.getString("passenger_airflow", "STRAIGHT")));
                proximity.speed = savedInstanceState.getFloat("speed", 18.0f);
                proximity.gear = savedInstanceState.getString("gear", "D");
                proximity.frontRange =
                        savedInstanceState.getFloat("front_range", 0.8f);
                proximity.rearRange =
                        savedInstanceState.getFloat("rear_range", 1.2f);
                cameraAngle = savedInstanceState.getString("angle", "Sau");
                manualCamera = savedInstanceState.getBoolean("manual_camera");
            }
        }
        appWidgetManager = AppWidgetManager.getInstance(this);
        widgetHost = new WidgetHost(this, this);
        // On a fresh start, a pending bind left by an earlier process has no result coming back,
        // so its id is freed. After recreation it is kept, because onActivityResult may still
        // deliver the result.
        if (savedInstanceState == null
                && prefs.getInt("pending_widget", -1) != -1) {
            cancelPendingWidget();
        }
        getWindow().setNavigationBarColor(Color.BLACK);
        getWindow().setStatusBarColor(Color.BLACK);
        // initLayout runs last because it uses the data source, widget host, monitor and
        // preferences set up above.
        initLayout();
    }

    @Override
    public final void onDestroy() {
        // Setting destroyed first makes showTrackedDialog refuse new dialogs while teardown runs.
        // Looping over a copy stays valid even if a dismissal callback edits openDialogs.
        destroyed = true;
        for (AlertDialog dialog : new ArrayList<>(openDialogs)) dialog.dismiss();
        openDialogs.clear();
        if (widgetPicker != null) widgetPicker.dismiss();
        if (pipMenu != null) pipMenu.dismiss();
        // Pending ticks and posts on the main handler are dropped before the executors shut down.
        mainHandler.removeCallbacksAndMessages(null);
        if (frameMonitor != null) frameMonitor.close();
        if (cameraNavOverlay != null) cameraNavOverlay.close();
        ioExecutor.shutdownNow();
        if (deviceStatusMonitor != null) {
            deviceStatusMonitor.stopPolling();
            deviceStatusMonitor.executor.shutdownNow();
        }
        if (hvacUsb != null) hvacUsb.listener = null;
        if (hvacLearner != null) {
            hvacLearner.closed = true;
            if (hvacLearner.listening) {
                hvacLearner.context.unregisterReceiver(hvacLearner.receiver);
                hvacLearner.listening = false;
            }
            boolean pending = hvacLearner.saveScheduled;
            hvacLearner.handler.removeCallbacksAndMessages(null);
            hvacLearner.saveScheduled = false;
            // A pending history save is written now, before the activity goes away.
            if (pending) {
                hvacLearner.saveToFile();
            }
        }
        backgroundExecutor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public final void onLowMemory() {
        super.onLowMemory();
        releaseMemory(false);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent.getBooleanExtra("show_update", false) && resumed) {
            intent.removeExtra("show_update");
            showDialog(new UpdateDialog(this));
        }
        // Resetting nextUsbCheckTime to 0 removes any wait before the next check that uses it.
        nextUsbCheckTime = 0L;
        if (cameraOverlay != null) cameraOverlay.requestUpdate();
        if (alternateCameraOverlay != null) alternateCameraOverlay.requestUpdate();
    }

    @Override
    public final void onPause() {
        resumed = false;
        updateManager.listeners.remove(settingsRefresh);
        updateManager.mainHandler.removeCallbacks(updateManager.periodicCheckTask);
        updateManager.mainHandler.removeCallbacks(updateManager.downloadPollTask);
        frameMonitor.stopSampling();
        updateCameraCover();
        mainHandler.removeCallbacks(clockTicker);
        mainHandler.removeCallbacks(dataTicker);
        mainHandler.removeCallbacks(memoryTrimTicker);
        deviceStatusMonitor.stopPolling();
        super.onPause();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions,
                                            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Polling is restarted after a result for request 230, but only if it is already running.
        if (requestCode == 230
                && deviceStatusMonitor.pollTask != null) {
            deviceStatusMonitor.stopPolling();
            deviceStatusMonitor.startPolling();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        resumed = true;
        // Each ticker is removed before it runs, so a ticker still queued from an earlier resume
        // cannot run twice.
        mainHandler.removeCallbacks(clockTicker);
        clockTicker.run();
        AppUtils.hideSystemBars(getWindow());
        mainHandler.removeCallbacks(dataTicker);
        dataTicker.run();
        updateCameraCover();
        if (mainSettings != null) {
            mainSettings.refresh();
        }
        deviceStatusMonitor.startPolling();
        mainHandler.removeCallbacks(memoryTrimTicker);
        // The first memory trim tick fires 5 minutes (300000 ms) after the last resume.
        mainHandler.postDelayed(memoryTrimTicker, 300_000L);
        cameraNavOverlay.updateOverlay();
        Window window = getWindow();
        // The frame budget is one second divided by the refresh rate, floored at 30 Hz. For
        // example, 60 Hz gives 16,666,666 ns, 24 Hz is treated as 30 Hz and gives 33,333,333 ns,
        // and a missing display assumes 60 Hz.
        if (!frameMonitor.sampling) {
            frameMonitor.frameWindow = window;
            frameMonitor.frameGeneration++;
            frameMonitor.sampling = true;
            Display display = window.getDecorView().getDisplay();
            frameMonitor.frameBudgetNanos = (long) (1E09 / Math.max(30.0F,
                    display == null ? 60.0F : display.getRefreshRate()));
            window.addOnFrameMetricsAvailableListener(frameMonitor.frameMetricsListener, frameMonitor.handler);
            frameMonitor.handler.post(frameMonitor.samplerTask);
        }
        updateManager.listeners.addIfAbsent(settingsRefresh);
        updateManager.mainHandler.removeCallbacks(updateManager.periodicCheckTask);
        // The periodic update check is rescheduled 60 s after each resume. Removing it first
        // avoids keeping two copies queued.
        updateManager.mainHandler.postDelayed(updateManager.periodicCheckTask, 60_000L);
        updateManager.trackDownload();
        if (getIntent().getBooleanExtra("show_update", false)) {
            getIntent().removeExtra("show_update");
            showDialog(new UpdateDialog(this));
        }
        // A desktop grid built earlier reloads when the user returns, so app changes made while
        // away are picked up.
        if (desktopView != null) refreshDesktop();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only demo drive state is saved, under the same keys onCreate reads back. Live mode keeps
        // nothing but the pending backup.
        if (pendingBackup != null) outState.putString("pending_backup", pendingBackup);
        if (vehicleDataSource instanceof DemoDriveState) {
            DemoDriveState vehicle = (DemoDriveState) vehicleDataSource;
            ClimateRequest config = vehicle.climate;
            outState.putFloat("driver", config.zone1Temp);
            outState.putFloat("passenger", config.zone2Temp);
            outState.putInt("driver_fan", config.zone1Fan);
            outState.putInt("passenger_fan", config.zone2Fan);
            outState.putBoolean("ac", config.powerOn);
            outState.putString("driver_airflow", config.zone1Airflow.name());
            outState.putString("passenger_airflow", config.zone2Airflow.name());
            outState.putFloat("front_range",
                    vehicle.frontRange);
            outState.putFloat("rear_range",
                    vehicle.rearRange);
            outState.putFloat("speed", vehicle.speed);
            outState.putString("gear", vehicle.gear);
            outState.putString("angle", cameraAngle);
            outState.putBoolean("manual_camera", manualCamera);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        started = true;
        fytService.listeners.addIfAbsent(fytUpdateListener);
        // Binds the service only when no connection exists. The status text records whether
        // bindService accepted the request. A thrown RuntimeException stores its class name
        // instead.
        if (fytService.connection == null) {
            FytServiceConnection binder = new FytServiceConnection(fytService);
            fytService.connection = binder;
            try {
                fytService.statusText = (binder.connected = fytService.context.bindService(
                        new Intent("com.syu.ms.toolkit").setPackage("com.syu.ms"), binder,
                        Context.BIND_AUTO_CREATE))
                        ? "\u0110ang k\u1ebft n\u1ed1i FYT" : "Kh\u00f4ng t\u00ecm th\u1ea5y FYT";
            } catch (RuntimeException e) {
                fytService.statusText = e.getClass().getSimpleName();
            }
        }
        updateCameraCover();
        try {
            // A widget host that cannot listen still lets the home screen run. Widgets are then
            // simply not updated and a toast says why.
            widgetHost.startListening();
        } catch (RuntimeException e) {
            showToast("D\u1ecbch v\u1ee5 widget ch\u01b0a s\u1eb5n s\u00e0ng");
        }
    }

    @Override
    public final void onStop() {
        started = false;
        updateCameraCover();
        widgetHost.stopListening();
        fytService.listeners.remove(fytUpdateListener);
        FytServiceConnection binder = fytService.connection;
        fytService.connection = null;
        // The shared state is marked disconnected and the connection reference is cleared before
        // unbinding. Later onStart calls then create a fresh connection.
        fytService.state.setConnected(false);
        fytService.statusText = "\u0110\u00e3 ng\u1eaft FYT";
        if (binder != null) {
            if (binder.connected) {
                try {
                    fytService.context.unbindService(binder);
                } catch (RuntimeException ignored) {
                }
            }
            // Further cleanup of the old connection is queued on the service manager's own
            // executor rather than run on this thread.
            fytService.executor.execute(new TargetAction(binder, 3));
        }
        releaseMemory(false);
        super.onStop();
    }

    @Override
    public final void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Trims for TRIM_MEMORY_RUNNING_LOW and higher levels, which include the background
        // levels. Lower levels only reach super.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) releaseMemory(false);
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus hides the system bars again, reapplies insets and asks both camera
        // overlays to update.
        if (hasFocus) {
            AppUtils.hideSystemBars(getWindow());
            if (dashboardView != null) dashboardView.requestApplyInsets();
            if (cameraOverlay != null) cameraOverlay.requestUpdate();
            if (alternateCameraOverlay != null) alternateCameraOverlay.requestUpdate();
        }
    }

    /** Drops cached bitmaps; automatic calls are throttled to once a minute. */
    public final void releaseMemory(boolean manual) {
        // Does nothing before initLayout. Example: with automatic trims at 10,000 ms and 50,000 ms
        // elapsed, the second is skipped. One at 70,000 ms runs. A manual call always runs and
        // restarts the 60 s window.
        if (dashboardView == null) return;
        long now = SystemClock.elapsedRealtime();
        if (!manual && throttleState.time >= 0L && now - throttleState.time < 60_000L)
            return;
        throttleState.time = now;
        ImageView image = dashboardView.cameraImage;
        dashboardView.carView.assets.alphaMask = null;
        CameraSimulationView gauge = dashboardView.cameraSimulation;
        // The 360 bitmaps are kept only while that view is visible with its 360 angle. The camera
        // image is dropped only while it is hidden, so nothing on screen goes blank.
        if (!gauge.visible || !"360\u00b0".equals(gauge.angle)
                || gauge.getVisibility() != View.VISIBLE) {
            gauge.carTopBitmap = null;
            gauge.groundBitmap = null;
        }
        if (image.getVisibility() != View.VISIBLE) image.setImageDrawable(null);
        FramePerformanceMonitor monitor = frameMonitor;
        if (monitor != null) {
            String reason = manual ? "manual" : "unused resources";
            // Trim statistics are written under the monitor's lock, like the camera priority
            // fields.
            synchronized (monitor) {
                monitor.trimCount++;
                monitor.lastTrimElapsedMs = SystemClock.elapsedRealtime();
                monitor.lastTrimReason = reason;
            }
        }
    }

    /**
     * A widget that vanished cancels the bind. One without a configure activity completes at once.
     * Otherwise its configure screen opens with request code 102, and a launch failure cancels the
     * bind.
     */
    public final void configureWidget(int id) {
        AppWidgetProviderInfo info =
                appWidgetManager.getAppWidgetInfo(id);
        if (info == null) {
            cancelPendingWidget();
        } else if (info.configure == null) {
            finishWidgetBinding(id);
        } else {
            try {
                widgetHost.startAppWidgetConfigureActivityForResult(
                                this, id, 0, 102, null);
            } catch (RuntimeException e) {
                cancelPendingWidget();
                showToast("Kh\u00f4ng m\u1edf \u0111\u01b0\u1ee3c c\u1ea5u h\u00ecnh widget");
            }
        }
    }

    /**
     * Resolves the launch component of each fixed package in order, and skips packages that are
     * not installed or have no launcher activity.
     */
    public final ArrayList<String> defaultDesktopApps() {
        ArrayList<String> result = new ArrayList<>();
        for (String packageName : new String[] {
                "com.google.android.youtube", "com.zing.mp3",
                "com.android.chrome", "vn.vietmap.live"
        }) {
            Intent intent =
                    getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null && intent.getComponent() != null)
                result.add(intent.getComponent().flattenToString());
        }
        return result;
    }

    /**
     * Same approach as defaultDesktopApps with a shorter package list. An empty result is possible
     * when none of the packages are installed.
     */
    public final ArrayList<String> defaultQuickLaunchApps() {
        ArrayList<String> result = new ArrayList<>();
        for (String packageName : new String[] {
                "com.google.android.youtube",
                "com.zing.mp3",
                "com.google.android.apps.maps"
        }) {
            Intent intent =
                    getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null && intent.getComponent() != null)
                result.add(intent.getComponent().flattenToString());
        }
        return result;
    }

    /**
     * Only acts while an app is open in desktop mode. The rebuild then shows the mini grid again.
     */
    public final void leaveDesktopMode() {
        if (currentRightContent() != RightContent.DESKTOP || !desktopAppOpen) return;
        desktopAppOpen = false;
        refreshRightPanel();
    }

    public final void showHelpDialog() {
        showDialog(new AlertDialog.Builder(this)
                .setTitle("B\u1ea3n \u0111\u1ed3 v\u00e0 camera trong \u00f4")
                .setMessage(
                        "Ch\u1ecdn app b\u1ea3n \u0111\u1ed3 v\u00e0 app camera trong C\u00e0i \u0111\u1eb7t. Hai app d\u00f9ng hai \u00f4 \u0111\u1ed9c l\u1eadp. Ch\u1ecdn Ngu\u1ed3n camera \u0111\u1ec3 tr\u1edf v\u1ec1 m\u00f4 ph\u1ecfng. Khi d\u00f9ng app camera, c\u00e1c v\u1ea1ch, kho\u1ea3ng c\u00e1ch v\u00e0 n\u00fat \u0111\u1ed5i g\u00f3c c\u1ee7a launcher \u0111\u01b0\u1ee3c \u1ea9n; thao t\u00e1c trong app camera c\u1ee7a h\u00e3ng.\n\nB\u1ea3n th\u1eed c\u1ea7n b\u1eadt c\u1ea7u n\u1ed1i qua ADB t\u1eeb m\u00e1y t\u00ednh; xem h\u01b0\u1edbng d\u1eabn k\u00e8m APK. Kh\u1edfi \u0111\u1ed9ng l\u1ea1i \u0111\u1ea7u m\u00e0n h\u00ecnh, c\u1eadp nh\u1eadt ho\u1eb7c bu\u1ed9c d\u1eebng Lux Home th\u00ec c\u1ea7n b\u1eadt l\u1ea1i c\u1ea7u n\u1ed1i. \u0110\u00e3 th\u1eed Maps tr\u00ean TexPad Android 10. Camera FYT \u0111\u00e3 h\u1ed7 tr\u1ee3 \u0111\u1eb7t c\u1eeda s\u1ed5 OEM v\u00e0o v\u00f9ng camera c\u1ee7a Lux Home tr\u00ean b\u1ea3n firmware \u0111\u00e3 ki\u1ec3m tra. C\u00e1c app kh\u00e1c c\u00f3 th\u1ec3 v\u1eabn ph\u1ee7 display ch\u00ednh. App camera c\u00f3 th\u1ec3 kh\u00f4ng cho ch\u1ea1y tr\u00ean m\u00e0n h\u00ecnh ph\u1ee5 ho\u1eb7c c\u00f3 l\u1edbp video ri\u00eang. N\u1ebfu kh\u00f4ng nh\u00fang \u0111\u01b0\u1ee3c, d\u00f9ng n\u00fat m\u1edf camera to\u00e0n m\u00e0n h\u00ecnh; launcher kh\u00f4ng t\u1ef1 chuy\u1ec3n sang h\u00ecnh m\u00f4 ph\u1ecfng.\n\nVietmap Live c\u00f3 th\u1ec3 y\u00eau c\u1ea7u t\u00e0i kho\u1ea3n ri\u00eang. Kh\u00f4ng \u0111\u0103ng nh\u1eadp thay b\u1ea1n.")
                .setPositiveButton("\u0110\u00f3ng", null)
                .setNeutralButton("Ng\u1eaft c\u1ea7u n\u1ed1i",
                        new EmbedStopListener())
                .create());
    }

    /**
     * With no stored component, the picker opens instead. A failed launch also reopens the picker,
     * so a stale choice can be replaced at once.
     */
    public final void launchSlot(String slot) {
        ComponentName component = ComponentName.unflattenFromString(
                prefs.getString(slot.concat("_component"), ""));
        if (component == null) {
            pickAppForSlot(slot);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(component)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (RuntimeException e) {
            showToast(
                    "App \u0111\u00e3 ch\u1ecdn kh\u00f4ng c\u00f2n m\u1edf \u0111\u01b0\u1ee3c. Ch\u1ecdn l\u1ea1i \u1ee9ng d\u1ee5ng.");
            pickAppForSlot(slot);
        }
    }

    /**
     * Does nothing unless a desktop grid exists. The grid and a fresh generation number are passed
     * to the background task, so only the latest load's number matches.
     */
    public final void refreshDesktop() {
        if (desktopView == null) return;
        int generation = ++desktopLoadGeneration;
        backgroundExecutor.execute(new UsbReadTask(this, desktopView, generation, 1));
    }

    /**
     * Uses the vertical resize minimum when the widget can resize vertically and declares one, and
     * otherwise minHeight. The pixel value is converted to dp: 220 px at density 2.0 gives 110 dp.
     */
    public final int widgetHeightDp(AppWidgetProviderInfo info) {
        float density = getResources().getDisplayMetrics().density;
        int heightPx = (info.resizeMode & AppWidgetProviderInfo.RESIZE_VERTICAL) != 0
                && info.minResizeHeight > 0 ? info.minResizeHeight
                : info.minHeight;
        return Math.round(heightPx / density);
    }

    /**
     * The panel label comes from the desktop app, the grid or the right-slot app. EMPTY content
     * and the bare grid are described as placeholders.
     */
    public final void updateRightPanelLayout() {
        RightContent mode = currentRightContent();
        boolean desktopPanel = mode == RightContent.DESKTOP;
        boolean desktopAppShown = desktopPanel && desktopAppOpen;
        String label;
        if (desktopPanel)
                label = !desktopAppOpen ? "Desktop mini" : labelFor("desktop");
        else label = labelFor("right");
        dashboardView.showCameraState(label, true);
        dashboardView.updateCameraDescriptions(label,
                currentRightContent() == RightContent.EMPTY
                        || (desktopPanel && !desktopAppOpen));
        dashboardView.desktopMiniButton.setVisibility(desktopAppShown ? View.VISIBLE : View.GONE);
        ViewGroup.LayoutParams layoutParams = dashboardView.rightPanel.getLayoutParams();
        // Compact layouts give the panel the full width. Otherwise it is 144 dp while a desktop
        // app is open and 96 dp in every other case.
        layoutParams.width = dashboardView.compact
                ? ViewGroup.LayoutParams.MATCH_PARENT : dashboardView.dpToPx(desktopAppShown ? 144.0F : 96.0F);
        dashboardView.rightPanel.setLayoutParams(layoutParams);
    }

    /**
     * Refuses a package that the map already embeds (the map is not in widget mode), mirroring the
     * check in assignApp. An accepted app is stored and opened immediately in the right panel.
     */
    public final void assignDesktop(ShortcutItem app) {
        ComponentName mapped =
                ComponentName.unflattenFromString(prefs.getString("map_component", ""));
        if (!"widget".equals(prefs.getString("map_mode", "embedded")) && mapped != null
                && mapped.getPackageName().equals(app.component.getPackageName())) {
            showToast("\u1ee8ng d\u1ee5ng n\u00e0y \u0111ang \u1edf \u00f4 b\u00ean tr\u00e1i. H\u00e3y ch\u1ecdn \u1ee9ng d\u1ee5ng kh\u00e1c.");
            return;
        }
        prefs.edit().putString("desktop_component", app.component.flattenToString())
                .putString("desktop_label", app.label).apply();
        desktopAppOpen = true;
        refreshRightPanel();
    }
}
