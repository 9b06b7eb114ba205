package app.home;

import android.content.Context;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import io.fennevia.luxhome.HomeActivity;

import java.util.function.Consumer;

/**
 * A vertical column with centered gravity (orientation 1, gravity 17).
 */
public final class AutoSizeLayout extends LinearLayout {
    public static final int defaultFlag = 0;
    public final LaunchConsumer settings;
    public Consumer listener = new ListConsumer(1);

    public AutoSizeLayout(HomeActivity activity, LaunchConsumer settings) {
        super(activity);
        this.settings = settings;
        setOrientation(1);
        setGravity(17);
    }

    /* fits each row's height, icon size and label text to the available height */
    public static void applyRowSizes(AutoSizeLayout layout) {
        ClimateKey size;
        if (layout.getChildCount() == 0) return;
        ViewParent parent = layout.getParent();
        // Inside a ScrollView this uses the scroller's inner height, because the column's own
        // height grows with its rows.
        int available = parent instanceof ScrollView
                ? ((ScrollView) parent).getHeight()
                        - ((ScrollView) parent).getPaddingTop()
                        - ((ScrollView) parent).getPaddingBottom()
                : layout.getHeight();
        // No height is known before the first layout, so nothing is changed.
        if (available <= 0) return;
        Context context = layout.getContext();
        int count = layout.getChildCount();
        // Pixels are converted to dp. All clamps below are in dp.
        int avail = Math.max(0, (int) ((float) available
                / layout.getResources().getDisplayMetrics().density));
        if (count <= 0) {
            size = new ClimateKey(54, 28, 9, false);
        } else {
            // Row height is avail/count clamped to 54..112. The icon is 46% of that, clamped to
            // 28..48. Text is 9 below 80, else 11. For example, 600 dp with 5 rows gives 112, 48,
            // 11. With 20 rows, 30 becomes 54, and 1080 > 600 sets the overflow flag.
            int speed = Math.max(54, Math.min(112, avail / count));
            int icon = Math.max(28,
                    Math.min(48, Math.round((float) speed * 0.46f)));
            int zone = speed < 80 ? 9 : 11;
            size = new ClimateKey(speed, icon, zone, count * speed > avail);
        }
        boolean canScroll = size.enabled;
        int inspectLevel = size.level;
        // When rows overflow, the full size is kept and scrolling takes over. Otherwise it is
        // capped at an equal share of the available pixels.
        int rowpx = canScroll ? AppUtils.dpToPxInt(context, inspectLevel)
                : Math.min(AppUtils.dpToPxInt(context, inspectLevel),
                        available / layout.getChildCount());
        for (int i = 0; i < layout.getChildCount(); i++) {
            LinearLayout rowI = (LinearLayout) layout.getChildAt(i);
            ViewGroup.LayoutParams rlp = rowI.getLayoutParams();
            // Params are only replaced on change, since setLayoutParams requests a new layout.
            if (rlp.height != rowpx) {
                rlp.height = rowpx;
                rowI.setLayoutParams(rlp);
            }
            // Each child must be a LinearLayout with an ImageView first and a TextView second, or
            // the casts throw.
            ImageView avI = (ImageView) rowI.getChildAt(0);
            ViewGroup.LayoutParams alp = avI.getLayoutParams();
            if (alp.width != AppUtils.dpToPx(context, size.speed)) {
                alp.width = alp.height = AppUtils.dpToPx(context, size.speed);
                avI.setLayoutParams(alp);
            }
            ((TextView) rowI.getChildAt(1)).setTextSize(1, size.zone);
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
        // Posted so the resize runs after the current layout pass, not inside it.
        post(new DeferredAction2(this, 11));
    }
}
