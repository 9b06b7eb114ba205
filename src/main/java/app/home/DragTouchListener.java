/*
 * Lets the user drag a floating overlay window. On down it records the finger's raw screen
 * position and the window's current offsets. On each move and on up it applies the finger's total
 * travel to those offsets, clamps them and pushes the layout through the owner's WindowManager. On
 * up it also saves the position to the owner's preferences and reports a click.
 */
package app.home;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

public final class DragTouchListener implements View.OnTouchListener {
        public final CameraNavOverlay owner;
        public final int maxX;
        public final int maxY;
        public final LinearLayout overlayView;
        /**
         * Offsets captured at ACTION_DOWN; every later position is computed from them plus the
         * total drag distance, not from the previous event.
         */
        public int startX;
        public int startY;
        public float downRawX;
        public float downRawY;

        public DragTouchListener(CameraNavOverlay owner, int maxX, int maxY, LinearLayout overlayView) {
            this.owner = owner;
            this.maxX = maxX;
            this.maxY = maxY;
            this.overlayView = overlayView;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            WindowManager.LayoutParams overlayParams = owner.overlayParams;
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                startX = overlayParams.x;
                startY = overlayParams.y;
                return true;
            }
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                // The horizontal delta is subtracted and the vertical one added, then each is
                // clamped to 0..maxX or 0..maxY; for example, startX 100 with the finger moved 30
                // px right gives x 70.
                overlayParams.x = Math.max(0, Math.min(maxX, startX - Math.round(event.getRawX() - downRawX)));
                overlayParams.y = Math.max(0, Math.min(maxY, startY + Math.round(event.getRawY() - downRawY)));
                try {
                    owner.windowManager.updateViewLayout(overlayView, overlayParams);
                } catch (RuntimeException e) {
                    // If the window manager rejects the update, the overlay is hidden instead.
                    owner.hideOverlay();
                }
                return true;
            }
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                overlayParams.x = Math.max(0, Math.min(maxX, startX - Math.round(event.getRawX() - downRawX)));
                overlayParams.y = Math.max(0, Math.min(maxY, startY + Math.round(event.getRawY() - downRawY)));
                try {
                    owner.windowManager.updateViewLayout(overlayView, overlayParams);
                } catch (RuntimeException e) {
                    owner.hideOverlay();
                }
                // The position is written only at ACTION_UP, so moves do not touch preferences.
                owner.prefs.edit().putInt("camera_nav_x", overlayParams.x).putInt("camera_nav_y", overlayParams.y).apply();
                view.performClick();
                return true;
            }
            // Other actions, such as cancel, are consumed without moving the window.
            return true;
        }
    }
