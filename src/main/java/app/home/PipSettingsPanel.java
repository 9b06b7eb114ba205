/*
 * Builds a dialog for choosing how the screen splits between a map pane, a middle cluster and a
 * right pane, and for picking a scale for the left and right panes. It loads the layout, custom
 * layout and both scales from SharedPreferences. Preset buttons, the custom option and the scale
 * rows change these fields, and each change calls refresh. refresh restyles the scale buttons,
 * redraws the PipLayoutPreview and rewrites the percentage summary. save writes the custom layout
 * and both scales back, then hands the current layout to onApply.
 */
package app.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.fennevia.luxhome.HomeActivity;

import java.util.ArrayList;

import app.usb.ArrayUtils;

public final class PipSettingsPanel extends BaseDialog {
    public static final String[] layoutNames = {"Map rộng", "Camera rộng", "Cân bằng"};
    /**
     * This array is index-aligned with layoutNames. Its split points are on a 0–10000 scale, as
     * refresh shows: 4800 and 6800 mean map 48%, center 20% and right 32%.
     */
    public static final SplitLayout[] presets = {new SplitLayout(4800, 6800),
            SplitLayout.DEFAULT, new SplitLayout(3900, 6100)};

    public final SharedPreferences prefs;
    public final HomeCallback onApply;
    public final TextView summary;
    public final PipLayoutPreview preview;
    /**
     * refresh depends on the order of this list, covered where the rows are added.
     */
    public final ArrayList<TextView> scaleOptions = new ArrayList<>();
    // Layout and scales currently chosen in this panel.
    public SplitLayout layout;
    public SplitLayout customLayout;
    /**
     * Each scale is compared by value with the entries of ArrayUtils.copyPrefix(3), which picks
     * the highlighted button.
     */
    public int mapScale;
    public int rightScale;

    public PipSettingsPanel(HomeActivity activity, SharedPreferences prefs,
                     HomeCallback onApply, HomeMenuAction onHandEdit) {
        super(activity, AppUtils.createBackgroundLayout(activity));
        this.prefs = prefs;
        this.onApply = onApply;
        // These fields are read before any view is built, because the refresh at the end of the
        // constructor uses layout, mapScale and rightScale.
        layout = SplitLayout.parse(prefs.getString("pip_layout", null));
        customLayout = SplitLayout.parse(prefs.getString("pip_custom_layout", null));
        mapScale = ToStringBase.parseScale(prefs.getString("pip_scale_map", null));
        rightScale = ToStringBase.parseScale(prefs.getString("pip_scale_right", null));

        LinearLayout root = AppUtils.createVerticalLayout(activity);
        root.setPadding(AppUtils.dpToPx(activity, 30), AppUtils.dpToPx(activity, 24),
                AppUtils.dpToPx(activity, 30), AppUtils.dpToPx(activity, 20));
        contentFrame.addView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(AppUtils.createHeaderRow(activity, "CÁ NHÂN HOÁ  /  HAI Ô ỨNG DỤNG",
                "Bố cục PiP", new DialogAction(this, 0)));

        LinearLayout top = new LinearLayout(activity);
        // Presets are applied by index. position is a per-iteration final copy, so each lambda
        // keeps its own index.
        for (int i = 0; i < 3; i++) {
            final int position = i;
            addOption(top, layoutNames[i], () -> {
                layout = presets[position];
                refresh();
            });
        }
        addOption(top, "Bố cục của tôi", new DialogAction(this, 1));
        root.addView(top, AppUtils.createLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, 56));

        // The preview is created before the first refresh, which invalidates it.
        preview = new PipLayoutPreview(this, activity);
        LinearLayout.LayoutParams previewParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
        previewParams.setMargins(0, AppUtils.dpToPx(activity, 16), 0, AppUtils.dpToPx(activity, 12));
        root.addView(preview, previewParams);

