/*
 * Maps a widget entry to 1 when its provider package differs from packageName and to 0 otherwise,
 * so summing over entries counts widgets from other packages. Each entry must be a WidgetEntry.
 */
package app.home;

import java.util.function.ToIntFunction;

public final class ForeignPackageCounter implements ToIntFunction {
    public final String packageName;

    public ForeignPackageCounter(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public final int applyAsInt(Object entry) {
        return !((WidgetEntry) entry).info.provider.getPackageName().equals(packageName) ? 1 : 0;
    }
}
