/*
 * Builds a fixed-height picker card as a vertical LinearLayout: a rounded preview frame that takes
 * the leftover height, then title, subtitle and footer rows. Inside the frame, the preview image
 * fills the space, the app icon sits centered over it and the notice is pinned along the bottom,
 * stacked in the order they are added. The constructor only lays the views out and leaves every
 * text empty and every image unset, so callers fill the public views afterwards.
 */
package app.home;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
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
public final class WidgetCardView extends LinearLayout {
    /**
     * Fills the whole preview frame and is added to it first, so the icon and notice added later
     * draw on top of it.
     */
    public final ImageView previewView;
    public final ImageView appIconView;
    public final TextView titleView;
    public final TextView subtitleView;
    public final TextView footerView;
    public final TextView noticeView;

    public WidgetCardView(WidgetPickerDialog dialog) {
        super(dialog.activity);
        HomeActivity activity = dialog.activity;
        previewView = new ImageView(activity);
        appIconView = new ImageView(activity);
        titleView = AppUtils.createTextView(activity, "", 17, -854273);
        subtitleView = AppUtils.createTextView(activity, "", 13, -5325103);
        footerView = AppUtils.createTextView(activity, "", 12, -8005377);
        noticeView = AppUtils.createTextView(activity, "", 12, -5325103);

        setOrientation(VERTICAL);
        setPadding(AppUtils.dpToPx(activity, 14.0F), AppUtils.dpToPx(activity, 14.0F), AppUtils.dpToPx(activity, 14.0F), AppUtils.dpToPx(activity, 12.0F));
        // The card height is fixed at 260dp for list use. The width matches the parent.
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(activity, 260.0F)));

        FrameLayout previewFrame = new FrameLayout(activity);
        // The frame carries the rounded background rather than the image, so the image's padding
        // shows that background as a border around the picture.
        previewFrame.setBackground(AppUtils.createRoundedBackground(activity, 0x80202F43, 12, Color.TRANSPARENT));
        previewView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The 10dp inset keeps the scaled preview off the frame's rounded edges, and FIT_CENTER
        // keeps the image's aspect ratio.
        previewView.setPadding(AppUtils.dpToPx(activity, 10.0F), AppUtils.dpToPx(activity, 10.0F), AppUtils.dpToPx(activity, 10.0F), AppUtils.dpToPx(activity, 10.0F));
        previewFrame.addView(previewView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        appIconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The app icon is a 42dp square centered in the frame. Its bottom margin pushes it 25dp up,
        // so it clears the notice along the bottom edge.
        FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(AppUtils.dpToPx(activity, 42.0F), AppUtils.dpToPx(activity, 42.0F), Gravity.CENTER);
        iconParams.bottomMargin = AppUtils.dpToPx(activity, 25.0F);
        previewFrame.addView(appIconView, iconParams);

        // With centering and a two-line limit, a short notice sits mid-width and a long one wraps
        // once before it is cut.
        noticeView.setGravity(Gravity.CENTER);
        noticeView.setMaxLines(2);
        // The notice is pinned to the bottom of the frame at 36dp high, which leaves room for its
        // two centered lines.
        FrameLayout.LayoutParams noticeParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(activity, 36.0F), Gravity.BOTTOM);
        // The 8dp side margins keep the notice text inside the frame's rounded corners.
        noticeParams.leftMargin = noticeParams.rightMargin = AppUtils.dpToPx(activity, 8.0F);
        noticeParams.bottomMargin = AppUtils.dpToPx(activity, 6.0F);
        previewFrame.addView(noticeView, noticeParams);
        // A height of 0 with weight 1 gives the frame all the height the text rows below do not
        // use.
        addView(previewFrame, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0F));

        // The title stays on one line and is cut with an ellipsis, so long names cannot change the
        // row height.
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTypeface(null, Typeface.BOLD);
        // The title row gets a fixed height from AppUtils plus a 12dp gap below the preview frame.
        LinearLayout.LayoutParams titleParams = AppUtils.createLayoutParams(activity, LinearLayout.LayoutParams.MATCH_PARENT, 24);
        titleParams.topMargin = AppUtils.dpToPx(activity, 12.0F);
        addView(titleView, titleParams);

        subtitleView.setSingleLine(true);
        subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        // The subtitle and footer share the same fixed row height, but only the subtitle is forced
        // onto one line.
        addView(subtitleView, AppUtils.createLayoutParams(activity, LinearLayout.LayoutParams.MATCH_PARENT, 21));
        addView(footerView, AppUtils.createLayoutParams(activity, LinearLayout.LayoutParams.MATCH_PARENT, 21));
    }
}
