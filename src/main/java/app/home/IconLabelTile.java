/*
 * Builds one control tile for a ControlType inside a ClimateStrip. It stacks a 26 by 26 tinted
 * icon, a single-line label and a 14 by 2 divider, centred vertically, and hands clicks to
 * ActionClickListener with mode 1.
 */
package app.home;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.fennevia.luxhome.HomeActivity;

public final class IconLabelTile extends LinearLayout {
    /**
     * painted and shownState start as false and null; nothing in this constructor sets them.
     */
    public boolean painted;
    public final ImageView iconView;
    public final TextView labelView;
    public final View dividerView;
    public final ControlType feature;
    public Boolean shownState;
    public final ClimateStrip host;

    public IconLabelTile(ClimateStrip panel, ControlType feature) {
        super(panel.activity);
        host = panel;
        this.feature = feature;
        HomeActivity activity = panel.activity;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setPadding(0, AppUtils.dpToPx(activity, 4.0F), 0, AppUtils.dpToPx(activity, 4.0F));
        // The icon and label share the same tint colour.
        iconView = AppUtils.createTintedImage(activity, feature.iconRes, 0xFFF2F6FF);
        addView(iconView, AppUtils.createLayoutParams(activity, 26, 26));
        labelView = AppUtils.createTextView(activity, feature.label, 10, 0xFFF2F6FF);
        labelView.setGravity(Gravity.CENTER);
        labelView.setSingleLine(true);
        // The label spans the tile width.
        LinearLayout.LayoutParams labelParams = AppUtils.createLayoutParams(activity, LayoutParams.MATCH_PARENT, 16);
        labelParams.topMargin = AppUtils.dpToPx(activity, 4.0F);
        addView(labelView, labelParams);
        // The divider gets no background here, so its look is left to other code.
        dividerView = new View(activity);
        LinearLayout.LayoutParams dividerParams = AppUtils.createLayoutParams(activity, 14, 2);
        dividerParams.topMargin = AppUtils.dpToPx(activity, 3.0F);
        addView(dividerView, dividerParams);
        // Focusability lets the tile take focus from key navigation as well as touch.
        setFocusable(true);
        setOnClickListener(new ActionClickListener(this, feature, 1));
    }
}
