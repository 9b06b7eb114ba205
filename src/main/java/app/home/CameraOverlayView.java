/*
 * Marks a screen rectangle for an external camera app's preview and keeps that app informed by
 * broadcast. setActive arms a 120 ms show deadline and posts updateRunnable. Once the deadline has
 * passed, updateRegion measures the fully visible view, trims and validates it, and broadcasts a
 * show intent built by buildIntent, while hide broadcasts the matching hide. The fields sent,
 * lastRect, layoutDirty and showAtMillis are shared across these calls, so an unchanged region is
 * not resent and a moved one is hidden and shown again after another delay. Window attach, detach
 * and visibility callbacks post updates or hide.
 */
package app.home;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import io.fennevia.luxhome.HomeActivity;

public final class CameraOverlayView extends FrameLayout {
    public final TextView hintView;
    public final boolean fullscreen;
    public final TargetAction updateRunnable = new TargetAction(this, 8);
    public final LayoutWatcher layoutListener = new LayoutWatcher(this);
    public boolean active;
    /**
     * True after a show broadcast succeeded; hide only broadcasts while it is true, and it is
     * cleared before the hide is sent.
     */
    public boolean sent;
    /**
     * Set by requestUpdate so updateRegion resends the region even when it equals lastRect.
     */
    public boolean layoutDirty;
    public ScreenRegion lastRect;
    public long showAtMillis;

    public CameraOverlayView(HomeActivity activity, boolean fullscreen) {
        super(activity);
        this.fullscreen = fullscreen;
        setBackgroundColor(0x8A111C30);
        hintView = new TextView(activity);
        hintView.setText("Camera 360 của đầu\nChạm ↻ để kết nối lại");
        hintView.setTextColor(0xFFAEBED1);
        hintView.setTextSize(16);
        hintView.setGravity(Gravity.CENTER);
        addView(hintView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setContentDescription("Vùng camera 360 thật từ FYT");
    }

    /**
     * A null region sends all four position extras as 0, which is how the hide calls use it.
     */
    public static Intent buildIntent(boolean show, ScreenRegion region) {
        return new Intent("FOURCAMERA2_BROADCAST_RECV")
                .setPackage("com.syu.fourcamera2")
                .putExtra("KEY_TYPE", 10000)
                .putExtra("SHOW", show)
                .putExtra("POS_X", region == null ? 0 : region.x)
                .putExtra("POS_Y", region == null ? 0 : region.y)
                .putExtra("POS_W", region == null ? 0 : region.width)
                .putExtra("POS_H", region == null ? 0 : region.height);
    }

    /**
     * Returns true only for the named activity of that package, and only when the installed
     * package reports exactly this long version code; a missing package returns false.
     */
    public static boolean isFourCameraActive(Context context, ComponentName component) {
        if (component == null || !"com.syu.fourcamera2".equals(component.getPackageName())
                || !"com.syu.fourcamera.act.ActFourCamera".equals(component.getClassName())) {
            return false;
        }
        try {
            return context.getPackageManager().getPackageInfo("com.syu.fourcamera2", 0).getLongVersionCode()
                    == 2112291612L;
        } catch (PackageManager.NameNotFoundException error) {
            return false;
        }
    }

    public final void setActive(boolean active) {
        if (this.active == active) {
            return;
        }
        this.active = active;
        removeCallbacks(updateRunnable);
        if (!active) {
            hide();
            return;
        }
        // Outside fullscreen, a hide is broadcast on activation regardless of sent, before the
        // delayed show.
        if (!fullscreen) {
            try {
                getContext().sendBroadcast(buildIntent(false, null));
            } catch (RuntimeException error) {
                // Ignored: the hide broadcast is best effort.
            }
        }
        sent = false;
        lastRect = null;
        showAtMillis = SystemClock.uptimeMillis() + 120;
        postDelayed(updateRunnable, 120);
    }

    public final void updateRegion() {
        if (SystemClock.uptimeMillis() < showAtMillis || !active || !isAttachedToWindow() || !isShown() || getWindowVisibility() != View.VISIBLE) {
            return;
        }
        Rect visibleRect = new Rect();
        if (!getGlobalVisibleRect(visibleRect) || visibleRect.width() != getWidth() || visibleRect.height() != getHeight()) {
            // The view is partly covered: take the camera region down.
            hide();
            return;
        }
        int[] location = new int[2];
        getLocationOnScreen(location);
        android.util.DisplayMetrics metrics = new android.util.DisplayMetrics();
        getDisplay().getRealMetrics(metrics);
        // A border of 4 dp, at least 1 px, is trimmed from each side; at density 1.5 that is 6 px,
        // so a 400 px wide view yields a 388 px region.
        int inset = Math.max(1, Math.round(4 * getResources().getDisplayMetrics().density));
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        int x = location[0] + inset;
        int y = location[1] + inset;
        int width = getWidth() - inset * 2;
        int height = getHeight() - inset * 2;
        // The region is rejected when the display size is unknown, either trimmed side is under 64
        // px, or the area leaves the screen, and the long casts stop the edge sums overflowing; y
        // is flipped to a bottom origin, so on a 720 px high screen a 300 px region with top 100
        // gets y = 720 - 100 - 300 = 320.
        ScreenRegion region = screenWidth <= 0 || screenHeight <= 0 || width < 64 || height < 64
                || x < 0 || y < 0
                || (long) x + width > screenWidth || (long) y + height > screenHeight
                ? null
                : new ScreenRegion(x, screenHeight - y - height, width, height);
        if (region == null) {
            hide();
            return;
        }
        // Nothing has changed since the last show and no layout pass requested a resend.
        if (sent && region.equals(lastRect) && !layoutDirty) {
            return;
        }
        // After the hide, sent is false, so the next updateRegion after the new deadline sends the
        // new region.
        if (sent && !region.equals(lastRect)) {
            // The region moved: hide the old one and show the new one after a short delay.
            hide();
            showAtMillis = SystemClock.uptimeMillis() + 120;
            removeCallbacks(updateRunnable);
            postDelayed(updateRunnable, 120);
            return;
        }
        try {
            getContext().sendBroadcast(buildIntent(true, region));
            sent = true;
            lastRect = region;
            layoutDirty = false;
        } catch (RuntimeException error) {
            // On failure sent stays false, so a later update tries again; the hint shows the
            // exception type.
            hintView.setText("Chưa đặt được vùng camera\n" + error.getClass().getSimpleName());
        }
    }

    public final void requestUpdate() {
        if (!active) {
            return;
        }
        layoutDirty = true;
        removeCallbacks(updateRunnable);
        post(updateRunnable);
    }

    public final void hide() {
        if (!sent) {
            return;
        }
        sent = false;
        lastRect = null;
        try {
            getContext().sendBroadcast(buildIntent(false, null));
        } catch (RuntimeException error) {
            // Ignored: the hide broadcast is best effort.
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        // This is a new instance, not updateRunnable, so removeCallbacks(updateRunnable) does not
        // cancel it.
        post(new TargetAction(this, 8));
    }

    @Override
    public final void onDetachedFromWindow() {
        removeCallbacks(updateRunnable);
        hide();
        getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        super.onDetachedFromWindow();
    }

    @Override
    public final void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.VISIBLE) {
            post(new TargetAction(this, 8));
        } else {
            hide();
        }
    }
}
