/*
 * Widget host tied to the home activity that builds each widget view. It marks the one view whose
 * id matches the stored "music_widget" preference.
 */
package app.home;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;

import io.fennevia.luxhome.HomeActivity;

public final class WidgetHost extends AppWidgetHost {
  public final HomeActivity activity;

  public WidgetHost(HomeActivity activity, HomeActivity hostContext) {
    // 510 is the host id used for this launcher's widgets
    super(hostContext, 510);
    this.activity = activity;
  }

  @Override
  public final AppWidgetHostView onCreateView(Context context, int appWidgetId, AppWidgetProviderInfo info) {
    // With no stored preference, the id is compared with the default -1.
    return new ZibaWidgetHostView(context, appWidgetId == this.activity.prefs.getInt("music_widget", -1));
  }
}
