/*
 * Builds three settings dialogs on top of BaseDialog. The first picks centre controls, counted out
 * of five, with a preview row. The second is a performance panel with two preference switches and
 * a stats readout. The third picks a wallpaper theme. Each constructor lays its views into
 * contentFrame, keeps the views it must restyle in the shared fields, and ends by calling its own
 * refresh method, so the dialog opens already showing the current choice. Click, reorder and apply
 * listeners are handed this panel. Only the performance variant does work over time, posting a
 * task while the dialog is started.
 */
package app.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * One class serves three dialogs, picked by the constructor. The shared fields change type with
 * variant: for 0 buttonViews is an EnumMap of ControlType to LinearLayout, selected a
 * LinkedHashSet and slot the preview row. For 1 they are a main-looper Handler, a ValueSupplier
 * and a PeriodicRunnable. For 2 they are an EnumMap of ColorTheme to FrameLayout, a ColorTheme and
 * the Context. Each refresh method casts for one variant only.
 */
public final class HomePanel extends BaseDialog {
    // 0: climate button picker, 1: performance panel, 2: wallpaper picker
    public final int variant;
    /**
     * The only non-final shared field. For variant 0 the set's iteration order is the preview
     * order; for variant 2, refreshWallpaper compares each theme to it by identity.
     */
    public Object selected;
    public final Object buttonViews;
    public final Object slot;
    /**
     * Rewritten by each variant's refresh method: the selection count, the stats block, or the
     * chosen theme's name.
     */
    public final TextView summary;

