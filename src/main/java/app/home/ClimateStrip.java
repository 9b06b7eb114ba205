/*
 * Builds the climate control strip: zone panels 1 and 2 and a centre bar with one tile per
 * configured ControlType. rebuildButtons recreates the tiles and calls refreshButtons, which
 * restyles each tile from the last HvacFrame or, without one, from a simulated state. applyAction
 * handles a user command: it clears simulated AUTO flags, then either applies a transform through
 * the vehicle data source in demo mode or sends the command over USB. state, snapshot and
 * simulated are public fields that this class only reads.
 */
package app.home;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.usb.HomeCommandHandler;

import io.fennevia.luxhome.HomeActivity;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.UnaryOperator;

/**
 * Holds the driver and passenger panels plus a center bar of feature tiles. Each tile is stored
 * both in buttons (by feature) and in controlViews (by its control), and rebuildButtons keeps the
 * two in step.
 */
public final class ClimateStrip extends LinearLayout {

    /**
     * Created with zone numbers 1 and 2; both exist in every layout, and only their arrangement
     * differs.
     */
    public final ClimateZonePanel driverPanel;
    public final ClimateZonePanel passengerPanel;
    public final HomeActivity activity;
    public final HomeCommandHandler commandHandler;
    public final LinearLayout centerBar;
    /**
     * Maps each tile's command to its view; rebuildButtons removes old entries, so only the
     * current tiles are listed.
     */
    public final EnumMap<HvacControl, View> controlViews = new EnumMap<HvacControl, View>(HvacControl.class);
    /**
     * EnumMap iterates in ControlType declaration order, so refreshButtons visits tiles in enum
     * order, not in configured order.
     */
    public final EnumMap<ControlType, IconLabelTile> buttons = new EnumMap<ControlType, IconLabelTile>(ControlType.class);

    /**
     * Last known climate request; refreshButtons reads it only when there is no frame and
     * simulated is true.
     */
    public ClimateRequest state;
    /**
     * When non-null this takes precedence, and every tile reads its flag from it.
     */
    public HvacFrame snapshot;
    public boolean simulated;
    public final EnumMap<ControlType, Boolean> simulatedStates = new EnumMap<>(ControlType.class);   // on/off per button when no frame is known

    /**
     * The setters are called only when the value changes; a disabled view is drawn at 44% opacity.
     */
    public static void setEnabledState(View view, boolean enabled) {
        if (view.isEnabled() != enabled) view.setEnabled(enabled);
        final float alpha = enabled ? 1f : 0.44f;
        if (view.getAlpha() != alpha) view.setAlpha(alpha);
    }

