package app.home;

import android.appwidget.AppWidgetProviderInfo;

import io.fennevia.luxhome.HomeActivity;

import java.util.function.Consumer;

/**
 * Routes a result to the activity under the stored key. Kind 0 expects a ShortcutItem and any
 * other kind an AppWidgetProviderInfo.
 */
public final class ResultDispatcher implements Consumer {
    public final int kind;
    public final HomeActivity activity;
    public final String key;

    public ResultDispatcher(HomeActivity homeActivity, String str, int i) {
        this.kind = i;
        this.activity = homeActivity;
        this.key = str;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        String str = this.key;
        HomeActivity homeActivity = this.activity;
        // A payload of the wrong type for the kind fails here with a ClassCastException.
        switch (this.kind) {
            case 0:
                homeActivity.assignApp(str, (ShortcutItem) obj);
                return;
            default:
                homeActivity.bindWidget(str, (AppWidgetProviderInfo) obj);
                return;
        }
    }
}
