/*
 * Recomputes the camera overlay's region on each global layout pass of the view tree it is
 * registered with.
 */
package app.home;

import android.view.ViewTreeObserver;

public final class LayoutWatcher implements ViewTreeObserver.OnGlobalLayoutListener {
    public final CameraOverlayView owner;

    public LayoutWatcher(CameraOverlayView owner) {
        this.owner = owner;
    }

    @Override
    public final void onGlobalLayout() {
        this.owner.updateRegion();
    }

}