    public ClimateStrip(HomeActivity activity, HomeCommandHandler commandHandler) {
        super(activity);
        this.activity = activity;
        this.commandHandler = commandHandler;
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(AppUtils.dpToPx(activity, 10f), AppUtils.dpToPx(activity, 7f), AppUtils.dpToPx(activity, 10f), AppUtils.dpToPx(activity, 7f));
        setBackground(AppUtils.createRoundedBackground(activity, 0x991C2942, 22, 0x446E90AC));
        // Side by side only on wide landscape screens.
        final Configuration configuration = activity.getResources().getConfiguration();
        // Example: 1280x720 dp lays out horizontally. 1024x600 dp, or 1200x1300 dp, lays out
        // vertically.
        final boolean vertical = configuration.screenWidthDp < 1100
                || configuration.screenWidthDp <= configuration.screenHeightDp;
        setOrientation(vertical ? VERTICAL : HORIZONTAL);

        driverPanel = new ClimateZonePanel(this, 1);
        passengerPanel = new ClimateZonePanel(this, 2);
        this.centerBar = new LinearLayout(activity);
        centerBar.setGravity(Gravity.CENTER);
        centerBar.setPadding(AppUtils.dpToPx(activity, 8f), 0, AppUtils.dpToPx(activity, 8f), 0);

        // Horizontal: the two panels share the width equally around the bar. Vertical: the panels
        // are stacked at 76 dp each, with a 58 dp bar below.
        if (!vertical) {
            addView(driverPanel, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            addView(centerBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            addView(passengerPanel, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        } else {
            final ViewGroup panels = AppUtils.createVerticalLayout(activity);
            panels.addView(driverPanel, new LayoutParams(LayoutParams.MATCH_PARENT,
                    AppUtils.dpToPx(activity, 76f)));
            panels.addView(passengerPanel, new LayoutParams(LayoutParams.MATCH_PARENT,
                    AppUtils.dpToPx(activity, 76f)));
            addView(panels, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            addView(centerBar, new LayoutParams(LayoutParams.MATCH_PARENT,
                    AppUtils.dpToPx(activity, 58f)));
        }

        // rebuildButtons passes this list through toKeys and fromKeys again.
        rebuildButtons(ControlType.fromKeys(null));
    }

    // A manual fan change switches the matching AUTO button off, then the command goes either to
    // the vehicle data source or over USB.
    public static void applyAction(ClimateStrip panel, HvacControl command,
                                     UnaryOperator<ClimateRequest> transform) {
        // simulatedStates is read only while no frame is known and simulated is set, so marking AUTO
        // off matters only in that case.
        if (panel.simulated) {
            if (command == HvacControl.DRIVER_FAN_DOWN || command == HvacControl.DRIVER_FAN_UP) {
                panel.simulatedStates.put(ControlType.DRIVER_AUTO, false);
            }
            if (command == HvacControl.PASSENGER_FAN_DOWN || command == HvacControl.PASSENGER_FAN_UP) {
                panel.simulatedStates.put(ControlType.PASSENGER_AUTO, false);
            }
        }
        // The cast expects the handler's target to be a HomeActivity; any other target throws
        // ClassCastException.
        HomeActivity home = (HomeActivity) panel.commandHandler.target;
        // In demo mode the new request is built by transform from the current one and sent to the
        // vehicle data source. Without a connection or a current request, a toast is shown and
        // nothing is sent.
        if (home.demoMode) {
            // Read at the current elapsed time; an invalid reading falls through to the toast.
            final VehicleReading snapshot = home.vehicleDataSource.read(SystemClock.elapsedRealtime());
            if (snapshot.valid) {
                final ClimateRequest current = snapshot.climate;
                if (current != null) {
                    // The dashboard is refreshed only if the source accepted the request.
                    if (home.vehicleDataSource.setClimate(transform.apply(current))) {
                        home.refreshDashboard();
                    }
                    return;
                }
            }
            home.showToast("Chưa kết nối điều hoà. Mở app hiện tại trong Cài đặt.");
            return;
        }
        // Otherwise the command goes to the sensor hub. A refused send shows a toast, but the
        // dashboard is updated either way.
        if (!home.hvacUsb.sendCommand(command)) {
            home.showToast("USB chưa sẵn sàng hoặc đang chờ phản hồi");
        }
        // Runs even after a refused send, passing the same hvacUsb object.
        home.dashboardView.applyHvacAvailability(home.hvacUsb);
    }

    /**
     * The tile state comes from the frame when one exists. Without a frame it is derived from
     * state if simulated is set; otherwise it is null, meaning unknown.
     */
    public final void refreshButtons() {
        // Every tile is checked on each call; a tile's restyle is skipped only when its state is
        // unchanged.
        for (Map.Entry<ControlType, IconLabelTile> entry : buttons.entrySet()) {
            ControlType key = entry.getKey();
            Boolean on;
            if (snapshot == null) {
                if (this.simulated && this.state != null) {
                    int ordinal = key.ordinal();
                    boolean value;
                    // These branches depend on ControlType's declaration order; reordering the
                    // enum changes which tile reads powerOn and which reads the dual-zone 16° /
                    // fan 7 preset.
                    if (ordinal == 0) {
                        value = this.state.powerOn;
                    } else if (ordinal == 1) {
                        value = state.powerOn && state.zone1Temp == 16f && state.zone2Temp == 16f
                                && state.zone1Fan == 7 && state.zone2Fan == 7;
                    } else {
                        // Other tiles read simulatedStates and default to off; in this class only
                        // applyAction writes it, clearing the AUTO flags on manual fan changes.
                        value = simulatedStates.getOrDefault(key, Boolean.FALSE);
                    }
                    on = value;
                } else {
                    on = null;
                }
            } else {
                on = snapshot.flagAt(key.command.index);
            }
            IconLabelTile tile = entry.getValue();
            // Unchanged tiles are skipped so their backgrounds are not rebuilt. painted=false forces
            // the first paint even when on is null, since null equals null.
            if (tile.painted && Objects.equals(tile.shownState, on)) {
                continue;
            }
            tile.painted = true;
            tile.shownState = on;
            // Null is styled as inactive but gets its own recirculation label and description.
            boolean active = Boolean.TRUE.equals(on);
            tile.setSelected(active);
            // Background, icon, label and divider switch together between the active and inactive
            // colours.
            AppUtils.applyRippleBackground(tile, active ? 0xA335668C : Color.TRANSPARENT, 12);
            tile.iconView.setColorFilter(active ? 0xFF85D8FF : 0xFFF2F6FF);
            tile.labelView.setTextColor(active ? 0xFF85D8FF : 0xFFAEBED1);
            tile.dividerView.setBackground(AppUtils.createRoundedBackground(tile.host.activity, active ? 0xFF85D8FF : Color.TRANSPARENT, 2, Color.TRANSPARENT));
            if (tile.feature == ControlType.RECIRCULATION) {
                // The recirculation tile gets one of three texts, for unknown, on and off; other
                // tiles keep their existing label text.
                tile.labelView.setText(on == null ? "LẤY GIÓ" : active ? "GIÓ TRONG" : "GIÓ NGOÀI");
            }
            // Accessibility services get the feature description plus an on, off or unknown
            // suffix.
            tile.setContentDescription(new StringBuilder().append(tile.feature.description)
                    .append(on == null ? ", chưa có trạng thái"
                    : active ? ", đang bật" : ", đang tắt").toString());
        }
    }

    /**
     * Takes a raw List, which is turned into keys and back into ControlTypes, so the tiles follow
     * whatever fromKeys returns, in that order.
     */
    public final void rebuildButtons(List types) {
        // Old controls are removed from controlViews before buttons is cleared; otherwise entries
        // for features no longer shown would stay behind.
        for (ControlType feature : buttons.keySet()) {
            controlViews.remove(feature.command);
        }
        buttons.clear();
        // Removing all child views drops the old tiles from the bar; only the new ones are added
        // back.
        centerBar.removeAllViews();
        List<ControlType> features = ControlType.fromKeys(ControlType.toKeys(types));
        // Each feature gets one tile, registered in both maps, then added to the bar at 54 x 72 dp
        // with 2 dp side margins.
        for (ControlType feature : features) {
            IconLabelTile tile = new IconLabelTile(this, feature);
            buttons.put(feature, tile);
            controlViews.put(feature.command, tile);
            LayoutParams params = new LayoutParams(AppUtils.dpToPx(activity, 54f), AppUtils.dpToPx(activity, 72f));
            params.setMargins(AppUtils.dpToPx(activity, 2f), 0, AppUtils.dpToPx(activity, 2f), 0);
            centerBar.addView(tile, params);
        }
        // The bar is hidden when no features are configured.
        centerBar.setVisibility(features.isEmpty() ? GONE : VISIBLE);
        // The new tiles are styled at once from the current frame or simulated state.
        refreshButtons();
    }
}
