/*
 * Runs one of two jobs chosen by taskType, with four untyped arguments whose meaning depends on
 * that choice. With taskType 0 it builds the sorted, filtered list of launchable apps and hands it
 * to the UI thread through a DispatchTask. With any other value it delivers one loaded widget
 * thumbnail to an open WidgetPickerDialog. Both branches cast their arguments, so a caller must
 * pass the types each branch expects or run() throws ClassCastException.
 */
package app.home;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import io.fennevia.luxhome.HomeActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.function.Consumer;

/**
 * Runnable with four arguments and a discriminator: case 0 loads the launcher apps,
 * any other value delivers a loaded widget thumbnail.
 */
public final class AppLoadTask implements Runnable {
    /**
     * Only 0 selects the app-list branch; every other value, negative included, selects the
     * thumbnail branch.
     */
    public final int taskType;
    /**
     * arg0 to arg3 are kept as Object and cast in run(), so the constructor checks nothing about
     * them.
     */
    public final Object arg0;
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;

    public AppLoadTask(Object arg0, Object arg1, Object arg2, Object arg3, int taskType) {
        this.taskType = taskType;
        this.arg0 = arg0;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
    }

    @Override
    public void run() {
        switch (taskType) {
            case 0 -> {
                // Argument order for this branch: activity, title, selected component string, then
                // the callback that finally receives the list.
                HomeActivity activity = (HomeActivity) arg0;
                String title = (String) arg1;
                String selectedComponent = (String) arg2;
                Consumer<List<ShortcutItem>> callback = (Consumer<List<ShortcutItem>>) arg3;
                PackageManager packageManager = activity.getPackageManager();
                // Only activities that answer MAIN with the LAUNCHER category are listed, which
                // means the entries shown in an app drawer.
                List<ResolveInfo> infos = packageManager.queryIntentActivities(
                        new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0);
                // Hidden apps are removed before sorting and icon loading, so no label or icon is
                // loaded for them.
                infos.removeIf(new HiddenAppFilter(activity));
                // Sorting happens before the duplicate check, so when a component appears twice
                // the first entry in name order is the one kept.
                infos.sort(new ResolveInfo.DisplayNameComparator(packageManager));
                ArrayList<ShortcutItem> apps = new ArrayList<>();
                HashSet<String> seen = new HashSet<>();
                for (ResolveInfo info : infos) {
                    // A RuntimeException while reading one entry's label or icon skips only that
                    // app; the rest of the list is still built.
                    try {
                        ActivityInfo activityInfo = info.activityInfo;
                        ComponentName name = new ComponentName(activityInfo.packageName, activityInfo.name);
                        // Skip duplicate components.
                        if (seen.add(name.flattenToString())) {
                            apps.add(new ShortcutItem(name, info.loadLabel(packageManager).toString(),
                                    AppUtils.drawableToBitmapDrawable(activity.getResources(), info.loadIcon(packageManager))));
                        }
                    } catch (RuntimeException ignored) {
                    }
                }
                // Only the UI-thread hop happens here; title, selectedComponent and callback are
                // passed through unchanged for DispatchTask to apply.
                activity.runOnUiThread(new DispatchTask(activity, apps, title, selectedComponent, callback, 0));
            }
            default -> {
                WidgetPickerDialog dialog = (WidgetPickerDialog) arg0;
                WidgetEntry widget = (WidgetEntry) arg1;
                BitmapEntry loaded = (BitmapEntry) arg2;
                WidgetCardView card = (WidgetCardView) arg3;
                // A dismissed dialog gets neither the cache entry nor the bind, so a late load
                // after closing changes nothing.
                if (!dialog.dismissed) {
                    dialog.thumbCache.put(widget.key, loaded);
                    // The card may have been rebound to another widget while this loaded, so the
                    // thumbnail is bound only if the tag still matches; it is cached either way.
                    if (widget.key.equals(card.getTag())) {
                        dialog.bindPreview(card, loaded);
                    }
                }
            }
        }
    }

}