        summary = AppUtils.createTextView(activity, "", 14, 0xFFAEBED1);
        root.addView(summary, AppUtils.createLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, 30));
        root.addView(AppUtils.createTextView(activity,
                "Cỡ chữ và nút trong ứng dụng · Video camera giữ nguyên",
                13, 0xFFAEBED1), AppUtils.createLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, 30));

        // The left row is added first, so scaleOptions holds the left buttons at 0–2 and the right
        // buttons at 3–5. refresh's i < 3 test depends on this order.
        addSideRow(root, true);
        addSideRow(root, false);

        LinearLayout actions = new LinearLayout(activity);
        addOption(actions, "Lưu thành bố cục của tôi", new DialogAction(this, 2));
        root.addView(actions, AppUtils.createLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, 52));

        LinearLayout bottom = new LinearLayout(activity);
        addOption(bottom, "Huỷ", new DialogAction(this, 0));
        addOption(bottom, "Kéo trên màn hình", new TwoArgTask(this, onHandEdit, 10));
        addOption(bottom, "Áp dụng", new DialogAction(this, 3));
        root.addView(bottom, AppUtils.createLayoutParams(activity, ViewGroup.LayoutParams.MATCH_PARENT, 60));
        // The first refresh styles the scale buttons and fills the summary from the loaded values.
        refresh();
    }

    public void addOption(LinearLayout parent, String text, Runnable action) {
        Context context = getContext();
        TextView option = AppUtils.createTextView(context, text, 14, 0xFFF2F6FF);
        option.setGravity(Gravity.CENTER);
        option.setContentDescription(text);
        AppUtils.applyRippleBackground(option, 0x90344360, 12);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                AppUtils.dpToPx(context, 48), 1f);
        params.setMargins(AppUtils.dpToPx(context, 4), 0, AppUtils.dpToPx(context, 4), 0);
        parent.addView(option, params);
        option.setOnClickListener(new RunnableClickListener(action, 5));
    }

    public void save() {
        // All three values go through one editor, and apply writes them in the background. onApply
        // is then called with the current layout.
        prefs.edit().putString("pip_custom_layout", customLayout.serialize())
                .putString("pip_scale_map", ToStringBase.formatScale(mapScale))
                .putString("pip_scale_right", ToStringBase.formatScale(rightScale)).apply();
        onApply.accept(layout);
    }

    public void refresh() {
        for (int i = 0; i < scaleOptions.size(); i++) {
            TextView view = scaleOptions.get(i);
            // Button i is compared with entry i % 3 of copyPrefix(3): the first three against
            // mapScale, the rest against rightScale. For example, i = 4 checks entry 1 against
            // rightScale.
            boolean selected = ArrayUtils.copyPrefix(3)[i % 3] == (i < 3 ? mapScale : rightScale);
            view.setSelected(selected);
            AppUtils.applyRippleBackground(view, selected ? 0xA335668C : 0x90344360, 12);
            view.setTextColor(selected ? 0xFF85D8FF : 0xFFF2F6FF);
        }
        preview.invalidate();
        // With splitStart 4800 and splitEnd 6800, the summary reads 48%, 20% and 32%. Each share
        // is rounded separately, so the three can miss 100 by one.
        int mapPercent = Math.round(layout.splitStart / 100f);
        int centerPercent = Math.round((layout.splitEnd - layout.splitStart) / 100f);
        int rightPercent = Math.round((10_000 - layout.splitEnd) / 100f);
        summary.setText("Bản đồ " + mapPercent + "% · Cụm giữa " + centerPercent +
                "% · Ô phải " + rightPercent + "% · Tự giữ kích thước tối thiểu");
    }

    public void addSideRow(LinearLayout parent, boolean left) {
        Context context = getContext();
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.addView(AppUtils.createTextView(context, left ? "Ô bên trái" : "Ô bên phải", 14, 0xFFF2F6FF),
                AppUtils.createLayoutParams(context, 150, 38));
        // One button is made per entry of copyPrefix(3), in the same order refresh indexes them.
        for (int scale : ArrayUtils.copyPrefix(3)) {
            TextView option = AppUtils.createTextView(context, ToStringBase.scaleLabel(scale), 14, 0xFFF2F6FF);
            option.setContentDescription((left ? "Ô trái · " : "Ô phải · ").concat(ToStringBase.scaleLabel(scale)));
            option.setGravity(Gravity.CENTER);
            option.setOnClickListener(new PipScaleClickListener(this, left, scale));
            scaleOptions.add(option);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                    AppUtils.dpToPx(context, 40), 1f);
            params.setMargins(AppUtils.dpToPx(context, 4), 0, AppUtils.dpToPx(context, 4), 0);
            row.addView(option, params);
        }
        parent.addView(row, AppUtils.createLayoutParams(context, ViewGroup.LayoutParams.MATCH_PARENT, 48));
    }

}
