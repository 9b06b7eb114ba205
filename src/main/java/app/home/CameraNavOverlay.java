/*
 * Shows a small floating bar over other apps with a drag grip and two buttons, one running the
 * back action and one the home action. updateOverlay decides from the enabled preference, the
 * overlay permission, the keepVisible flag and the visibleUntil deadline whether the bar should
 * exist, then adds it to the WindowManager once or removes it. The bar's position comes from saved
 * camera_nav_x and camera_nav_y values clamped to the screen. A broadcast receiver registered in
 * the constructor and a main-thread handler work on this object's state. close cancels pending
 * handler work, removes the bar and unregisters the receiver, so it must run once the overlay is
 * no longer needed.
 */
package app.home;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.fennevia.luxhome.HomeActivity;
import io.fennevia.luxhome.R;

public final class CameraNavOverlay implements AutoCloseable {
    public final Context context;
    public final SharedPreferences prefs;
    public final WindowManager windowManager;
    public final ActivityActionTask backAction;
    public final ActivityActionTask homeAction;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * When true the bar may show no matter what visibleUntil holds.
     */
    public boolean keepVisible;
    /**
     * Deadline in SystemClock.uptimeMillis time; the bar is allowed while current uptime is below
     * it, and uptime does not advance during deep sleep.
     */
    public long visibleUntil;
    public boolean navEnabled;
    /**
     * Non-null only while the bar is attached to the window manager; updateOverlay and hideOverlay
     * use it as the is-shown flag.
     */
    public LinearLayout overlayView;
    public WindowManager.LayoutParams overlayParams;
    public final CameraNavAction hideTask = new CameraNavAction(this, 0);
    public final MultiReceiver receiver = new MultiReceiver(this, 0);

    public CameraNavOverlay(HomeActivity activity, SharedPreferences prefs,
                     ActivityActionTask backAction,
                     ActivityActionTask homeAction) {
        // The application context is kept rather than the activity, so the overlay window and
        // receiver are not tied to the activity instance.
        context = activity.getApplicationContext();
        this.prefs = prefs;
        this.backAction = backAction;
        this.homeAction = homeAction;
        windowManager = context.getSystemService(WindowManager.class);
        IntentFilter filter = new IntentFilter("FOURCAMERA2_BROADCAST_RECV");
        // From SDK 33 a context-registered receiver must declare whether it is exported;
        // RECEIVER_EXPORTED lets broadcasts from other apps reach it, while older releases take no
        // flag.
        if (Build.VERSION.SDK_INT >= 33)
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        else {
            context.registerReceiver(receiver, filter);
        }
    }

    @Override public final void close() {
        // A null token removes every pending callback and message on this handler before the bar
        // is removed.
        handler.removeCallbacksAndMessages(null);
        hideOverlay();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so close should run only once.
        context.unregisterReceiver(receiver);
    }

