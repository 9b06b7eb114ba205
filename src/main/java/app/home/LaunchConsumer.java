/*
 * Acts as a raw Consumer whose kind decides how the value is cast and used. Kind 0 launches a
 * component on the activity's current display, kind 1 saves and shows the quick-launch list, and
 * any other kind passes a raw string to an HvacLearner.
 */
package app.home;

import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.Intent;

import app.usb.HomeCommandHandler;
import io.fennevia.luxhome.HomeActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class LaunchConsumer implements Consumer {
    public final Object target;
    public final int kind;

    public LaunchConsumer(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void accept(Object value) {
        switch (kind) {
            case 0 -> {
                var handler = (HomeCommandHandler) target;
                var component = (ComponentName) value;
                // For kinds 0 and 1 the handler's target must be the HomeActivity.
                var activity = (HomeActivity) handler.target;
                var intent = new Intent("android.intent.action.MAIN")
                        .addCategory("android.intent.category.LAUNCHER")
                        .setComponent(component)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                var options = ActivityOptions.makeBasic();
                var decorView = activity.getWindow().getDecorView();
                var display = decorView.getDisplay();
                // getDisplay returns null while the decor view is not attached, and in that case
                // no display is set and the system picks one.
                if (display != null) {
                    options.setLaunchDisplayId(display.getDisplayId());
                }
                try {
                    activity.startActivity(intent, options.toBundle());
                } catch (RuntimeException e) {
                    activity.showToast("Không mở được ứng dụng này. Chọn lại trong Ứng dụng mở nhanh.");
                }
            }
            case 1 -> {
                var handler = (HomeCommandHandler) target;
                var values = (List<ShortcutItem>) value;
                var activity = (HomeActivity) handler.target;
                activity.quickLaunchGeneration++;
                var names = new ArrayList<String>();
                // Stores the components as flattened strings joined by AppUtils.joinComponents, in
                // list order; a null entry or component throws NullPointerException before
                // anything is saved.
                for (ShortcutItem entry : values) {
                    names.add(entry.component.flattenToString());
                }
                activity.prefs.edit().putString("quick_launch_apps", AppUtils.joinComponents(names)).apply();
                activity.dashboardView.setAppList(values);
            }
            default -> {
                var learner = (HvacLearner) target;
                learner.acceptRaw((String) value);
            }
        }
    }
}
