/*
 * Adapts a HomeActivity callback to Consumer: kind 0 assigns the received ShortcutItem to key, and
 * any other kind binds the received widget provider to key.
 */
package app.home;

import android.appwidget.AppWidgetProviderInfo;

import io.fennevia.luxhome.HomeActivity;

import java.util.function.Consumer;

public final class ResultDispatcher implements Consumer {
    public final int kind;
    public final HomeActivity activity;
    public final String key;

    public ResultDispatcher(HomeActivity activity, String key, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.key = key;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object value) {
        switch (this.kind) {
            case 0:
                activity.assignApp(key, (ShortcutItem) value);
                return;
            default:
                // value must match the cast for the kind, or accept throws ClassCastException.
                activity.bindWidget(key, (AppWidgetProviderInfo) value);
                return;
        }
    }
}
