package app.home;

import io.fennevia.luxhome.HomeActivity;

import java.util.ArrayList;
import java.util.List;

public final class QuickLaunchSaver implements Runnable {
    public final HomeActivity activity;
    public final int generation;
    public final String stored;
    public final List components;
    public final ArrayList launchable;

    public QuickLaunchSaver(HomeActivity activity, int generation, String stored, List components, ArrayList launchable) {
        this.activity = activity;
        this.generation = generation;
        this.stored = stored;
        this.components = components;
        this.launchable = launchable;
    }

    @Override
    public void run() {
        // Skip results of a load that has since been superseded.
        // A destroyed activity is also skipped, so no view or preference is touched after
        // teardown.
        if (this.generation != activity.quickLaunchGeneration || activity.isDestroyed()) {
            return;
        }

        // The list is stored only when none was stored when loading began and nothing is saved
        // yet; an existing saved list is never overwritten.
        if (this.stored == null && !activity.prefs.contains("quick_launch_apps")) {
            activity.prefs.edit()
                .putString("quick_launch_apps", AppUtils.joinComponents(this.components))
                .apply();
        }

        // Applied whether or not anything was saved above.
        activity.dashboardView.setAppList(this.launchable);
    }
}
