/*
 * Swaps SurfaceView's holder for one whose Surface starts out released. The first global layout
 * that finds the view shown with a nonzero size replaces it with an ImageReader's Surface. A later
 * layout that finds the view hidden, or its detachment from the window, runs surfaceDestroyed and
 * closes the reader. The layout and detach listeners are added in onAttachedToWindow, and the
 * detach listener removes both.
 */
package io.fennevia.luxhome.embed;

import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.ImageReader;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Plain stand-in for the system's side of a SurfaceView (the window manager and compositor give
 * each shown SurfaceView a Surface), which Robolectric does not play: its holder has no Surface and
 * its callbacks never fire. Used as the SurfaceView shadow ({@code @Config(shadows =
 * PaneSurfaceShadow.class)}), the holder has a Surface from the start, invalid until the view is
 * attached, shown and laid out; then it is an ImageReader's Surface of the holder's frame and
 * surfaceCreated and surfaceChanged are called. setFixedSize changes the frame and reports it
 * through surfaceChanged after the next layout pass; hiding or detaching the view calls
 * surfaceDestroyed and releases the Surface.
 */
@Implements(SurfaceView.class)
public class PaneSurfaceShadow extends ShadowSurfaceView {
    @RealObject private SurfaceView view;
    private final Holder holder = new Holder();

    @Implementation @Override protected SurfaceHolder getHolder() { return holder; }

    @Implementation @Override protected void onAttachedToWindow() {
        ViewTreeObserver observer = view.getViewTreeObserver();
        ViewTreeObserver.OnGlobalLayoutListener layout = holder::update;
        observer.addOnGlobalLayoutListener(layout);
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override public void onViewAttachedToWindow(View v) {}
            @Override public void onViewDetachedFromWindow(View v) {
                observer.removeOnGlobalLayoutListener(layout);
                v.removeOnAttachStateChangeListener(this);
                if (holder.reader != null) holder.destroy();
            }
        });
    }

    final class Holder extends FakeSurfaceHolder {
        ImageReader reader;
        Surface surface = new Surface();
        int fixedWidth, fixedHeight;

        Holder() { surface.release(); }

        @Override public Surface getSurface() { return surface; }

        @Override public Rect getSurfaceFrame() {
            return fixedWidth > 0 ? new Rect(0, 0, fixedWidth, fixedHeight) : new Rect(0, 0, view.getWidth(), view.getHeight());
        }

        @Override public void setFixedSize(int width, int height) {
            if (width == fixedWidth && height == fixedHeight) return;
            fixedWidth = width;
            fixedHeight = height;
            if (reader != null) view.post(() -> emitSurfaceChanged(PixelFormat.RGBA_8888, width, height));
        }

        void update() {
            boolean shown = view.isShown() && view.getWidth() > 0 && view.getHeight() > 0;
            if (shown && reader == null) {
                Rect frame = getSurfaceFrame();
                reader = ImageReader.newInstance(frame.width(), frame.height(), PixelFormat.RGBA_8888, 2);
                surface = reader.getSurface();
                for (SurfaceHolder.Callback callback : getCallbacks()) callback.surfaceCreated(this);
                emitSurfaceChanged(PixelFormat.RGBA_8888, frame.width(), frame.height());
            } else if (!shown && reader != null) {
                destroy();
            }
        }

        void destroy() {
            for (SurfaceHolder.Callback callback : getCallbacks()) callback.surfaceDestroyed(this);
            surface.release();
            reader.close();
            reader = null;
        }
    }
}
