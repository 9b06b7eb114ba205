/*
 * Lays out a vertical column of rows, each a horizontal LinearLayout holding an ImageView then a
 * TextView, and scales row height, icon size and text size so the rows fill the visible height.
 * applyRowSizes reads that height from an enclosing ScrollView or from the column itself, derives
 * the sizes in dp, and writes them back to each row. A size change posts a TargetAction for this
 * column to the message queue.
 */
package app.home;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import io.fennevia.luxhome.HomeActivity;

import java.util.function.Consumer;

/**
 * A vertical column with centered gravity.
 */
public final class AutoSizeLayout extends LinearLayout {
    public static final int defaultFlag = 0;
    public final LaunchConsumer onLaunch;
    public Consumer onReorder = new ListConsumer(1);

    public AutoSizeLayout(HomeActivity activity, LaunchConsumer onLaunch) {
        super(activity);
        this.onLaunch = onLaunch;
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
    }

    /* fits each row's height, icon size and label text to the available height */
    public static void applyRowSizes(AutoSizeLayout layout) {
        RowSizes size;
        if (layout.getChildCount() == 0) return;
        ViewParent parent = layout.getParent();
        // Inside a ScrollView, the viewport height minus its vertical padding is used instead of
        // the column's own height.
        int available = parent instanceof ScrollView
                ? ((ScrollView) parent).getHeight()
                        - ((ScrollView) parent).getPaddingTop()
                        - ((ScrollView) parent).getPaddingBottom()
                : layout.getHeight();
        // Before the first layout pass the height is zero, so nothing is resized yet.
        if (available <= 0) return;
        Context context = layout.getContext();
        int count = layout.getChildCount();
        // Pixels become dp by dividing by density, so 1200 px at density 2.0 gives 600 dp.
        int availableDp = Math.max(0, (int) (available
                / layout.getResources().getDisplayMetrics().density));
        if (count <= 0) {
            size = new RowSizes(54, 28, 9, false);
        } else {
            // Row height is availableDp/count clamped to 54..112. The icon is 46% of that, clamped to
            // 28..48. Text is 9 below 80, else 11. For example, 600 dp with 5 rows gives 112, 48,
            // 11. With 20 rows, 30 becomes 54, and 1080 > 600 sets the overflow flag.
            int rowHeight = Math.max(54, Math.min(112, availableDp / count));
            int iconSize = Math.max(28,
                    Math.min(48, Math.round(rowHeight * 0.46f)));
            int textSize = rowHeight < 80 ? 9 : 11;
            size = new RowSizes(rowHeight, iconSize, textSize, count * rowHeight > availableDp);
        }
        boolean overflow = size.overflows;
        int rowHeight = size.rowHeight;
        // When the rows fit, each row is also capped at available/count pixels, so the converted
        // heights cannot add up to more than the viewport. When they overflow, the full dp height
        // is kept and the column grows beyond the viewport.
        int rowPx = overflow ? AppUtils.dpToPxInt(context, rowHeight)
                : Math.min(AppUtils.dpToPxInt(context, rowHeight),
                        available / layout.getChildCount());
        for (int i = 0; i < layout.getChildCount(); i++) {
            // Each child must be a LinearLayout with an ImageView at index 0 and a TextView at
            // index 1, or these casts throw.
            LinearLayout row = (LinearLayout) layout.getChildAt(i);
            ViewGroup.LayoutParams rowParams = row.getLayoutParams();
            // Layout params are reassigned only when they change, because setLayoutParams requests
            // a new layout.
            if (rowParams.height != rowPx) {
                rowParams.height = rowPx;
                row.setLayoutParams(rowParams);
            }
            ImageView icon = (ImageView) row.getChildAt(0);
            ViewGroup.LayoutParams iconParams = icon.getLayoutParams();
            if (iconParams.width != AppUtils.dpToPx(context, size.iconSize)) {
                iconParams.width = iconParams.height = AppUtils.dpToPx(context, size.iconSize);
                icon.setLayoutParams(iconParams);
            }
            ((TextView) row.getChildAt(1)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, size.textSize);
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        post(new TargetAction(this, 11));
    }
}
