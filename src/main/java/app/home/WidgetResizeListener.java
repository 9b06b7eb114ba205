/*
 * Reports an app widget's new size whenever the listened view is laid out at a different size. It
 * converts the pixel bounds to dp using the activity's display density and passes them to the
 * widget host.
 */
package app.home;

import android.appwidget.AppWidgetHostView;
import android.view.View;

import io.fennevia.luxhome.HomeActivity;

public final class WidgetResizeListener implements View.OnLayoutChangeListener {
    public final HomeActivity activity;
    public final AppWidgetHostView widgetHost;

    public WidgetResizeListener(HomeActivity activity, AppWidgetHostView widgetHost) {
        this.activity = activity;
        this.widgetHost = widgetHost;
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Empty or inverted bounds are ignored. So are layouts where only the position moved while
        // the width and height stayed the same.
        if (right <= left || bottom <= top) return;
        if (right - left == oldRight - oldLeft && bottom - top == oldBottom - oldTop) return;
        float density = activity.getResources().getDisplayMetrics().density;
        // At density 2.25, a width of 900 px gives 400 dp, and the result never drops below 1 dp.
        // The same width and height are sent as both the minimum and the maximum size.
        int dpWidth = Math.max(1, Math.round((right - left) / density));
        int dpHeight = Math.max(1, Math.round((bottom - top) / density));
        widgetHost.updateAppWidgetSize(null, dpWidth, dpHeight, dpWidth, dpHeight);
    }
}
