/*
 * Builds a full-screen dialog that lists every Feature as a row in per-category grids and shows
 * the last configuration the vehicle reported for each one. The constructor lays out the views
 * once, stores each feature's display view in rows, and fills them with a first refreshStatus
 * call. refreshStatus reads the HVAC USB manager's last config payload, turns each raw string into
 * a label according to the feature's ordinal, and writes it to either a text view or a switch.
 * refreshTask is posted to the main handler in onStart and removed in onStop, which also dismisses
 * any open dropdown.
 */
package app.home;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import io.fennevia.luxhome.R;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * Read-only overview of the vehicle settings. On/off features get a toggle
 * view, selector features get a value pill that opens a dropdown.
 */
public final class VehicleSettingsDialog extends BaseDialog {
    /**
     * refreshStatus reads both its stream, to decide whether a connection exists, and its
     * lastConfig snapshot.
     */
    public final HvacUsbManager hvacUsb;
    public final TextView statusText;
    /**
     * One entry per Feature, filled in the constructor. EnumMap iterates in ordinal order, so
     * refreshStatus visits the rows in declaration order.
     */
    public final EnumMap<Feature, SettingRow> rows = new EnumMap<Feature, SettingRow>(Feature.class);
    /**
     * Bound to the main looper, so refreshTask runs on the UI thread, where it may touch the
     * views.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final PeriodicRunnable refreshTask = new PeriodicRunnable(this, 4);
    /**
     * May be null; onStop and onBackPressed both check for that before dismissing it.
     */
    public PopupWindow popup;

