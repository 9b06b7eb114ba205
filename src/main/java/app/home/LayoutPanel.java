/*
 * Lays out three panels side by side with 8 dp gaps, using widths that currentLayout.allocate
 * computes in each measure pass. Two dividers are centered in the gaps, and a three-item menu is
 * centered at the bottom; both stay hidden outside edit mode. applyLayout leaves edit mode, either
 * reverting currentLayout to savedLayout or saving it under "pip_layout". The dragging flag is
 * kept paired with screenState.setEmbedsPaused.
 */
package app.home;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.fennevia.luxhome.HomeActivity;

public final class LayoutPanel extends ViewGroup {
    public final LinearLayout menu;
    public final View[] panels;
    public final DividerView[] dividers;
    public final ScreenStateApplier screenState;
    /**
     * Rewritten by every onMeasure and read by onLayout, so the layout always uses the widths from
     * the last measure.
     */
    public int[] panelWidths = new int[3];
    public boolean editing;
    public boolean dragging;
    /**
     * Both start as the constructor's layout; applyLayout(false) copies savedLayout back into
     * currentLayout.
     */
    public SplitLayout savedLayout;
    public SplitLayout currentLayout;

    public LayoutPanel(HomeActivity activity, LinearLayout left, LinearLayout center, LinearLayout right, SplitLayout layout, ScreenStateApplier screenState) {
        super(activity);
        this.screenState = screenState;
        currentLayout = savedLayout = layout;
        panels = new View[]{left, center, right};
        setClipChildren(false);
        for (View panel : panels) {
            addView(panel);
        }
        dividers = new DividerView[]{new DividerView(this, activity, 0), new DividerView(this, activity, 1)};
        for (View divider : dividers) {
            addView(divider);
            divider.setVisibility(View.GONE);
        }

        menu = new LinearLayout(activity);
        menu.setGravity(Gravity.CENTER);
        menu.setPadding(AppUtils.dpToPx(activity, 8), AppUtils.dpToPx(activity, 4), AppUtils.dpToPx(activity, 8), AppUtils.dpToPx(activity, 4));
        menu.setBackground(AppUtils.createRoundedBackground(activity, 0xF51A2B40, 16, 0x446E90AC));
        // The three items pass indices 0, 1 and 2 to LayoutPanelAction, together with this panel.
        addMenuItem("Hoàn tác", new LayoutPanelAction(this, 0));
        addMenuItem("Mặc định", new LayoutPanelAction(this, 1));
        addMenuItem("Khoá bố cục", new LayoutPanelAction(this, 2));
        addView(menu);
        menu.setVisibility(View.GONE);
    }

    public final void addMenuItem(String text, Runnable action) {
        TextView item = AppUtils.createTextView(getContext(), text, 14, 0xFFF2F6FF);
        item.setGravity(Gravity.CENTER);
        item.setContentDescription(text);
        AppUtils.applyRippleBackground(item, 0x90344360, 10);
        ViewGroup.MarginLayoutParams params = AppUtils.createLayoutParams(getContext(), 126, 44);
        params.setMargins(AppUtils.dpToPx(getContext(), 4), 0, AppUtils.dpToPx(getContext(), 4), 0);
        menu.addView(item, params);
        item.setOnClickListener(new RunnableClickListener(action, 7));
    }

    /**
     * The flag is cleared first, so setEmbedsPaused(false) runs at most once for each divider
     * drag.
     */
    public final void endDrag() {
        if (dragging) {
            dragging = false;
            screenState.setEmbedsPaused(false);
        }
    }

    public final void applyLayout(boolean force) {
        // Does nothing outside edit mode, so repeated calls are harmless.
        if (!editing) {
            return;
        }
        // Ends any drag in progress first, so the embeds are unpaused before edit mode is left.
        endDrag();
        if (!force) {
            currentLayout = savedLayout;
        }
        editing = false;
        for (View divider : dividers) {
            divider.setVisibility(View.GONE);
        }
        menu.setVisibility(View.GONE);
        if (force) {
            // Only a forced apply saves the serialized layout.
            screenState.prefs.edit().putString("pip_layout", currentLayout.serialize()).apply();
        }
        HomeActivity activity = (HomeActivity) screenState.host.target;
        activity.layoutEditing = false;
        activity.updateCameraCover();
        // Triggers a new measure so the widths follow whichever layout is now current.
        requestLayout();
    }

    @Override
    public final void onDetachedFromWindow() {
        // Ends a drag interrupted by detaching, so the embeds do not stay paused.
        endDrag();
        super.onDetachedFromWindow();
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int gap = AppUtils.dpToPx(getContext(), 8);
        int x = 0;
        // With widths 300, 400 and 300 and a 16 px gap, the panels start at 0, 316 and 732.
        for (int i = 0; i < 3; i++) {
            panels[i].layout(x, 0, x + panelWidths[i], bottom - top);
            x += panelWidths[i] + gap;
        }
        // Each divider is centered in a gap: the first at 300+8 = 308 and the second at 308+400+16
        // = 724.
        x = panelWidths[0] + gap / 2;
        for (DividerView divider : dividers) {
            int dividerWidth = divider.getMeasuredWidth();
            divider.layout(x - dividerWidth / 2, 0, x + dividerWidth / 2, divider.getMeasuredHeight());
            x += panelWidths[1] + gap;
        }
        int menuWidth = menu.getMeasuredWidth();
        menu.layout((right - left - menuWidth) / 2, bottom - top - menu.getMeasuredHeight(), (right - left - menuWidth) / 2 + menuWidth, bottom - top);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int gap = AppUtils.dpToPx(getContext(), 8);
        // The usable width excludes the two gaps; the three dp values are passed to allocate
        // unchanged.
        panelWidths = currentLayout.allocate(width - gap * 2, AppUtils.dpToPx(getContext(), 230), AppUtils.dpToPx(getContext(), 200), AppUtils.dpToPx(getContext(), 280));
        for (int i = 0; i < 3; i++) {
            panels[i].measure(MeasureSpec.makeMeasureSpec(panelWidths[i], MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        for (DividerView divider : dividers) {
            // 48 dp wide and 60 dp shorter than the panel, with a 1 px floor.
            divider.measure(MeasureSpec.makeMeasureSpec(AppUtils.dpToPx(getContext(), 48), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(Math.max(1, height - AppUtils.dpToPx(getContext(), 60)), MeasureSpec.EXACTLY));
        }
        menu.measure(MeasureSpec.makeMeasureSpec(Math.min(width, AppUtils.dpToPx(getContext(), 418)), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AppUtils.dpToPx(getContext(), 56), MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }
}
