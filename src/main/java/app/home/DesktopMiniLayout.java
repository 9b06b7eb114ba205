/*
 * Builds a padded vertical panel over the wallpaper drawable. At the top is a header row holding a
 * single right-aligned customize button. Below it, a scroll view fills the remaining height and
 * wraps a grid of shortcut cells. setItems stores a null-free, unmodifiable copy of the list and
 * rebuilds the grid, and onSizeChanged picks 2, 3 or 4 columns from the width and also rebuilds.
 * Each rebuild discards every cell and recreates one per item, wiring a click listener and layout
 * listeners back to this layout.
 */
package app.home;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import io.fennevia.luxhome.HomeActivity;
import io.fennevia.luxhome.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

public final class DesktopMiniLayout extends LinearLayout {
    public static final int DEFAULT_SPAN = 0;

    public final HomeCallback onOpen;
    public final GridLayout grid;

    /**
     * Empty until setItems is called, so a rebuild before then adds no cells.
     */
    public List items = Collections.emptyList();
    /**
     * Stays 0 until the first onSizeChanged; rebuildGrid lifts any value below 2 up to 2.
     */
    public int columns;
    public Consumer onReorder = new ListConsumer(0);

    public DesktopMiniLayout(HomeActivity activity, final ActivityActionTask onCustomize,
        HomeCallback onOpen) {
        super(activity);
        this.onOpen = onOpen;
        setOrientation(LinearLayout.VERTICAL);
        setPadding(AppUtils.dpToPx(activity, 24), AppUtils.dpToPx(activity, 18), AppUtils.dpToPx(activity, 24), AppUtils.dpToPx(activity,
            22));
        setBackground(new WallpaperDrawable(activity));

        final LinearLayout header = new LinearLayout(activity);
        header.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        final View customizeButton = AppUtils.createCloseButton(activity, R.drawable.mdi_dots_horizontal,
            "Tuỳ chỉnh Desktop mini", onCustomize);
        customizeButton.setBackground(
            new RippleDrawable(
                ColorStateList.valueOf(0x2844C8F4),
                null,
                AppUtils.createRoundedBackground(activity, 0xFFFFFFFF, 14, Color.TRANSPARENT)));
        header.addView(customizeButton, AppUtils.createLayoutParams(activity, 44, 44));
        addView(header, AppUtils.createLayoutParams(activity, LayoutParams.MATCH_PARENT, 44));

        final ScrollView scrollView = new ScrollView(activity);
        // Fill viewport stretches the content column to at least the visible height even when the
        // grid is shorter.
        scrollView.setFillViewport(true);
        scrollView.setClipToPadding(false);
        scrollView.setVerticalScrollBarEnabled(false);
        // Zero height with weight 1 makes the scroll view take all the height left below the 44dp
        // header.
        addView(scrollView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        final LinearLayout content = AppUtils.createVerticalLayout(activity);
        content.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        content.setPadding(0, AppUtils.dpToPx(activity, 12), 0, AppUtils.dpToPx(activity, 12));
        scrollView.addView(content, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT));

        this.grid = new GridLayout(activity);
        content.addView(this.grid, AppUtils.createLayoutParams(activity, LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT));
    }

    /**
     * Throws NullPointerException for a null list or any null element before the field is
     * assigned, so a failed call leaves the previous items and grid untouched.
     */
    public void setItems(List items) {
        final ArrayList copy = new ArrayList(items.size());
        for (Object item : items) {
            copy.add(Objects.requireNonNull(item));
        }

        this.items = Collections.unmodifiableList(copy);
        rebuildGrid();
    }

