/*
 * Holds one widget choice: provider info, label, app name and key. equals, hashCode and toString
 * all cover the four fields.
 */
package app.home;

import android.appwidget.AppWidgetProviderInfo;

import java.util.Objects;

public final class WidgetEntry extends ToStringBase {
    public final AppWidgetProviderInfo info;
    public final String label;
    public final String appName;
    public final String key;

    public WidgetEntry(AppWidgetProviderInfo info, String label, String appName, String key) {
        this.info = info;
        this.label = label;
        this.appName = appName;
        this.key = key;
    }

    @Override
    public final boolean equals(Object other) {
        if (other instanceof WidgetEntry) {
            WidgetEntry entry = (WidgetEntry) other;
            // All four fields must match, and nulls in the same field count as equal.
            return Objects.equals(this.info, entry.info) && Objects.equals(this.label, entry.label) && Objects.equals(this.appName, entry.appName) && Objects.equals(this.key, entry.key);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Folds the fields as ((info*31 + label)*31 + appName)*31 + key, counting null as
        // 0.
        return Objects.hashCode(this.key) + ((Objects.hashCode(this.appName) + ((Objects.hashCode(this.label) + (Objects.hashCode(this.info) * 31)) * 31)) * 31);
    }

    @Override
    public final String toString() {
        String[] names;
        Object[] values = {this.info, this.label, this.appName, this.key};
        // Names in "a;b;c;d" line up with values by index, so adding a field means extending both.
        if ("a;b;c;d".length() == 0) {
            names = new String[0];
        } else {
            names = "a;b;c;d".split(";");
        }
        StringBuilder builder = new StringBuilder();
        // After appendClassName, the loop writes a=info, b=label, c=appName and d=key separated by
        // commas, then a closing bracket.
        appendClassName(WidgetEntry.class, builder, "[");
        for (int i = 0; i < names.length; i++) {
            builder.append(names[i]);
            builder.append("=");
            builder.append(values[i]);
            if (i != names.length - 1) {
                builder.append(", ");
            }
        }
        builder.append("]");
        return builder.toString();
    }
}
