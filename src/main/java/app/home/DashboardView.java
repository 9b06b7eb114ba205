/*
 * Builds the car home-screen dashboard as one vertical LinearLayout: a header with a status badge
 * and connectivity bar, a content area with a map card, a clock and gauge column and a camera
 * column, and a climate strip at the bottom. The constructor picks landscape or portrait from the
 * screen size. In landscape the three columns go into a LayoutPanel next to an app rail; in
 * portrait the map sits above a row that splits the other two columns. Later, public update
 * methods write vehicle, shortcut, HVAC and camera state into the view fields captured during
 * construction. Clicks reach the shared HomeCommandHandler through small Runnable wrappers, each
 * carrying a numeric code.
 */
package app.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.usb.HomeCommandHandler;
import io.fennevia.luxhome.HomeActivity;
import io.fennevia.luxhome.R;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * All children are created in the constructor, so every final view field is non-null once it
 * returns. appList and layout are assigned only on the landscape path and stay null in portrait.
 */
public final class DashboardView extends LinearLayout {
    public final HomeActivity host;
    public final HomeCommandHandler handler;
    /**
     * True below 1100 dp of width. It makes rightPanel full width and gives the camera header 104
     * dp instead of 56 dp, so the memory row and the controls stack instead of sharing one band.
     */
    public final boolean compact;
    /**
     * True only when the width is at least 680 dp and also larger than the height.
     */
    public final boolean landscape;
    public final ConnectivityBar connectivity;
    public final TextView demoBadge;
    public final TextView timeText;
    public final TextView dateText;
    public final CarView carView;
    public final TextView speedText;
    public final TextView gearBadge;
    public final TextView rpmText;
    public final TextView coolantText;
    public final TextView voltageText;
    public final LinearLayout angleRow;
    public final FrameLayout rightPanel;

    public final FrameLayout musicPanel;
    public final FrameLayout mapView;
    public final LinearLayout cameraActions;
    public final FrameLayout desktopMiniButton;
    public final FrameLayout reconnectButton;
    /**
     * Not final because only the landscape branch assigns them; setAppList and startLayoutEditing
     * check for null before use.
     */
    public AutoSizeLayout appList;
    public LayoutPanel layout;
    /**
     * Insertion order follows the angles array, so iteration yields "360°", "Trước", "Sau" in the
     * same order as the chips on screen.
     */
    public final LinkedHashMap<String, TextView> angleViews = new LinkedHashMap<>();
    public final ClimateStrip climatePanel;

    public final ImageView cameraImage;
    public final CameraSimulationView cameraSimulation;
    public final ImageView cameraIcon;
    public final TextView simulationLabel;
    public final TextView distanceView;
    public final FrameLayout cameraPage;
    /**
     * Starts as the "Sau" key of angleViews. Keys compare as exact strings, so this value must
     * keep the same spelling as the chip labels.
     */
    public String selectedAngle = "Sau";
    /**
     * Mirrors the showCamera argument of the last showCameraState call; it is false until that
     * method first runs.
     */
    public boolean cameraLive;

    /**
     * Build order matters here. connectivity must exist before its memoryRow goes into the camera
     * card, musicPanel must be attached before buildWidgetPanel reads its layout params, and
     * compact must be set before rightPanel is sized.
     */
    public DashboardView(HomeActivity host, HomeCommandHandler handler) {
        super(host);
        this.host = host;
        this.handler = handler;
        setOrientation(VERTICAL);
        setBackground(new HomeBackgroundDrawable(host));
        setPadding(dpToPx(8), dpToPx(4), dpToPx(8), dpToPx(8));
        // widthDp holds the screen width in dp, not the smaller edge; every breakpoint below
        // compares against width.
        int widthDp = getResources().getConfiguration().screenWidthDp;
        // Worked cases: 1280 x 720 dp is landscape; 800 x 1280 dp is portrait because it is taller
        // than wide; 600 x 400 dp is portrait because 600 is below 680.
        boolean isLandscape = widthDp >= 680 && widthDp > getResources().getConfiguration().screenHeightDp;
        this.landscape = isLandscape;

        FrameLayout header = new FrameLayout(host);
        HeaderEmblemView emblem = new HeaderEmblemView(host);
        header.addView(emblem, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout leftGroup = createRow();
        setPaddingDp(leftGroup, 8, 0);
        this.demoBadge = createText("DEMO", 9, 0xFFE8B965, true);
        setPaddingDp(demoBadge, 8, 4);
        demoBadge.setContentDescription("Trạng thái kết nối xe");
        leftGroup.addView(demoBadge);
        // In landscape both header groups fill the 58 dp header. In portrait the 104 dp header
        // gives this group a fixed 54 dp band at the top, and the connectivity group a 48 dp band
        // at the bottom.
        header.addView(leftGroup, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, isLandscape ? LayoutParams.MATCH_PARENT : dpToPx(54), Gravity.LEFT | Gravity.TOP));

        LinearLayout rightGroup = createRow();
        setPaddingDp(rightGroup, 4, 0);
        // Its memoryRow is re-hosted in the camera card further down, so this bar has to be
        // created before that card.
        this.connectivity = new ConnectivityBar(host, new DashboardButtonAction(handler, 3));
        rightGroup.addView(connectivity);
        header.addView(rightGroup, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, isLandscape ? LayoutParams.MATCH_PARENT : dpToPx(48), Gravity.RIGHT | (isLandscape ? Gravity.TOP : Gravity.BOTTOM)));

