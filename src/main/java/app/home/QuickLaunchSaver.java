package app.home;

import io.fennevia.luxhome.HomeActivity;

import java.util.ArrayList;
import java.util.List;

public final class QuickLaunchSaver implements Runnable {
    public final HomeActivity activity;
    public final int requestId;
    public final String pkg;
    public final List newPinned;
    public final ArrayList pinnedApps;

    public QuickLaunchSaver(HomeActivity activity, int requestId, String pkg, List newPinned, ArrayList pinnedApps) {
        this.activity = activity;
        this.requestId = requestId;
        this.pkg = pkg;
        this.newPinned = newPinned;
        this.pinnedApps = pinnedApps;
    }

    @Override
    public void run() {
        final HomeActivity owner = this.activity;

        // Skip results of a load that has since been superseded.
        int gen = owner.loadGeneration;
        // A destroyed activity is also skipped, so no view or preference is touched after
        // teardown.
        if (this.requestId != gen || owner.isDestroyed()) {
            return;
        }

        // The pin list is stored only when no package was given and nothing is saved yet; an
        // existing saved list is never overwritten.
        if (this.pkg == null && !owner.prefs.contains("quick_launch_apps")) {
            owner.prefs.edit()
                .putString("quick_launch_apps", AppUtils.joinComponents(this.newPinned))
                .apply();
        }

        // Applied whether or not anything was saved above.
        owner.dashboardView.setAppList(this.pinnedApps);
    }
}
