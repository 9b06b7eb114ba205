/*
 * Background step for the home screen. Mode 0 loads the quick-launch list from prefs and hands it
 * to the UI thread through QuickLaunchSaver. Any other mode applies a PiP layout preset chosen by
 * index.
 */
package app.home;

import io.fennevia.luxhome.HomeActivity;

import java.util.ArrayList;
import java.util.List;

public final class HomeTask implements Runnable {

    public final int mode;
    public final HomeActivity activity;
    public final int index;

    public HomeTask(HomeActivity activity, int index, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.index = index;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                String stored = activity.prefs.getString("quick_launch_apps", null);
                // A missing "quick_launch_apps" key falls back to the activity's default list. The
                // raw stored value is still passed on, so the saver can see that nothing was
                // stored.
                List list = stored == null ? activity.defaultQuickLaunchApps() : AppUtils.parseComponentList(stored);
                ArrayList filtered = activity.filterLaunchable(list);
                activity.runOnUiThread(new QuickLaunchSaver(activity, index, stored, list, filtered));
                break;
            }
            default:
                // index must be a valid position in PipSettingsPanel.presets, or this throws
                // ArrayIndexOutOfBoundsException.
                activity.applyPipLayout(PipSettingsPanel.presets[index]);
                break;
        }
    }
}