    public VehicleSettingsDialog(Context context, HvacUsbManager hvacUsb, ActivityActionTask openSettingsActivity) {
        // The AppUtils background layout becomes the dialog content; contentFrame, used below, is
        // inherited from BaseDialog.
        super(context, AppUtils.createBackgroundLayout(context));
        this.hvacUsb = hvacUsb;

        LinearLayout root = AppUtils.createVerticalLayout(context);
        root.setPadding(AppUtils.dpToPx(context, 30f), AppUtils.dpToPx(context, 24f), AppUtils.dpToPx(context, 30f), AppUtils.dpToPx(context, 22f));
        contentFrame.addView(root, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        root.addView(AppUtils.createHeaderRow(context, "XE & KẾT NỐI  /  CẤU HÌNH XE", "Thiết lập xe", new TargetAction(this, 16)));

        // Starts empty; the constructor's closing refreshStatus call sets its text before the
        // dialog is shown.
        statusText = AppUtils.createTextView(context, "", 14, -8005377);
        root.addView(statusText);
        TextView hint = AppUtils.createTextView(context, "? = chưa có dữ liệu. Công tắc chờ xác minh; bộ chọn cuộn chỉ xem lựa chọn, chưa thay đổi trên xe.", 13, -5325103);
        hint.setPadding(0, AppUtils.dpToPx(context, 10f), 0, AppUtils.dpToPx(context, 16f));
        root.addView(hint);

        ScrollView scroll = new ScrollView(context);
        LinearLayout list = AppUtils.createVerticalLayout(context);
        scroll.addView(list);
        // Zero height with weight 1 gives the scroll view all the height the header, hint and
        // footer leave over, so the footer stays visible below the list.
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        // The width is read once here. For example, a 800 dp screen yields two columns, and the
        // count is not recomputed later.
        int screenWidth = context.getResources().getConfiguration().screenWidthDp;
        // Width thresholds are in dp: 1020 and up gives three columns, 700 to 1019 two, and
        // anything narrower one.
        int columns = screenWidth >= 1020 ? 3 : screenWidth >= 700 ? 2 : 1;
        // Because of the empty start value, the first feature with a non-empty category opens the
        // first header and grid before grid is used.
        String category = "";
        GridLayout grid = null;
        // A header and a new grid start only when the category changes. Each category's features
        // must therefore be declared together, or the category header repeats.
        for (Feature feature : Feature.values()) {
            if (!category.equals(feature.category)) {
                category = feature.category;
                // Upper-casing uses the Vietnamese locale, so case mapping follows that language
                // rather than the device default.
                TextView header = AppUtils.createTextView(context, category.toUpperCase(Locale.forLanguageTag("vi")), 11, -5325103);
                header.setPadding(AppUtils.dpToPx(context, 6f), AppUtils.dpToPx(context, 10f), 0, AppUtils.dpToPx(context, 8f));
                header.setLetterSpacing(0.12f);
                list.addView(header);
                grid = new GridLayout(context);
                grid.setColumnCount(columns);
                list.addView(grid, AppUtils.createLayoutParams(context, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }

            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(AppUtils.dpToPx(context, 14f), AppUtils.dpToPx(context, 10f), AppUtils.dpToPx(context, 14f), AppUtils.dpToPx(context, 10f));
            row.setBackground(AppUtils.createRoundedBackground(context, -2145309112, 16, 1148096684));
            TextView label = AppUtils.createTextView(context, feature.description, 15, -854273);
            label.setMaxLines(2);
            // Zero width with weight 1 lets the label take whatever width the control on its right
            // leaves, wrapping to at most two lines.
            LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            labelParams.rightMargin = AppUtils.dpToPx(context, 8f);
            row.addView(label, labelParams);

            // Selector features (by ordinal) get a dropdown pill, all others a toggle.
            int ordinal = feature.ordinal();
            // These ordinals must stay in step with the branches in refreshStatus. Reordering
            // Feature turns other rows into selectors.
            if (ordinal == 0 || ordinal == 7 || ordinal == 8 || ordinal == 13 || ordinal == 14) {
                LinearLayout pill = new LinearLayout(context);
                pill.setGravity(Gravity.CENTER_VERTICAL);
                pill.setPadding(AppUtils.dpToPx(context, 10f), 0, AppUtils.dpToPx(context, 8f), 0);
                // Starts with the same text refreshStatus uses for an unknown value, so the row
                // reads the same before and after a refresh without data.
                TextView value = AppUtils.createTextView(context, "Chưa rõ", 14, -8005377);
                value.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                // The value takes the spare width and is right-aligned, which keeps the chevron
                // pinned at the pill's right edge.
                pill.addView(value, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
                ImageView chevron = AppUtils.createTintedImage(context, R.drawable.mdi_arrow_down, -5325103);
                LinearLayout.LayoutParams chevronParams = AppUtils.createLayoutParams(context, 14, 14);
                chevronParams.leftMargin = AppUtils.dpToPx(context, 6f);
                pill.addView(chevron, chevronParams);
                AppUtils.applyRippleBackground(pill, -1875623072, 12);
                row.addView(pill, AppUtils.createLayoutParams(context, 124, 48));
                // The listener receives this dialog, the feature, the pill and its value view, so
                // the dropdown it opens is tied to this row.
                pill.setOnClickListener(new ChoicePopupClickListener(this, context, feature, pill, value));
                // Selectors store only the text view and toggles only the switch. refreshStatus
                // tells them apart by which side is null.
                rows.put(feature, new SettingRow(value, null));
            } else {
                // No click listener is attached here; the switch's state is set only by
                // refreshStatus.
                SwitchView toggle = new SwitchView(context);
                row.addView(toggle, AppUtils.createLayoutParams(context, 64, 48));
                rows.put(feature, new SettingRow(null, toggle));
            }

            GridLayout.LayoutParams gridParams = new GridLayout.LayoutParams();
            // Zero width with column weight 1 shares each row's width equally across the columns.
            gridParams.width = 0;
            // A fixed 68 dp height keeps rows in the same grid line aligned, even when a label
            // wraps.
            gridParams.height = AppUtils.dpToPx(context, 68f);
            // UNDEFINED lets GridLayout place each row in the next free cell, starting a new line
            // after every columns cells.
            gridParams.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
            gridParams.setMargins(AppUtils.dpToPx(context, 4f), 0, AppUtils.dpToPx(context, 4f), AppUtils.dpToPx(context, 8f));
            grid.addView(row, gridParams);
        }

        LinearLayout footer = new LinearLayout(context);
        footer.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        TextView note = AppUtils.createTextView(context, "Chỉ đọc · Chưa bật điều khiển cấu hình", 12, -5325103);
        footer.addView(note, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        TextView launcher = AppUtils.createTextView(context, "Mở app cài đặt gốc", 14, -854273);
        launcher.setGravity(Gravity.CENTER);
        AppUtils.applyRippleBackground(launcher, -1875623072, 14);
        footer.addView(launcher, AppUtils.createLayoutParams(context, 220, 52));
        // The launcher hands the externally supplied openSettingsActivity task to
        // ActionClickListener.
        launcher.setOnClickListener(new ActionClickListener(this, openSettingsActivity, 8));
        root.addView(footer, AppUtils.createLayoutParams(context, LinearLayout.LayoutParams.MATCH_PARENT, 64));
        // All rows are filled once before the dialog is shown.
        refreshStatus();
    }

    /**
     * Rewrites every row from the current snapshot. Each pass overwrites view state completely, so
     * the method can run any number of times.
     */
    public final void refreshStatus() {
        // Without a connection, any last status is ignored and every row shows as unknown.
        TimedPayload snapshot = hvacUsb.stream == null ? null : hvacUsb.lastConfig;
        // Age is in whole seconds, floored at 0: a status from 12,500 ms ago shows 12.
        statusText.setText(
            snapshot == null
                ? "Chưa nhận trạng thái từ xe"
                : "Trạng thái ghi nhận " + Math.max(0L, (SystemClock.elapsedRealtime() - snapshot.timestampMs) / 1000L) + " giây trước"
        );
        for (Map.Entry<Feature, SettingRow> entry : rows.entrySet()) {
            Feature feature = entry.getKey();
            // config is null when there is no snapshot or the snapshot carries no payload, and
            // every row then shows the dash.
            ConfigFrame config = snapshot == null ? null : snapshot.payload;
            String text;
            if (config == null) {
                text = "—";
            } else {
                // Raw values arrive as strings, and only exact matches are translated.
                String raw = (String) config.fields.get(feature.code);
                int ordinal = feature.ordinal();
                // Each selector ordinal has its own fixed table of accepted raw strings; anything
                // outside its table becomes the dash.
                if (ordinal == 0) {
                    if ("0".equals(raw)) {
                        text = "Tất cả cửa";
                    } else if ("1".equals(raw)) {
                        text = "Chỉ cửa lái";
                    } else {
                        text = "—";
                    }
                } else if (ordinal == 7 || ordinal == 8) {
                    // Timeouts in seconds; 0 means off, 120 is only offered for GUIDE.
                    if ("0".equals(raw) || "30".equals(raw) || "60".equals(raw) || "90".equals(raw)
                            || feature == Feature.GUIDE && "120".equals(raw)) {
                        // For example, raw "60" becomes "60 giây" and raw "0" becomes the off
                        // label. Raw "120" is accepted only for GUIDE, so on the other timeout
                        // feature it falls through to the dash.
                        text = "0".equals(raw) ? "Tắt" : raw + " giây";
                    } else {
                        text = "—";
                    }
                } else if (ordinal == 13) {
                    // Only "12" and "24" are accepted for this feature; raw "13" shows the dash.
                    if ("12".equals(raw)) {
                        text = "12 giờ";
                    } else if ("24".equals(raw)) {
                        text = "24 giờ";
                    } else {
                        text = "—";
                    }
                } else if (ordinal == 14) {
                    if ("0".equals(raw)) {
                        text = "English";
                    } else if ("1".equals(raw)) {
                        text = "Tiếng Việt";
                    } else {
                        text = "—";
                    }
                } else if ("1".equals(raw)) {
                    text = "Bật";
                } else if ("0".equals(raw)) {
                    text = "Tắt";
                } else {
                    text = "—";
                }
            }
            // The dash is the single unknown marker. A missing frame and every unrecognized raw
            // value both map to it.
            boolean unknown = text.equals("—");
            // identity builds the accessibility text. A screen reader hears a missing-data phrase
            // instead of the dash.
            String identity = feature.description + ": " + (unknown ? "chưa có dữ liệu" : text);
            SettingRow row = entry.getValue();
            if (row.switchView != null) {
                // Null leaves the switch in its unknown state; only "1" checks it.
                Boolean checked = unknown ? null : text.equals("Bật");
                // The switch is redrawn only when its value changes.
                if (!Objects.equals(row.switchView.checked, checked)) {
                    row.switchView.checked = checked;
                    row.switchView.invalidate();
                }
                // The description is set on every pass, even when the checked value is unchanged.
                row.switchView.setContentDescription(identity + ", chờ xác minh điều khiển");
            } else {
                // The accessibility description goes on the parent, which is the clickable pill
                // built in the constructor, rather than on the value text itself.
                row.textView.setText(unknown ? "Chưa rõ" : text);
                ((View)row.textView.getParent()).setContentDescription(identity + ", xem lựa chọn cuộn, chưa áp dụng");
            }
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // The refresh is posted rather than run directly, so it happens on the main looper after
        // onStart returns.
        handler.post(refreshTask);
    }

    @Override
    public final void onStop() {
        // Refreshing stops and any open dropdown closes, so neither outlives the dialog.
        handler.removeCallbacks(refreshTask);
        if (popup != null)
            popup.dismiss();
        // Cleanup runs before super.onStop, so no callback is left queued once the dialog reports
        // that it has stopped.
        super.onStop();
    }

    @Override
    public final void onBackPressed() {
        // Back first closes an open dropdown; only a second press reaches the dialog.
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
            return;
        }

        // The back press reaches the dialog only when no dropdown is showing.
        super.onBackPressed();
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // System bars are hidden again each time the window regains focus.
        if (hasFocus && getWindow() != null)
            AppUtils.hideSystemBars(getWindow());
    }
}