    public final void updateOverlay() {
        // Shown only when enabled, allowed to draw overlays and requested or still inside its visible period.
        Context barContext = prefs.getBoolean("camera_nav_enabled", true)
                && Settings.canDrawOverlays(context)
                && (keepVisible || SystemClock.uptimeMillis() < visibleUntil) ? context : null;
        // barContext doubles as the show flag. Null means one of the conditions failed, and any
        // existing bar is removed.
        if (barContext == null) {
            hideOverlay();
            return;
        }
        // The bar already exists; returning here keeps a single window instead of adding a second
        // one.
        if (overlayView != null) {
            return;
        }
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(AppUtils.dpToPx(barContext, 4), AppUtils.dpToPx(barContext, 3), AppUtils.dpToPx(barContext, 4), AppUtils.dpToPx(barContext, 3));
        bar.setBackground(AppUtils.createRoundedBackground(barContext, -267247566, 20, -10450780));
        bar.setElevation(AppUtils.dpToPx(barContext, 8));
        bar.setContentDescription("\u0110i\u1ec1u h\u01b0\u1edbng camera \u00b7 k\u00e9o quai \u0111\u1ec3 di chuy\u1ec3n");

        TextView grip = AppUtils.createTextView(barContext, "\u22ee", 22, -5325103);
        grip.setGravity(Gravity.CENTER);
        grip.setContentDescription("K\u00e9o n\u00fat \u0111i\u1ec1u h\u01b0\u1edbng camera");
        bar.addView(grip, AppUtils.createLayoutParams(barContext, 20, 54));
        // The back button reuses the right-arrow icon, turned 180 degrees by the mirror flag.
        bar.addView(this.createNavButton(R.drawable.mdi_arrow_right, "Quay l\u1ea1i", new CameraNavAction(this, 1), true),
                AppUtils.createLayoutParams(barContext, 60, 54));
        bar.addView(this.createNavButton(R.drawable.mdi_home_outline, "Lux Home", new CameraNavAction(this, 2), false),
                AppUtils.createLayoutParams(barContext, 60, 54));

        // A 148 x 60 dp window fits the 20 dp grip, two 60 dp buttons and 4 dp padding on each
        // side, over 54 dp rows plus 3 dp padding top and bottom. Not focusable and not
        // touch-modal, so key input and touches outside the bar still reach the app underneath.
        overlayParams = new WindowManager.LayoutParams(
                AppUtils.dpToPx(barContext, 148), AppUtils.dpToPx(barContext, 60), WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
        overlayParams.setTitle("LuxHomeCameraNavigation");
        // With TOP|RIGHT gravity, x is the distance from the right edge and y the distance from
        // the top.
        overlayParams.gravity = Gravity.TOP | Gravity.RIGHT;
        // Largest offsets that keep the whole bar on screen, floored at 0 when the screen is
        // smaller than the bar. Example: a 1280 px wide screen and a 296 px bar (148 dp at density
        // 2) give maxX 984.
        int maxX = Math.max(0, barContext.getResources().getDisplayMetrics().widthPixels - overlayParams.width);
        int maxY = Math.max(0, barContext.getResources().getDisplayMetrics().heightPixels - overlayParams.height);
        // Saved offsets are clamped to 0..max, so a position stored on a larger display cannot put
        // the bar off screen; the defaults are 16 dp from the right and 80 dp from the top.
        overlayParams.x = Math.min(maxX, Math.max(0, prefs.getInt("camera_nav_x", AppUtils.dpToPx(barContext, 16))));
        overlayParams.y = Math.min(maxY, Math.max(0, prefs.getInt("camera_nav_y", AppUtils.dpToPx(barContext, 80))));
        // Only the grip drags the bar, and the listener receives the same bounds used for clamping
        // above.
        grip.setOnTouchListener(new DragTouchListener(this, maxX, maxY, bar));
        // If addView throws, overlayView stays null and a later updateOverlay call tries again.
        try {
            windowManager.addView(bar, overlayParams);
            overlayView = bar;
        } catch (RuntimeException exception) {
            Log.w("LuxCameraNav", "Overlay unavailable", exception);
        }
    }

    public final void hideOverlay() {
        if (overlayView != null) {
            // removeView can throw if the view is already gone; the field is cleared either way so
            // a later updateOverlay can build a fresh bar.
            try {
                windowManager.removeView(overlayView);
            } catch (RuntimeException ignored) {
            }
            overlayView = null;
        }
    }

    /**
     * Builds one button with the icon above a small label and a ripple background, running action
     * on click; mirror turns the icon 180 degrees.
     */
    public final LinearLayout createNavButton(int icon, String label, Runnable action, boolean mirror) {
        LinearLayout button = AppUtils.createVerticalLayout(context);
        button.setGravity(Gravity.CENTER);
        View image = AppUtils.createTintedImage(context, icon, -8005377);
        if (mirror) {
            image.setRotation(180.0f);
        }
        button.addView(image, AppUtils.createLayoutParams(context, 25, 25));
        TextView textView = AppUtils.createTextView(context, label, 10, -854273);
        textView.setGravity(Gravity.CENTER);
        button.addView(textView);
        AppUtils.applyRippleBackground(button, Color.TRANSPARENT, 14);
        button.setContentDescription(label.concat(" \u00b7 n\u00fat n\u1ed5i camera"));
        button.setOnClickListener(new RunnableClickListener(action, 1));
        return button;
    }
}
