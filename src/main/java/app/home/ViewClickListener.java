/*
 * Handles a small set of click actions chosen by kind. These flip a Switch, send "about" to a
 * callback, dismiss a popup, finish the walk-away settings activity, or dismiss a HomePanel.
 */
package app.home;

import android.view.View;
import android.widget.Switch;

import io.fennevia.luxhome.WalkAwaySettingsActivity;

public final class ViewClickListener implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public ViewClickListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0 -> {
                var toggle = (Switch) target;
                // The state always changes here, so any OnCheckedChangeListener on the switch,
                // such as a PrefToggleListener, fires just as it does on a direct tap.
                toggle.setChecked(!toggle.isChecked());
            }
            case 1 -> {
                var callback = (HomeCallback) target;
                callback.accept("about");
            }
            case 2 -> {
                var dialog = (VehicleSettingsDialog) target;
                dialog.popup.dismiss();
            }
            case 3 -> {
                var activity = (WalkAwaySettingsActivity) target;
                activity.finish();
            }
            default -> {
                var panel = (HomePanel) target;
                panel.dismiss();
            }
        }
    }
}
