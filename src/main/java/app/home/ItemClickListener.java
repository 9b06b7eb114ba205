/*
 * Handles a tap in one of two picker lists, chosen by kind. Kind 0 passes the tapped ShortcutItem
 * from an UpdateDialog to the callback and then dismisses. Any other kind takes the provider info
 * of the tapped filtered entry in a WidgetPickerDialog, dismisses first and then hands it to the
 * ResultDispatcher.
 */
package app.home;

import android.appwidget.AppWidgetProviderInfo;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.function.Consumer;

public final class ItemClickListener implements AdapterView.OnItemClickListener {

    public final int kind;
    public final BaseDialog owner;
    /**
     * A raw Consumer lets one field carry either callback; for any kind other than 0 it must be a
     * ResultDispatcher, or the cast throws.
     */
    public final Consumer callback;

    public ItemClickListener(BaseDialog owner, Consumer callback, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        switch(kind) {
            case 0 -> {
                UpdateDialog appPicker = (UpdateDialog) owner;
                // The position indexes the entry list held in install.
                ShortcutItem app = (ShortcutItem) ((ArrayList) appPicker.install).get(position);
                callback.accept(app);
                appPicker.dismiss();
            }
            default -> {
                WidgetPickerDialog widgetPicker = (WidgetPickerDialog) owner;
                ResultDispatcher consumer = (ResultDispatcher) callback;
                AppWidgetProviderInfo result = widgetPicker.filtered.get(position).info;
                // Here the dialog closes before the callback runs, the reverse of kind 0.
                widgetPicker.dismiss();
                consumer.accept(result);
            }
        }
    }
}