    /**
     * Control picker. From top to bottom it holds the header, count line, hint, preview row, a
     * scrolling grid with one tile per ControlType, and a footer.
     */
    public HomePanel(Context context, List<ControlType> defaults, HomeCallback onApply) {
        super(context, AppUtils.createBackgroundLayout(context));
        variant = 0;
        this.buttonViews = new EnumMap<>(ControlType.class);
        // LinkedHashSet keeps first-seen order and drops repeats, so defaults [A, B, A] become {A,
        // B}; later changes to the caller's list do not reach it.
        this.selected = new LinkedHashSet<>(defaults);
        LinearLayout root = AppUtils.createVerticalLayout(context);
        root.setPadding(AppUtils.dpToPx(context, 30), AppUtils.dpToPx(context, 24), AppUtils.dpToPx(context, 30), AppUtils.dpToPx(context, 22));
        this.contentFrame.addView(root, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        root.addView(AppUtils.createHeaderRow(context, "ĐIỀU HOÀ  /  THANH ĐIỀU KHIỂN CỐ ĐỊNH", "Nút điều hoà ở giữa", new TargetAction(this, 5)));
        // Must be assigned before refreshButtons at the end of the constructor, which writes to
        // it; being final it can be set only once.
        this.summary = AppUtils.createTextView(context, "", 16, -854273);
        root.addView(this.summary);
        TextView hint = AppUtils.createTextView(context, "Chọn tối đa 5 nút. Nhấn giữ nút ở bản xem trước để kéo đổi thứ tự. Nhiệt độ, quạt và hướng gió hai bên luôn được giữ lại.", 14, -5325103);
        hint.setPadding(0, AppUtils.dpToPx(context, 10), 0, AppUtils.dpToPx(context, 12));
        root.addView(hint);
        LinearLayout preview = new LinearLayout(context);
        this.slot = preview;
        preview.setGravity(Gravity.CENTER);
        preview.setBackground(AppUtils.createRoundedBackground(context, -2145638078, 16, 1148096684));
        // The row is 78 dp tall, and refreshButtons adds one 70 by 64 dp item per selected control
        // into it.
        root.addView(preview, AppUtils.createLayoutParams(context, LinearLayout.LayoutParams.MATCH_PARENT, 78));
        ScrollView scrollView = new ScrollView(context);
        GridLayout grid = new GridLayout(context);
        // Screens at least 900 dp wide get four tile columns, others two: 1280 dp gives 4, 600 dp
        // gives 2.
        grid.setColumnCount(context.getResources().getConfiguration().screenWidthDp >= 900 ? 4 : 2);
        grid.setPadding(0, AppUtils.dpToPx(context, 18), 0, AppUtils.dpToPx(context, 8));
        scrollView.addView(grid);
        // Zero height with weight 1 lets the grid take whatever height is left after the rows
        // above, which keeps the footer on screen.
        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);
        scrollParams.topMargin = AppUtils.dpToPx(context, 8);
        root.addView(scrollView, scrollParams);
        // Tiles follow enum order, not selection order; only the preview reflects the order of the
        // set.
        for (ControlType feature : ControlType.values()) {
            // The tile's children must stay in this order because refreshButtons finds them by
            // index: icon at 0, text column at 1 (status label at its index 1), check mark at 2.
            LinearLayout button = new LinearLayout(context);
            button.setGravity(Gravity.CENTER_VERTICAL);
            button.setPadding(AppUtils.dpToPx(context, 16), 0, AppUtils.dpToPx(context, 16), 0);
            button.addView(AppUtils.createTintedImage(context, feature.iconRes, -8005377), AppUtils.createLayoutParams(context, 30, 30));
            LinearLayout textColumn = AppUtils.createVerticalLayout(context);
            textColumn.addView(AppUtils.createTextView(context, feature.description, 15, -854273));
            TextView labelView = AppUtils.createTextView(context, "", 12, -5325103);
            labelView.setPadding(0, AppUtils.dpToPx(context, 7), 0, 0);
            textColumn.addView(labelView);
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            textParams.leftMargin = AppUtils.dpToPx(context, 12);
            button.addView(textColumn, textParams);
            TextView check = AppUtils.createTextView(context, "", 20, -8005377);
            check.setGravity(Gravity.CENTER);
            button.addView(check, AppUtils.createLayoutParams(context, 30, 40));
            GridLayout.LayoutParams gridParams = new GridLayout.LayoutParams();
            // Width 0 with a column weight of 1 splits each row evenly between columns instead of
            // sizing tiles to their text.
            gridParams.width = 0;
            gridParams.height = AppUtils.dpToPx(context, 90);
            gridParams.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1.0f);
            gridParams.setMargins(AppUtils.dpToPx(context, 4), AppUtils.dpToPx(context, 4), AppUtils.dpToPx(context, 4), AppUtils.dpToPx(context, 4));
            grid.addView(button, gridParams);
            ((EnumMap<ControlType, LinearLayout>) this.buttonViews).put(feature, button);
            button.setOnClickListener(new ClickHandler(this, feature, context, 0));
        }
        LinearLayout footer = new LinearLayout(context);
        footer.setGravity(Gravity.CENTER_VERTICAL);
        TextView reset = AppUtils.createTextView(context, "Mặc định", 14, -5325103);
        reset.setGravity(Gravity.CENTER);
        AppUtils.applyRippleBackground(reset, 0, 12);
        footer.addView(reset, AppUtils.createLayoutParams(context, 124, 52));
        // Reset and cancel share DialogClickListener, told apart by tags 0 and 1; apply alone uses
        // ActionClickListener with onApply.
        reset.setOnClickListener(new DialogClickListener(this, 0));
        // The weighted Space pushes cancel and apply to the right end and leaves reset on the
        // left.
        footer.addView(new Space(context), new LinearLayout.LayoutParams(0, 1, 1.0f));
        TextView cancel = AppUtils.createTextView(context, "Huỷ", 14, -854273);
        cancel.setGravity(Gravity.CENTER);
        AppUtils.applyRippleBackground(cancel, -1875623072, 12);
        footer.addView(cancel, AppUtils.createLayoutParams(context, 100, 52));
        cancel.setOnClickListener(new DialogClickListener(this, 1));
        TextView apply = AppUtils.createTextView(context, "Áp dụng", 14, -16577261);
        apply.setGravity(Gravity.CENTER);
        AppUtils.applyRippleBackground(apply, -8005377, 12);
        LinearLayout.LayoutParams applyParams = AppUtils.createLayoutParams(context, 132, 52);
        applyParams.leftMargin = AppUtils.dpToPx(context, 12);
        footer.addView(apply, applyParams);
        apply.setOnClickListener(new ActionClickListener(this, onApply, 2));
        root.addView(footer, AppUtils.createLayoutParams(context, LinearLayout.LayoutParams.MATCH_PARENT, 64));
        // Called last because it needs summary, slot and the filled tile map; it paints the
        // preview and tile states for the initial set.
        refreshButtons();
    }

    /**
     * Static helper used by the performance panel. The switch starts from the stored value, or
     * from defaultValue when key is absent, and the row is appended to column with a 12 dp gap
     * below it.
     */
    public static void addToggleRow(Context context, LinearLayout column, SharedPreferences prefs, String key, String title, String description, boolean defaultValue, ActivityActionTask onChanged) {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(AppUtils.dpToPx(context, 18), AppUtils.dpToPx(context, 14), AppUtils.dpToPx(context, 18), AppUtils.dpToPx(context, 14));
        row.setBackground(AppUtils.createRoundedBackground(context, -2145309112, 16, 1148096684));
        LinearLayout text = AppUtils.createVerticalLayout(context);
        text.addView(AppUtils.createTextView(context, title, 16, -854273));
        TextView desc = AppUtils.createTextView(context, description, 12, -5325103);
        desc.setPadding(0, AppUtils.dpToPx(context, 6), AppUtils.dpToPx(context, 16), 0);
        text.addView(desc);
        row.addView(text, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        Switch toggle = new Switch(context);
        // The switch shows no text of its own, so the title serves as its spoken label.
        toggle.setContentDescription(title);
        toggle.setChecked(prefs.getBoolean(key, defaultValue));
        toggle.setThumbTintList(ColorStateList.valueOf(-854273));
        // ColorStateList uses the first state set that matches: a checked switch gets the first
        // colour, and the empty set catches every other state.
        toggle.setTrackTintList(new ColorStateList(new int[][]{new int[]{android.R.attr.state_checked}, new int[0]}, new int[]{-14316651, -12102293}));
        row.addView(toggle);
        toggle.setOnCheckedChangeListener(new PrefToggleListener(prefs, key, onChanged));
        // Clicks anywhere on the row go to a listener that holds the switch.
        row.setOnClickListener(new ViewClickListener(toggle, 0));
        LinearLayout.LayoutParams params = AppUtils.createLayoutParams(context, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = AppUtils.dpToPx(context, 12);
        column.addView(row, params);
    }

    /**
     * Casts for variant 0 only; on the other variants the cast of selected throws
     * ClassCastException. It rebuilds the whole preview and restyles every tile, so it can be
     * called after any change to the set.
     */
    public void refreshButtons() {
        Context context = getContext();
        LinkedHashSet<ControlType> selected = (LinkedHashSet<ControlType>) this.selected;
        LinearLayout slot = (LinearLayout) this.slot;
        this.summary.setText("Đang chọn " + selected.size() + " / 5 nút");
        // Clearing first means repeated calls never leave stale preview items behind.
        slot.removeAllViews();
        // A new key object on each call ties together just the items built in this pass.
        Object groupKey = new Object();
        ArrayList<ControlType> selectedList = new ArrayList<>(selected.size());
        for (ControlType feature : selected) {
            // LinkedHashSet accepts null, so a null entry stops here with a NullPointerException
            // before any preview item is built.
            Objects.requireNonNull(feature);
            selectedList.add(feature);
        }
        // A read-only snapshot of the current order, shared by every item's ReorderConsumer in
        // this pass.
        List<ControlType> featureList = Collections.unmodifiableList(selectedList);
        // With nothing selected, a placeholder text fills the row and the loop below adds nothing.
        if (selected.isEmpty()) {
            slot.addView(AppUtils.createTextView(context, "Hai cụm lái và phụ · Không hiện nút ở giữa", 13, -5325103));
        }
        for (ControlType feature : selected) {
            LinearLayout previewItem = AppUtils.createVerticalLayout(context);
            previewItem.setGravity(Gravity.CENTER);
            previewItem.addView(AppUtils.createTintedImage(context, feature.iconRes, -8005377), AppUtils.createLayoutParams(context, 26, 26));
            TextView label = AppUtils.createTextView(context, feature.label, 9, -854273);
            label.setGravity(Gravity.CENTER);
            label.setPadding(0, AppUtils.dpToPx(context, 5), 0, 0);
            previewItem.addView(label);
            previewItem.setContentDescription("Sắp xếp điều hoà: ".concat(feature.description));
            // The child count before the add is this item's own index. With three controls the
            // items get 0, 1 and 2, each with a count of 3. This holds only because the
            // placeholder is added just when the set is empty.
            AppUtils.setupLayoutListeners(previewItem, groupKey, slot.getChildCount(), featureList.size(), new ReorderConsumer(this, featureList, 0));
            slot.addView(previewItem, AppUtils.createLayoutParams(context, 70, 64));
        }
        // Every tile is restyled, not only changed ones, so a tile dropped from the set also loses
        // its checked look.
        for (Map.Entry<ControlType, LinearLayout> entry : ((EnumMap<ControlType, LinearLayout>) this.buttonViews).entrySet()) {
            boolean checked = selected.contains(entry.getKey());
            LinearLayout button = entry.getValue();
            // Selected tiles get their own background, a "showing" status, a tick mark, the
            // selected state and a matching spoken description; the others read hidden with a
            // plus.
            AppUtils.applyRippleBackground(button, checked ? -1556781428 : -2144058272, 14);
            ((TextView) ((LinearLayout) button.getChildAt(1)).getChildAt(1)).setText(checked ? "Đang hiển thị" : "Đang ẩn");
            ((TextView) button.getChildAt(2)).setText(checked ? "\u2713" : "+");
            button.setSelected(checked);
            button.setContentDescription(entry.getKey().description.concat(checked ? ", đang hiển thị" : ", đang ẩn"));
        }
    }

    /**
     * Performance panel. The supplier is kept in selected, and refreshStats reads its source as a
     * FramePerformanceMonitor, so a supplier with another kind of source fails there with
     * ClassCastException.
     */
    public HomePanel(Context context, SharedPreferences prefs, ValueSupplier stats, ActivityActionTask performanceChanged, ActivityActionTask onCleanMemory) {
        super(context, AppUtils.createBackgroundLayout(context));
        this.variant = 1;
        // Bound to the main looper, so the posted task runs on the UI thread, where views may be
        // touched.
        this.buttonViews = new Handler(Looper.getMainLooper());
        // One instance per panel: onStart posts it and onStop removes it, and removeCallbacks only
        // finds the same instance that was posted.
        this.slot = new PeriodicRunnable(this, 2);
        this.selected = stats;
        LinearLayout root = AppUtils.createVerticalLayout(context);
        root.setPadding(AppUtils.dpToPx(context, 28), AppUtils.dpToPx(context, 24), AppUtils.dpToPx(context, 28), AppUtils.dpToPx(context, 24));
        this.contentFrame.addView(root, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        root.addView(AppUtils.createHeaderRow(context, "HỆ THỐNG  /  HIỆU NĂNG", "Hiệu năng & bộ nhớ", new TargetAction(this, 9)));
        ScrollView scrollView = new ScrollView(context);
        LinearLayout column = AppUtils.createVerticalLayout(context);
        scrollView.addView(column);
        root.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
        // Both switches report to the same performanceChanged task; compact mode defaults to off
        // and automatic trimming to on.
        addToggleRow(context, column, prefs, "performance_compact", "Chế độ nhẹ", "Giảm độ nét của ứng dụng trong ô để giảm tải đồ hoạ. Camera 360 nguyên bản giữ chất lượng.", false, performanceChanged);
        addToggleRow(context, column, prefs, "memory_auto_trim", "Tự thu gọn tài nguyên", "Thu gọn ảnh ẩn và bộ nhớ đệm không dùng mỗi 5 phút khi launcher đang mở.", true, performanceChanged);
        // This placeholder is replaced at once by the refreshStats call at the end of the
        // constructor.
        this.summary = AppUtils.createTextView(context, "Đang lấy thông số…", 14, -854273);
        this.summary.setPadding(AppUtils.dpToPx(context, 18), AppUtils.dpToPx(context, 18), AppUtils.dpToPx(context, 18), AppUtils.dpToPx(context, 18));
        this.summary.setBackground(AppUtils.createRoundedBackground(context, -2145309112, 16, 1148096684));
        column.addView(this.summary, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        TextView note = AppUtils.createTextView(context, "Số liệu bên trên đo riêng Lux Home. Maps, YouTube và camera có mức sử dụng riêng. RAM được Android dùng làm bộ nhớ đệm; giật lag còn có thể do CPU, nhiệt hoặc ứng dụng nền.", 13, -5325103);
        note.setPadding(0, AppUtils.dpToPx(context, 16), 0, AppUtils.dpToPx(context, 16));
        column.addView(note);
        TextView clean = AppUtils.createTextView(context, "Thu gọn tài nguyên ngay", 15, -854273);
        clean.setGravity(Gravity.CENTER);
        AppUtils.applyRippleBackground(clean, -1875623072, 14);
        // Added to root below the scroll view, so it stays visible however long the column grows.
        clean.setOnClickListener(new ActionClickListener(this, onCleanMemory, 5));
        root.addView(clean, AppUtils.createLayoutParams(context, LinearLayout.LayoutParams.MATCH_PARENT, 52));
        // Fills the stats immediately; any later updates depend on the task that onStart posts.
        refreshStats();
    }

    /**
     * Casts for variant 1 only. Each call takes a fresh snapshot. A missing pss_kb or cpu value
     * reads as -1 and shows a still-measuring text instead of a number.
     */
    public void refreshStats() {
        BaseBundle stats = ((FramePerformanceMonitor) ((ValueSupplier) this.selected).source).snapshot();
        // PSS is in kilobytes and is multiplied by 1024 before formatting, so 51200 kB becomes
        // 52428800 bytes.
        long pss = stats.getLong("pss_kb", -1L);
        double cpuPercent = stats.getDouble("cpu_one_core_percent", -1.0d);
        // frames, slow_frames and trim_count use getters without a default, which return 0 when
        // the key is missing.
        long frames = stats.getLong("frames");
        // Stays "unknown" for the -1 default and for any status not listed below.
        String thermal = "Chưa rõ";
        switch (stats.getInt("thermal_status", -1)) {
            case PowerManager.THERMAL_STATUS_NONE:
                thermal = "Bình thường";
                break;
            case PowerManager.THERMAL_STATUS_LIGHT:
                thermal = "Hơi nóng";
                break;
            case PowerManager.THERMAL_STATUS_MODERATE:
                thermal = "Nóng";
                break;
            // Severe, critical, emergency and shutdown all share one high-heat label.
            case PowerManager.THERMAL_STATUS_SEVERE:
            case PowerManager.THERMAL_STATUS_CRITICAL:
            case PowerManager.THERMAL_STATUS_EMERGENCY:
            case PowerManager.THERMAL_STATUS_SHUTDOWN:
                thermal = "Nhiệt cao";
                break;
        }
        // The Java heap values go to formatBytes as read, including the -1 default. Locale.ROOT
        // keeps a dot as the decimal separator on every device, so 12.34 prints as 12.3%.
        this.summary.setText(
                "RAM Lux Home   " + (pss < 0 ? "Đang đo" : DeviceStatus.formatBytes(pss * 1024L))
                        + "\nJava / giới hạn   "
                        + DeviceStatus.formatBytes(stats.getLong("java_used_bytes", -1L))
                        + " / "
                        + DeviceStatus.formatBytes(stats.getLong("java_limit_bytes", -1L))
                        + "\nCPU Lux Home   "
                        + (cpuPercent < 0.0d ? "Đang đo" : String.format(Locale.ROOT, "%.1f%% · quy đổi 1 lõi", cpuPercent))
                        + "\nNhiệt thiết bị   "
                        + thermal
                        + "\nKhung hình launcher   "
                        + frames + " · vượt thời gian " + stats.getLong("slow_frames")
                        + "\nĐã thu gọn   " + stats.getInt("trim_count") + " lần");
    }

    /**
     * Wallpaper picker. active must be non-null because refreshWallpaper reads its label. slot
     * holds the context because refreshWallpaper needs it for dp conversion.
     */
    public HomePanel(Context context, ColorTheme active, HomeCallback onApply) {
        super(context, AppUtils.createBackgroundLayout(context));
        this.variant = 2;
        this.buttonViews = new EnumMap<>(ColorTheme.class);
        this.slot = context;
        this.selected = active;
        LinearLayout root = AppUtils.createVerticalLayout(context);
        root.setPadding(AppUtils.dpToPx(context, 30), AppUtils.dpToPx(context, 24), AppUtils.dpToPx(context, 30), AppUtils.dpToPx(context, 22));
        this.contentFrame.addView(root, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        root.addView(AppUtils.createHeaderRow(context, "CÁ NHÂN HOÁ  /  DESKTOP BACKGROUND", "Hình nền launcher", new TargetAction(this, 18)));
        TextView hint = AppUtils.createTextView(context, "Biểu tượng V màu dịu trên nền tối, nổi dưới các bảng kính trong suốt.", 14, -5325103);
        hint.setPadding(0, 0, 0, AppUtils.dpToPx(context, 22));
        root.addView(hint);
        ScrollView scrollView = new ScrollView(context);
        // Stretches the grid to the scroll view's height when the cards are shorter than the
        // viewport.
        scrollView.setFillViewport(true);
        root.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
        GridLayout grid = new GridLayout(context);
        // Three columns on screens at least 900 dp wide, otherwise one card per row.
        grid.setColumnCount(context.getResources().getConfiguration().screenWidthDp >= 900 ? 3 : 1);
        scrollView.addView(grid);
        for (ColorTheme theme : ColorTheme.values()) {
            FrameLayout card = new FrameLayout(context);
            card.setBackgroundColor(-16051165);
            // Clipping to the provider's outline trims the preview and the text box to the card's
            // shape.
            card.setOutlineProvider(new RoundedOutlineProvider(context));
            card.setClipToOutline(true);
            View preview = new View(context);
            preview.setBackground(new HomeBackgroundDrawable(context, theme));
            // The preview fills the top 198 dp of a 282 dp card, and the text box below is
            // anchored to the bottom over whatever space remains.
            card.addView(preview, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(context, 198), Gravity.TOP));
            LinearLayout textBox = AppUtils.createVerticalLayout(context);
            textBox.setPadding(AppUtils.dpToPx(context, 18), AppUtils.dpToPx(context, 14), AppUtils.dpToPx(context, 18), AppUtils.dpToPx(context, 14));
            textBox.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{-1509486562, -267972578}));
            textBox.addView(AppUtils.createTextView(context, theme.label, 18, -854273));
            TextView desc = AppUtils.createTextView(context, theme.description, 12, -5325103);
            desc.setPadding(0, AppUtils.dpToPx(context, 8), 0, 0);
            textBox.addView(desc);
            card.addView(textBox, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = 0;
            params.height = AppUtils.dpToPx(context, 282);
            params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1.0f);
            params.setMargins(AppUtils.dpToPx(context, 6), AppUtils.dpToPx(context, 6), AppUtils.dpToPx(context, 6), AppUtils.dpToPx(context, 6));
            grid.addView(card, params);
            ((EnumMap<ColorTheme, FrameLayout>) this.buttonViews).put(theme, card);
            // Focusable so key or controller navigation can land on cards.
            card.setFocusable(true);
            // Each card's listener gets its own theme; onApply goes only to the apply button.
            card.setOnClickListener(new ActionClickListener(this, theme, 9));
        }
        this.summary = AppUtils.createTextView(context, "", 14, -5325103);
        this.summary.setPadding(AppUtils.dpToPx(context, 6), AppUtils.dpToPx(context, 18), 0, AppUtils.dpToPx(context, 14));
        root.addView(this.summary);
        LinearLayout footer = new LinearLayout(context);
        footer.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        TextView cancel = AppUtils.createTextView(context, "Huỷ", 14, -854273);
        cancel.setGravity(Gravity.CENTER);
        AppUtils.applyRippleBackground(cancel, -1875623072, 14);
        footer.addView(cancel, AppUtils.createLayoutParams(context, 110, 52));
        cancel.setOnClickListener(new ViewClickListener(this, 4));
        TextView apply = AppUtils.createTextView(context, "Áp dụng", 14, -16577261);
        apply.setGravity(Gravity.CENTER);
        AppUtils.applyRippleBackground(apply, -8005377, 14);
        LinearLayout.LayoutParams applyParams = AppUtils.createLayoutParams(context, 140, 52);
        applyParams.leftMargin = AppUtils.dpToPx(context, 12);
        footer.addView(apply, applyParams);
        apply.setOnClickListener(new ActionClickListener(this, onApply, 10));
        root.addView(footer, AppUtils.createLayoutParams(context, LinearLayout.LayoutParams.MATCH_PARENT, 64));
        // Runs after summary and the card map exist, so the active theme is outlined from the
        // start.
        refreshWallpaper();
    }

    /**
     * Casts for variant 2 only. Each call gives every card a new border with 22 dp corners and a
     * transparent fill, so the preview shows through. The match gets a 2 dp accent stroke and the
     * rest get 1 dp.
     */
    public void refreshWallpaper() {
        Context context = (Context) this.slot;
        this.summary.setText("Đang chọn: ".concat(((ColorTheme) this.selected).label));
        for (Map.Entry<ColorTheme, FrameLayout> entry : ((EnumMap<ColorTheme, FrameLayout>) this.buttonViews).entrySet()) {
            // Enum constants are single instances, so == is enough to compare themes.
            boolean selected = entry.getKey() == this.selected;
            FrameLayout card = entry.getValue();
            GradientDrawable border = new GradientDrawable();
            border.setColor(Color.TRANSPARENT);
            border.setCornerRadius(AppUtils.dpToPx(context, 22));
            border.setStroke(AppUtils.dpToPx(context, selected ? 2 : 1), selected ? -8005377 : 1148096684);
            card.setForeground(border);
            card.setSelected(selected);
            card.setContentDescription(entry.getKey().label.concat(selected ? ", đang chọn" : ""));
        }
    }

    @Override
    public void onStart() {
        // Only the performance panel starts background work, posting its task once right after the
        // base start.
        switch (this.variant) {
            case 1:
                super.onStart();
                ((Handler) this.buttonViews).post((PeriodicRunnable) this.slot);
                return;
            default:
                super.onStart();
                return;
        }
    }

    @Override
    public void onStop() {
        switch (this.variant) {
            // Removing pending posts before the base stop means no queued run of the task executes
            // after the dialog stops.
            case 1:
                ((Handler) this.buttonViews).removeCallbacks((PeriodicRunnable) this.slot);
                super.onStop();
                return;
            default:
                super.onStop();
                return;
        }
    }
}
