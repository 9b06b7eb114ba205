package app.home;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.fennevia.luxhome.HomeActivity;

/**
 * Card for one entry in the widget picker, with the preview area on top and three text rows below.
 * It is built from the dialog's activity, and its fields are public so the loading code can fill
 * them in later.
 */
public final class AppCardView extends LinearLayout {
    public final ImageView iconView;
    public final ImageView badgeView;
    public final TextView titleView;
    public final TextView subtitleView;
    public final TextView footerView;
    public final TextView labelView;

    public AppCardView(WidgetPickerDialog dialog) {
        super(dialog.activity);
        HomeActivity activity = dialog.activity;
        iconView = new ImageView(activity);
        badgeView = new ImageView(activity);
        titleView = AppUtils.createTextView(activity, "", 17, -854273);
        subtitleView = AppUtils.createTextView(activity, "", 13, -5325103);
        footerView = AppUtils.createTextView(activity, "", 12, -8005377);
        labelView = AppUtils.createTextView(activity, "", 12, -5325103);

        setOrientation(VERTICAL);
        setPadding(AppUtils.dpToPx(activity, 14.0F), AppUtils.dpToPx(activity, 14.0F), AppUtils.dpToPx(activity, 14.0F), AppUtils.dpToPx(activity, 12.0F));
        // The card height is fixed at 260dp for list use. The -1 makes the width match the parent.
        setLayoutParams(new AbsListView.LayoutParams(-1, AppUtils.dpToPx(activity, 260.0F)));

        FrameLayout iconFrame = new FrameLayout(activity);
        iconFrame.setBackground(AppUtils.createRoundedBackground(activity, 0x80202F43, 12, 0));
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iconView.setPadding(AppUtils.dpToPx(activity, 10.0F), AppUtils.dpToPx(activity, 10.0F), AppUtils.dpToPx(activity, 10.0F), AppUtils.dpToPx(activity, 10.0F));
        iconFrame.addView(iconView, new FrameLayout.LayoutParams(-1, -1));

        badgeView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The badge is a 42dp square centered in the frame. Its bottom margin pushes it 25dp up,
        // so it clears the label along the bottom edge.
        FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(AppUtils.dpToPx(activity, 42.0F), AppUtils.dpToPx(activity, 42.0F), 17);
        badgeParams.bottomMargin = AppUtils.dpToPx(activity, 25.0F);
        iconFrame.addView(badgeView, badgeParams);

        labelView.setGravity(17);
        labelView.setMaxLines(2);
        // The label is pinned to the bottom of the frame at 36dp high, which leaves room for its
        // two centered lines.
        FrameLayout.LayoutParams labelParams = new FrameLayout.LayoutParams(-1, AppUtils.dpToPx(activity, 36.0F), 80);
        labelParams.leftMargin = labelParams.rightMargin = AppUtils.dpToPx(activity, 8.0F);
        labelParams.bottomMargin = AppUtils.dpToPx(activity, 6.0F);
        iconFrame.addView(labelView, labelParams);
        // A height of 0 with weight 1 gives the frame all the height the text rows below do not
        // use.
        addView(iconFrame, new LinearLayout.LayoutParams(-1, 0, 1.0F));

        // The title stays on one line and is cut with an ellipsis, so long names cannot change the
        // row height.
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTypeface(null, Typeface.BOLD);
        LinearLayout.LayoutParams titleParams = AppUtils.createLayoutParams(activity, -1, 24);
        titleParams.topMargin = AppUtils.dpToPx(activity, 12.0F);
        addView(titleView, titleParams);

        subtitleView.setSingleLine(true);
        subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        addView(subtitleView, AppUtils.createLayoutParams(activity, -1, 21));
        addView(footerView, AppUtils.createLayoutParams(activity, -1, 21));
    }
}
