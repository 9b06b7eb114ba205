package app.home;

import io.fennevia.luxhome.HomeActivity;
import io.fennevia.luxhome.embed.EmbedConnection;

public final class DelayedNavigationTask implements Runnable {
    public final HomeActivity activity;
    public final boolean flag;

    public DelayedNavigationTask(HomeActivity activity, boolean flag) {
        this.activity = activity;
        this.flag = flag;
    }

    @Override
    public final void run() {
        boolean ok = EmbedConnection.systemNavigation(flag);
        // The follow-up gets the call's result. When flag is set it waits 250 ms, otherwise it is
        // posted at once.
        activity.mainHandler.postDelayed(new BackNavigationTask(activity, flag, ok), flag ? 250L : 0L);
    }
}
