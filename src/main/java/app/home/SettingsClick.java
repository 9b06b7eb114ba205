/*
 * Click listener shared by three settings screens, chosen by mode: a PiP menu tab, a main settings
 * section, or a walk-away delay option. target is cast to the type for that mode.
 */
package app.home;

import android.view.View;

import io.fennevia.luxhome.WalkAwaySettingsActivity;

public final class SettingsClick implements View.OnClickListener {

    public final int mode;
    public final Object target;
    public final int index;

    public SettingsClick(Object target, int index, int mode) {
        this.mode = mode;
        this.target = target;
        this.index = index;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                PipMenuDialog dialog = (PipMenuDialog) target;
                dialog.selectTab(index);
                break;
            case 1:
                MainSettingsDialog settings = (MainSettingsDialog) target;
                // Scrolling to the top before refresh makes the newly selected section start at
                // its beginning.
                settings.scrollView.scrollTo(0, 0);
                settings.selectedIndex = index;
                settings.refresh();
                break;
            default:
                WalkAwaySettingsActivity activity = (WalkAwaySettingsActivity) target;
                // index is minutes. For example, index 5 stores 5 * 60000 = 300000 ms, and the
                // long literal keeps the product from overflowing int.
                activity.prefs.edit().putLong("walkaway_delay_ms", index * 60000L).apply();
                activity.updateDelaySelection();
                break;
        }
    }
}
