/*
 * Asks EmbedConnection to perform a system navigation, toward home when the flag is set. It then
 * hands the reported injection result to a ReturnHomeTask posted on activity.mainHandler, so the
 * follow-up always runs through that handler.
 */
package app.home;

import io.fennevia.luxhome.HomeActivity;
import io.fennevia.luxhome.embed.EmbedConnection;

public final class SystemNavigationTask implements Runnable {
    public final HomeActivity activity;
    public final boolean home;

    public SystemNavigationTask(HomeActivity activity, boolean home) {
        this.activity = activity;
        this.home = home;
    }

    @Override
    public final void run() {
        boolean injected = EmbedConnection.systemNavigation(home);
        // The follow-up gets the call's result. When home is set it waits 250 ms, otherwise it is
        // posted at once.
        activity.mainHandler.postDelayed(new ReturnHomeTask(activity, home, injected), home ? 250L : 0L);
    }
}