    public void rebuildGrid() {
        if (this.grid == null) {
            return;
        }

        final Context context = getContext();
        final int span = Math.max(2, this.columns);
        // Clearing first makes each rebuild start from an empty grid; without it, cells from
        // earlier rebuilds would pile up.
        this.grid.removeAllViews();
        this.grid.setColumnCount(span);
        // Passed to every cell's layout listeners in this pass, so all cells of one rebuild share
        // it and a later rebuild gets a fresh one.
        final Object dragGroup = new Object();
        // Items must be ShortcutItem instances; anything else throws ClassCastException here.
        for (final ShortcutItem item : (List<ShortcutItem>) this.items) {
            final LinearLayout cell = AppUtils.createVerticalLayout(context);
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(AppUtils.dpToPx(context, 4), AppUtils.dpToPx(context, 8), AppUtils.dpToPx(context, 4), AppUtils.dpToPx(context,
                8));
            cell.setBackground(
                new RippleDrawable(
                    ColorStateList.valueOf(0x2144C8F4),
                    null,
                    AppUtils.createRoundedBackground(context, 0xFFFFFFFF, 18, Color.TRANSPARENT)));
            cell.setFocusable(true);

            final FrameLayout iconFrame = new FrameLayout(context);
            final GradientDrawable iconBg =
                new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[] { 0x55526F8D, 0x1427354F });
            iconBg.setCornerRadius(AppUtils.dpToPx(context, 20));
            iconBg.setStroke(AppUtils.dpToPx(context, 1), 0x426E8BAA);
            iconFrame.setBackground(iconBg);
            iconFrame.setElevation(AppUtils.dpToPx(context, 5));

            final ImageView iconView = new ImageView(context);
            iconView.setImageDrawable(item.icon);
            iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iconFrame.addView(iconView,
                new FrameLayout.LayoutParams(AppUtils.dpToPx(context, 44), AppUtils.dpToPx(context, 44), Gravity.CENTER));
            cell.addView(iconFrame, AppUtils.createLayoutParams(context, 66, 66));

            final TextView titleView = AppUtils.createTextView(context, item.label, 12, 0xFFF2F6FF);
            titleView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            titleView.setMaxLines(2);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            titleView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            final LinearLayout.LayoutParams textParams =
                AppUtils.createLayoutParams(context, LayoutParams.MATCH_PARENT, 32);
            textParams.topMargin = AppUtils.dpToPx(context, 12);
            cell.addView(titleView, textParams);
            cell.setContentDescription("Desktop mini: " + item.label);
            cell.setOnClickListener(
                new ActionClickListener(this, item, 4));

            final GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            // Cell width is this view's inner width divided by the column count, with a 72dp
            // floor. Before layout, getWidth() is 0, so the floor applies. Example at density 3
            // with a 1080px width: padding is 72px per side, so (1080 - 144) / 3 = 312px, which is
            // above the 216px floor.
            params.width = Math.max(AppUtils.dpToPx(context, 72), (getWidth() - getPaddingLeft() - getPaddingRight()) /
                span);
            params.height = AppUtils.dpToPx(context, 126);
            // UNDEFINED lets the grid place each cell in the next free column, wrapping into new
            // rows in list order.
            params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED);
            params.setGravity(Gravity.FILL);
            // The child count read before addView equals this cell's index in the item list. It is
            // passed alongside the item total and a consumer built over the list captured for this
            // rebuild.
            AppUtils.setupLayoutListeners(cell, dragGroup, grid.getChildCount(), this.items.size(), new ReorderConsumer(this,
                this.items, 1));
            this.grid.addView(cell, params);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Column count follows the available width.
        int span = 2;
        // Example at density 2.5: 480dp is 1200px and 330dp is 825px, so a 1000px width gets 3
        // columns and anything under 825px gets 2.
        if (w >= AppUtils.dpToPx(getContext(), 480)) {
            span = 4;
        } else if (w >= AppUtils.dpToPx(getContext(), 330)) {
            span = 3;
        }

        // A rebuild is still needed when the width changes at the same column count, because
        // rebuildGrid sizes each cell from getWidth(); only height-only changes are skipped.
        if (span == this.columns && w == oldw) {
            return;
        }

        this.columns = span;
        rebuildGrid();
    }
}
