/*
 * Saves the index of the selected PiP menu tab under pip_menu_tab_v2 each time a tab is reported.
 */
package app.home;

import io.fennevia.luxhome.HomeActivity;

import java.util.function.IntConsumer;

public final class PipTabListener implements IntConsumer {
    public final HomeActivity activity;

    public PipTabListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(int tab) {
        activity.prefs.edit().putInt("pip_menu_tab_v2", tab).apply();
    }
}