        // The header is 58 dp in landscape and 104 dp in portrait, where it also holds the footer
        // buttons added at the end of the constructor.
        addView(header, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(isLandscape ? 58 : 104)));
        addSpacer(this, 6);

        // A row in landscape, so the rail and the LayoutPanel sit side by side, and a column in
        // portrait, where the map stacks above the lower row.
        LinearLayout content = isLandscape ? createRow() : createColumn();
        content.setGravity(Gravity.FILL);
        if (isLandscape) {
            LinearLayout rail = createColumn();
            rail.setGravity(Gravity.CENTER);
            rail.setBackground(AppUtils.createRoundedBackground(host, 0x8A111C30, 18, 0x446E90AC));
            // The home entry is built already selected and takes a NoOpAction, so tapping it
            // triggers no handler command.
            addNavItem(rail, R.drawable.mdi_home_outline, "Màn hình chính", new NoOpAction(0), true);

            ScrollView scrollView = new ScrollView(host);
            scrollView.setVerticalScrollBarEnabled(false);
            scrollView.setFillViewport(true);
            // Taps on shortcuts go to a LaunchConsumer with code 0 and reorders to one with code
            // 1, both on the same handler.
            this.appList = new AutoSizeLayout(host, new LaunchConsumer(handler, 0));
            appList.onReorder = new LaunchConsumer(handler, 1);
            scrollView.addView(appList);
            // Zero height with weight 1 lets the scroll area take all rail height left between the
            // home item and the two bottom items.
            rail.addView(scrollView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
            addNavItem(rail, R.drawable.mdi_view_grid_outline, "Danh sách ứng dụng",
                    new DashboardButtonAction(handler, 5), false);
            addNavItem(rail, R.drawable.mdi_cog_outline, "Cài đặt Lux Home",
                    new DashboardButtonAction(handler, 6), false);
            content.addView(rail, new LinearLayout.LayoutParams(dpToPx(68), LayoutParams.MATCH_PARENT));
            addSpacer(content, 8);
        }

        LinearLayout firstColumn = createColumn();
        FrameLayout mapCard = new FrameLayout(host);
        mapCard.setBackground(AppUtils.createRoundedBackground(host, 0x8A111C30, 16, 0x446E90AC));
        mapCard.setClipToOutline(true);
        this.mapView = new FrameLayout(host);
        mapCard.addView(mapView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The map card takes all height in the first column through weight 1.
        firstColumn.addView(mapCard, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        // Created here but filled only by buildWidgetPanel, after it has been attached to
        // secondColumn.
        this.musicPanel = new FrameLayout(host);
        musicPanel.setBackground(AppUtils.createRoundedBackground(host, 0x8A111C30, 12, 0x446E90AC));
        musicPanel.setClipToOutline(true);

        LinearLayout secondColumn = createColumn();
        secondColumn.setBackground(AppUtils.createRoundedBackground(host, 0x8A111C30, 18, 0x446E90AC));
        secondColumn.setClipToOutline(true);
        secondColumn.setPadding(dpToPx(8), dpToPx(2), dpToPx(8), dpToPx(8));

        ClockCardView clock = new ClockCardView(host);
        this.timeText = clock.timeView;
        this.dateText = clock.dateView;
        secondColumn.addView(clock, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(124)));
        addSpacer(secondColumn, 4);

        LinearLayout gaugeCard = createColumn();
        GradientDrawable gaugeBackground = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{0xFF1B2A3D, 0xFF111D2C});
        gaugeBackground.setCornerRadius(dpToPx(14));
        gaugeCard.setBackground(gaugeBackground);
        gaugeCard.setClipToOutline(true);
        secondColumn.addView(gaugeCard, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        this.carView = new CarView(host);
        gaugeCard.addView(carView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout speedRow = createRow();
        speedRow.setGravity(Gravity.CENTER);
        this.speedText = AppUtils.createTextView(host, "0",
                widthDp < 1000 ? 56 : 64, 0xFFF2F6FF);
        speedText.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        // Tabular figures keep every digit the same width, so the number does not shift sideways
        // as the speed changes.
        speedText.setFontFeatureSettings("tnum");
        speedText.setSingleLine(true);
        speedText.setGravity(Gravity.CENTER);
        speedRow.addView(speedText);
        addSpacer(speedRow, 8);
        speedRow.addView(createText("km/h", 12, 0xFFAEBED1, false));
        this.gearBadge = createText("", 18, 0xFF85D8FF, true);
        gearBadge.setGravity(Gravity.CENTER);
        gearBadge.setBackground(AppUtils.createRoundedBackground(host, 0xA335668C, 10, 0x446E90AC));
        // Starts hidden with empty text; no method in this class makes it visible or sets its
        // text.
        gearBadge.setVisibility(GONE);
        LinearLayout.LayoutParams speedBadgeParams = new LinearLayout.LayoutParams(dpToPx(32), dpToPx(36));
        speedBadgeParams.leftMargin = dpToPx(12);
        speedRow.addView(gearBadge, speedBadgeParams);
        gaugeCard.addView(speedRow, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(84)));

        LinearLayout stats = createRow();
        this.rpmText = addStat(stats, "RPM");
        this.coolantText = addStat(stats, "NƯỚC");
        this.voltageText = addStat(stats, "ẮC QUY");
        secondColumn.addView(stats, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(52)));
        addSpacer(secondColumn, 8);
        secondColumn.addView(musicPanel, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(88)));
        // Must come after musicPanel is added to secondColumn. setPanelHeight calls
        // getLayoutParams on it, and that returns null for a view with no parent.
        buildWidgetPanel();

        LinearLayout cameraColumn = createColumn();
        cameraColumn.setBackground(AppUtils.createRoundedBackground(host, 0x8A111C30, 18, 0x446E90AC));
        cameraColumn.setClipToOutline(true);
        setPaddingDp(cameraColumn, 8, 8);
        this.angleRow = createRow();
        // Each label is the key in angleViews, the visible chip text and the argument passed to
        // TwoArgTask. Changing one spelling changes all three.
        String[] angles = {"360°", "Trước", "Sau"};
        // Each chip gets weight 1 and a 48 dp minimum, so the three angles share the row width
        // equally, with 3 dp margins on each side.
        for (String angle : angles) {
            String description = "Góc mô phỏng " + angle;
            // Each chip carries its own label, so a tap passes that exact string with code 4 to
            // the handler.
            Runnable action = new TwoArgTask(handler, angle, 4);
            TextView chip = createText(angle, 15, 0xFFF2F6FF, true);
            chip.setGravity(Gravity.CENTER);
            chip.setMinWidth(dpToPx(48));
            chip.setMinHeight(dpToPx(48));
            setPaddingDp(chip, 6, 0);
            bindClick(chip, description, action);
            angleViews.put(angle, chip);
            LinearLayout.LayoutParams chipParams = new LinearLayout.LayoutParams(0, dpToPx(48), 1);
            chipParams.setMargins(dpToPx(3), 0, dpToPx(3), 0);
            angleRow.addView(chip, chipParams);
        }
        // A fixed 48 dp settings button closes the angle row after the three weighted chips.
        FrameLayout pipSettingButton = createIconButton(R.drawable.mdi_cog_outline,
                "Chọn ứng dụng PiP", new DashboardButtonAction(handler, 7), false);
        angleRow.addView(pipSettingButton, new LinearLayout.LayoutParams(dpToPx(48), dpToPx(48)));
        this.compact = widthDp < 1100;
        FrameLayout cameraCard = new FrameLayout(host);
        cameraCard.addView(connectivity.memoryRow,
                new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, dpToPx(50), Gravity.LEFT | Gravity.TOP));
        // angleRow and cameraActions fill the same bounds inside this frame; showCameraState shows
        // exactly one of them based on cameraLive.
        this.rightPanel = new FrameLayout(host);
        rightPanel.addView(angleRow, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.cameraActions = createRow();
        cameraActions.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        this.desktopMiniButton = createIconButton(R.drawable.mdi_view_grid_outline,
                "Về Desktop mini", new DashboardButtonAction(handler, 1), false);
        // Hidden from the start; showCameraState hides it again, and nothing in this class shows
        // it.
        desktopMiniButton.setVisibility(GONE);
        cameraActions.addView(desktopMiniButton, new LinearLayout.LayoutParams(dpToPx(48), dpToPx(48)));
        this.reconnectButton = createIconButton(R.drawable.mdi_sync,
                "Kết nối lại ứng dụng camera", new DashboardButtonAction(handler, 2), false);
        cameraActions.addView(reconnectButton, new LinearLayout.LayoutParams(dpToPx(48), dpToPx(48)));
        FrameLayout cameraSettingButton = createIconButton(R.drawable.mdi_cog_outline,
                "Chọn ứng dụng PiP", new DashboardButtonAction(handler, 4), false);
        cameraActions.addView(cameraSettingButton, new LinearLayout.LayoutParams(dpToPx(48), dpToPx(48)));
        cameraActions.setVisibility(GONE);
        rightPanel.addView(cameraActions, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Compact example: the card is 104 dp tall, so the 50 dp memory row at the top and this 48
        // dp panel at the bottom use 98 dp and do not overlap. Wider screens use a 56 dp card,
        // where both share the band and the panel keeps to the right 240 dp.
        cameraCard.addView(rightPanel, new FrameLayout.LayoutParams(compact ? LayoutParams.MATCH_PARENT : dpToPx(240), dpToPx(48), Gravity.RIGHT | Gravity.BOTTOM));
        cameraColumn.addView(cameraCard, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(compact ? 104 : 56)));
        addSpacer(cameraColumn, 8);

        FrameLayout mediaFrame = new FrameLayout(host);
        mediaFrame.setBackground(AppUtils.createRoundedBackground(host, 0x80101C32, 16, 0x446E90AC));
        mediaFrame.setClipToOutline(true);
        // FrameLayout draws children in the order they are added: the camera image at the bottom,
        // then the simulation, icon, label and distance bar, and cameraPage on top whenever it is
        // visible.
        cameraImage = new ImageView(host);
        cameraImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cameraImage.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        mediaFrame.addView(cameraImage, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        cameraSimulation = new CameraSimulationView(host);
        mediaFrame.addView(cameraSimulation, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        cameraIcon = createIcon(R.drawable.mdi_camera_outline, 0xFFAEBED1);
        mediaFrame.addView(cameraIcon, new FrameLayout.LayoutParams(dpToPx(48), dpToPx(48), Gravity.CENTER));
        simulationLabel = createText("MÔ PHỎNG CAMERA · SAU", 10, 0xFFF2F6FF, true);
        setPaddingDp(simulationLabel, 8, 4);
        simulationLabel.setBackground(AppUtils.createRoundedBackground(host, 0xCC07171E, 8, Color.TRANSPARENT));
        FrameLayout.LayoutParams cameraTextParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
        cameraTextParams.setMargins(dpToPx(8), dpToPx(8), 0, 0);
        mediaFrame.addView(simulationLabel, cameraTextParams);
        distanceView = createText("PHÍA SAU 1,2 m", 14, 0xFFF2F6FF, true);
        distanceView.setGravity(Gravity.CENTER);
        distanceView.setBackground(AppUtils.createRoundedBackground(host, 0xE607171E, 12, 0x446E90AC));
        FrameLayout.LayoutParams distanceParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(40), Gravity.BOTTOM);
        distanceParams.setMargins(dpToPx(12), 0, dpToPx(12), dpToPx(10));
        mediaFrame.addView(distanceView, distanceParams);
        cameraPage = new FrameLayout(host);
        // Stays hidden until showCameraState is called with showCamera true.
        cameraPage.setVisibility(GONE);
        mediaFrame.addView(cameraPage, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        cameraColumn.addView(mediaFrame, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        if (isLandscape) {
            // Reads the saved "pip_layout" string from the private "lux_home" preferences. When no
            // value is saved it passes null to SplitLayout.parse.
            SharedPreferences prefs = host.getSharedPreferences("lux_home", Context.MODE_PRIVATE);
            this.layout = new LayoutPanel(
                    host, firstColumn, secondColumn, cameraColumn,
                    SplitLayout.parse(prefs.getString("pip_layout", null)),
                    new ScreenStateApplier(handler, prefs));
            content.addView(layout, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        } else {
            content.addView(firstColumn, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
            addSpacer(content, 8);
            LinearLayout lower = createRow();
            // Weights split the width left after the 8 dp spacer. For example, 1000 px remaining
            // gives 360 px to the gauge column and 640 px to the camera column.
            lower.addView(secondColumn, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, .36f));
            addSpacer(lower, 8);
            lower.addView(cameraColumn, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, .64f));
            content.addView(lower, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        }
        addView(content, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        addSpacer(this, 8);
        this.climatePanel = new ClimateStrip(host, handler);
        // Height follows the orientation ClimateStrip chose for itself: 92 dp when horizontal, 224
        // dp when vertical.
        int climateDp = climatePanel.getOrientation() == LinearLayout.HORIZONTAL ? 92 : 224;
        addView(climatePanel, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(climateDp)));
        if (!isLandscape) {
            // Portrait has no rail, so its app-list and settings buttons go in the header's
            // top-right band instead, sending the same codes 5 and 6.
            LinearLayout footer = createRow();
            footer.addView(createIconButton(R.drawable.mdi_view_grid_outline,
                    "Danh sách ứng dụng", new DashboardButtonAction(handler, 5), false));
            footer.addView(createIconButton(R.drawable.mdi_cog_outline,
                    "Cài đặt Lux Home", new DashboardButtonAction(handler, 6), false));
            header.addView(footer, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, dpToPx(54),
                    Gravity.RIGHT | Gravity.TOP));
        }
    }

    /**
     * Puts the split layout panel into edit mode, showing its resize handles and edit bar.
     */
    public final void startLayoutEditing() {
        // layout only exists in landscape, so in portrait this call does nothing.
        // The editing check prevents a second call from overwriting the snapshot taken when
        // editing began.
        if (layout != null && !layout.editing) {
            layout.editing = true;
            // savedLayout starts as the layout in effect when editing begins.
            layout.savedLayout = layout.currentLayout;
            // Reveals the resize handles and the edit menu, which stay hidden outside edit mode.
            for (DividerView handle : layout.dividers) {
                handle.setVisibility(VISIBLE);
            }
            layout.menu.setVisibility(VISIBLE);
            // The cast assumes screenState.host.target is a HomeActivity; any other type throws
            // ClassCastException. The flag is set before updateCameraCover runs, so the cover
            // update already sees editing as true.
            HomeActivity activity = (HomeActivity) layout.screenState.host.target;
            activity.layoutEditing = true;
            activity.updateCameraCover();
            // Requests a new layout pass so the newly visible handles and menu get measured.
            layout.requestLayout();
        }
    }

    /**
     * Each text is written only when its value changes, so repeated identical samples do not
     * trigger a text relayout. A null rpm or batteryV shows "—".
     */
    public final void updateVehicleData(FytStatus data) {
        String rpmValue = data.rpm == null ? "—" : Integer.toString(data.rpm);
        if (!rpmValue.contentEquals(rpmText.getText())) {
            rpmText.setText(rpmValue);
        }
        // Locale.US keeps a decimal point whatever the device locale; for example, 12.64 formats
        // as "12.6 V".
        String voltageValue = data.batteryV == null ? "—" : String.format(Locale.US, "%.1f V", data.batteryV);
        if (!voltageValue.contentEquals(voltageText.getText())) {
            voltageText.setText(voltageValue);
        }
        String speedValue = Integer.toString(data.kph);
        if (!speedValue.contentEquals(speedText.getText())) {
            speedText.setText(speedValue);
        }
        // A null content description is compared as an empty string, so the first call always sets
        // the description.
        String speed = data.sampleAvailable ? "Tốc độ CAN: " + data.kph + " km/h" : "Chưa có dữ liệu tốc độ; hiển thị mặc định 0 km/h";
        CharSequence currentDescription = speedText.getContentDescription();
        if (!speed.contentEquals(currentDescription == null ? "" : currentDescription)) {
            speedText.setContentDescription(speed);
        }
    }

    /**
     * Does nothing in portrait, where appList is null. Otherwise it removes every existing item
     * and rebuilds the full list. An empty list leaves the rail empty but still posts the final
     * action.
     */
    public final void setAppList(List<ShortcutItem> list) {
        if (appList != null) {
            appList.removeAllViews();
            Context context = appList.getContext();
            // One new token per call, shared by all items built in this pass and given to each
            // item's drag listeners.
            Object dragGroup = new Object();
            for (ShortcutItem item : list) {
                LinearLayout container = AppUtils.createVerticalLayout(context);
                container.setGravity(Gravity.CENTER);

                ImageView iconView = new ImageView(context);
                iconView.setImageDrawable(item.icon);
                iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                container.addView(iconView, AppUtils.createLayoutParams(context, 28, 28));

                TextView labelView = AppUtils.createTextView(context, item.label, 9, 0xFFAEBED1);
                labelView.setSingleLine();
                labelView.setEllipsize(TextUtils.TruncateAt.END);
                labelView.setGravity(Gravity.CENTER);

                container.addView(labelView, AppUtils.createLayoutParams(context, LayoutParams.MATCH_PARENT, 18));

                container.setContentDescription("Mở nhanh: " + item.label);
                container.setFocusable(true);
                container.setOnClickListener(new ActionClickListener(appList, item, 6));
                container.setBackground(new RippleDrawable(
                        ColorStateList.valueOf(0x3344C8F4),
                        null,
                        AppUtils.createRoundedBackground(context, Color.WHITE, 10, Color.TRANSPARENT)));

                // getChildCount runs before this item is added, so it gives the item's own
                // position: 0 for the first entry, 1 for the next, and so on. list.size() gives
                // the total count.
                AppUtils.setupLayoutListeners(
                        container, dragGroup, appList.getChildCount(), list.size(),
                        new ReorderConsumer(appList, list, 2)
                );

                appList.addView(container, AppUtils.createLayoutParams(context, LayoutParams.MATCH_PARENT, 54));
            }
            // Posted, so code 11 runs on a later message-loop turn, after all the new items are
            // attached.
            appList.post(new TargetAction(appList, 11));
        }
    }

    /**
     * A null frame sends nulls for every temperature, fan and mode on both sides, clearing both
     * readouts.
     */
    public final void showHvacFrame(HvacFrame data) {
        // The raw frame is stored before the readouts update, so refreshButtons at the end sees
        // the same data.
        climatePanel.snapshot = data;
        AirflowDirection passengerMode = null;
        Float driverTemp = data == null ? null : data.driverTemp;
        Integer driverFan = data == null ? null : data.driverFan;
        Integer driverModeCode = data == null ? null : data.driverAirflow;
        // Mode codes 1, 2 and 3 select UP, STRAIGHT and FEET airflow; any other code clears the mode.
        AirflowDirection driverMode;
        if (driverModeCode != null) {
            int code = driverModeCode;
            if (code == 1) {
                driverMode = AirflowDirection.UP;
            } else if (code == 2) {
                driverMode = AirflowDirection.STRAIGHT;
            } else if (code == 3) {
                driverMode = AirflowDirection.FEET;
            } else {
                driverMode = null;
            }
        } else {
            driverMode = null;
        }
        climatePanel.driverPanel.updateReadout(driverTemp, driverFan, driverMode);
        Float passengerTemp = data == null ? null : data.passengerTemp;
        Integer passengerFan = data == null ? null : data.passengerFan;
        Integer passengerModeCode = data == null ? null : data.passengerAirflow;
        // Same mapping as the driver side: passengerMode starts null and is assigned only for
        // codes 1 to 3, so 2 gives STRAIGHT while 0 or 4 leaves it null.
        if (passengerModeCode != null) {
            int code = passengerModeCode;
            if (code == 1) {
                passengerMode = AirflowDirection.UP;
            } else if (code == 2) {
                passengerMode = AirflowDirection.STRAIGHT;
            } else if (code == 3) {
                passengerMode = AirflowDirection.FEET;
            }
        }
        climatePanel.passengerPanel.updateReadout(passengerTemp, passengerFan, passengerMode);
        // Runs once, after both seat readouts are updated.
        climatePanel.refreshButtons();
    }

    /**
     * Every registered control view is enabled or disabled by whether the manager reports that its
     * command can be sent.
     */
    public final void applyHvacAvailability(HvacUsbManager status) {
        for (Map.Entry<HvacControl, View> entry : climatePanel.controlViews.entrySet()) {
            ClimateStrip.setEnabledState(entry.getValue(), status.canSend(entry.getKey()));
        }
    }

    /**
     * Switches the camera card between the live camera page and the simulated camera preview.
     */
    public final void showCameraState(String title, boolean showCamera) {
        // The reconnect button is shown and the desktop button hidden on every call, whatever the
        // camera state.
        desktopMiniButton.setVisibility(GONE);
        reconnectButton.setContentDescription("Kết nối lại ứng dụng camera");
        reconnectButton.setVisibility(VISIBLE);
        this.cameraLive = showCamera;
        cameraPage.setVisibility(cameraLive ? VISIBLE : GONE);
        angleRow.setVisibility(cameraLive ? GONE : VISIBLE);
        cameraActions.setVisibility(cameraLive ? VISIBLE : GONE);
        cameraActions.setContentDescription("Điều khiển camera " + title);
        android.view.ViewGroup.LayoutParams params = rightPanel.getLayoutParams();
        // Live, non-compact width is 96 dp, which fits two 48 dp buttons: the reconnect and
        // settings buttons, with the desktop button hidden. The simulated state uses 240 dp for
        // the chips plus the settings button.
        params.width = compact ? LayoutParams.MATCH_PARENT : dpToPx(cameraLive ? 96 : 240);
        rightPanel.setLayoutParams(params);
        // Live mode hides all simulated layers and drops the image drawable and both simulation
        // bitmaps, so they are not kept while the live page covers them.
        if (cameraLive) {
            cameraImage.setVisibility(GONE);
            cameraImage.setImageDrawable(null);
            cameraSimulation.groundBitmap = null;
            cameraSimulation.carTopBitmap = null;
            cameraSimulation.setVisibility(GONE);
            cameraIcon.setVisibility(GONE);
            simulationLabel.setVisibility(GONE);
            distanceView.setVisibility(GONE);
        } else {
            // Here only the label is hidden; the image, simulation, icon and distance views keep
            // whatever visibility they already had.
            simulationLabel.setVisibility(GONE);
        }
    }

    /**
     * Shows the camera actions for the app in the right-hand slot and updates their descriptions.
     */
    public final void updateCameraDescriptions(String title, boolean hideReconnect) {
        // Sets only the descriptions and visibility; rightPanel width, angleRow and cameraLive are
        // left unchanged.
        String description = "Ô bên phải: " + title;
        cameraActions.setContentDescription(description);
        cameraActions.setVisibility(VISIBLE);
        String reconnectDesc = "Kết nối lại " + title;
        reconnectButton.setContentDescription(reconnectDesc);
        // The reconnect button is hidden when hideReconnect is true and shown otherwise.
        reconnectButton.setVisibility(hideReconnect ? GONE : VISIBLE);
    }

    /**
     * Rows center their children vertically; columns keep the default gravity.
     */
    public final LinearLayout createRow() {
        LinearLayout row = new LinearLayout(host);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        return row;
    }

    public final LinearLayout createColumn() {
        LinearLayout col = new LinearLayout(host);
        col.setOrientation(VERTICAL);
        return col;
    }

    /**
     * The 54 x 48 dp button is centered in a 56 dp tall cell that spans the rail width.
     */
    public final void addNavItem(LinearLayout parent, int icon, String label,
                                 Runnable onClick, boolean defaultSelected) {
        FrameLayout frame = new FrameLayout(host);
        FrameLayout button = createIconButton(icon, label, onClick, defaultSelected);
        // Unselected items replace the standard bindClick background with a ripple that has only a
        // white mask. They look transparent until pressed, while the selected item keeps its
        // highlight.
        if (!defaultSelected) {
            button.setBackground(new RippleDrawable(
                    ColorStateList.valueOf(0x3344C8F4),
                    null,
                    AppUtils.createRoundedBackground(host, Color.WHITE, 10, Color.TRANSPARENT)
            ));
        }
        frame.addView(button, new FrameLayout.LayoutParams(dpToPx(54), dpToPx(48), Gravity.CENTER));
        parent.addView(frame, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(56)));
    }

    /**
     * The 26 dp icon sits in a touch target of at least 48 x 48 dp. Selected buttons get a
     * light-blue tint instead of near-white.
     */
    public final FrameLayout createIconButton(int icon, String description,
                                              Runnable onClick, boolean selected) {
        FrameLayout button = new FrameLayout(host);
        ImageView iconView = createIcon(icon, selected ? 0xFF85D8FF : 0xFFF2F6FF);
        button.addView(iconView, new FrameLayout.LayoutParams(dpToPx(26), dpToPx(26), Gravity.CENTER));
        button.setMinimumWidth(dpToPx(48));
        button.setMinimumHeight(dpToPx(48));
        bindClick(button, description, onClick);
        // Runs after bindClick, so the selected background replaces the ripple set there.
        if (selected) {
            setSelectedStyle(button, true);
        }
        return button;
    }

    /**
     * Icons are skipped by accessibility because the enclosing button or row carries the content
     * description.
     */
    public final ImageView createIcon(int icon, int color) {
        ImageView iconView = new ImageView(host);
        iconView.setImageResource(icon);

        iconView.setImageTintList(ColorStateList.valueOf(color));
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iconView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        return iconView;
    }

    /**
     * Selection changes the fill and border colors and adds 3 dp of elevation; deselection removes
     * the elevation.
     */
    public final void setSelectedStyle(View view, boolean selected) {
        view.setSelected(selected);
        view.setBackground(AppUtils.createRoundedBackground(host, selected ? 0xA335668C : 0x90344360, 10,
                selected ? 0xFF85D8FF : 0x446E90AC));
        view.setElevation(selected ? dpToPx(3) : 0);
    }

    /**
     * Returns the value view so the caller can update it later. Each stat box has weight 1, so
     * three stats share the row equally.
     */
    public final TextView addStat(LinearLayout row, String label) {
        LinearLayout box = createColumn();
        box.setGravity(Gravity.CENTER);
        // Values use 14 sp below 1000 dp of width and 17 sp otherwise.
        TextView value = createText("—", getResources().getConfiguration().screenWidthDp < 1000 ? 14 : 17, 0xFFF2F6FF, true);
        value.setGravity(Gravity.CENTER);
        box.addView(value);
        TextView title = createText(label, 9, 0xFFAEBED1, true);
        title.setGravity(Gravity.CENTER);
        box.addView(title);
        row.addView(box, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        return value;
    }

    /**
     * Sets the description, focus, click handling and a shared ripple style in one place. Any
     * later setBackground call on the same view replaces the ripple.
     */
    public final void bindClick(View view, String label, Runnable onClick) {
        view.setContentDescription(label);
        view.setFocusable(true);
        view.setClickable(true);
        view.setOnClickListener(new RunnableClickListener(onClick, 2));
        // With a null mask and a rounded content layer, the ripple is bounded by that rounded
        // shape.
        view.setBackground(new RippleDrawable(
                ColorStateList.valueOf(0x3344C8F4),
                AppUtils.createRoundedBackground(host, 0x90344360, 10, 0x446E90AC),
                null));
        view.setAccessibilityDelegate(new ButtonAccessibilityDelegate());
    }

    /**
     * Size is set in pixels so the system does not apply the font scale a second time. Example: 10
     * sp at density 2.0 with font scale 1.3 gives 20 × 1.15 = 23 px.
     */
    public final TextView createText(String text, int sizeSp, int color, boolean digits) {
        TextView textView = new TextView(host);
        textView.setText(text);
        // Text size scales with density, with the user's font scale capped at 1.15.
        float size = sizeSp * getResources().getDisplayMetrics().density;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                size * Math.min(getResources().getConfiguration().fontScale, 1.15f));
        textView.setTextColor(color);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setFontFeatureSettings("tnum");
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        // The digits flag only switches to the medium typeface; tabular figures and single-line
        // ellipsizing apply to every text.
        if (digits) {
            textView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        }
        return textView;
    }

    /**
     * musicPanel must already have layout params, which it only has once it is attached to a
     * parent.
     */
    public final void setPanelHeight(int targetDp) {
        int screenHeightDp = getResources().getConfiguration().screenHeightDp;
        // The upper limit is 32% of screen height, kept between 72 and 224 dp. Example: a 600 dp
        // screen gives 192, so a target of 300 becomes 192, 88 stays 88 and 40 becomes 72.
        int maxHeight = Math.max(72, Math.min(224, Math.round(screenHeightDp * 0.32f)));
        int heightDp = Math.max(72, Math.min(maxHeight, targetDp));
        android.view.ViewGroup.LayoutParams params = musicPanel.getLayoutParams();
        params.height = dpToPx(heightDp);
        musicPanel.setLayoutParams(params);
    }


    /**
     * The spacer is square, so one helper adds gaps in both rows and columns.
     */
    public final void addSpacer(LinearLayout parent, int size) {
        View spacer = new View(host);
        parent.addView(spacer, new LinearLayout.LayoutParams(dpToPx(size), dpToPx(size)));
    }

    public final void setPaddingDp(View view, int hDp, int vDp) {
        view.setPadding(dpToPx(hDp), dpToPx(vDp), dpToPx(hDp), dpToPx(vDp));
    }

    /**
     * Rounds to the nearest pixel: at density 1.5, 8 dp is 12 px and 5 dp is 7.5, which rounds to
     * 8 px.
     */
    public final int dpToPx(float dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Replaces anything in musicPanel with the empty "add widget" prompt and resets its height to
     * 88 dp, within the limits set in setPanelHeight.
     */
    public final void buildWidgetPanel() {
        musicPanel.removeAllViews();
        LinearLayout emptyState = createRow();
        setPaddingDp(emptyState, 12, 8);
        ImageView iconView = createIcon(R.drawable.mdi_music_note_outline, 0xFF85D8FF);
        emptyState.addView(iconView, new LinearLayout.LayoutParams(dpToPx(28), dpToPx(28)));
        addSpacer(emptyState, 12);
        LinearLayout textColumn = createColumn();
        TextView title = createText("Thêm widget nhạc", 15, 0xFFF2F6FF, true);
        textColumn.addView(title);
        TextView subtitle = createText("Chọn widget từ ứng dụng đã cài", 10, 0xFFAEBED1, false);
        textColumn.addView(subtitle);
        emptyState.addView(textColumn, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Runnable addAction = new DashboardButtonAction(handler, 0);
        bindClick(emptyState, "Thêm hoặc thay widget nhạc", addAction);
        musicPanel.addView(emptyState, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Runs last, after musicPanel is attached, so its layout params exist.
        setPanelHeight(88);
    }

    public static final int DEFAULT_INDEX = 0;
}
