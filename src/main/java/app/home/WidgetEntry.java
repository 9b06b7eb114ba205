package app.home;

import android.appwidget.AppWidgetProviderInfo;

import java.util.Objects;

/**
 * Value type for a widget choice. All four fields take part in equals and hashCode, and any of
 * them may be null.
 */
public final class WidgetEntry extends ToStringBase {
    public final AppWidgetProviderInfo info;
    public final String label;
    public final String className;
    public final String category;

    public WidgetEntry(AppWidgetProviderInfo info, String str, String str2, String str3) {
        this.info = info;
        this.label = str;
        this.className = str2;
        this.category = str3;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof WidgetEntry) {
            WidgetEntry other = (WidgetEntry) obj;
            return Objects.equals(this.info, other.info) && Objects.equals(this.label, other.label) && Objects.equals(this.className, other.className) && Objects.equals(this.category, other.category);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Folds the fields as ((info*31 + label)*31 + className)*31 + category, counting null as
        // 0.
        return Objects.hashCode(this.category) + ((Objects.hashCode(this.className) + ((Objects.hashCode(this.label) + (Objects.hashCode(this.info) * 31)) * 31)) * 31);
    }

    @Override
    public final String toString() {
        String[] split;
        Object[] objArr = {this.info, this.label, this.className, this.category};
        // Names in "a;b;c;d" line up with objArr by index, so adding a field means extending both.
        if ("a;b;c;d".length() == 0) {
            split = new String[0];
        } else {
            split = "a;b;c;d".split(";");
        }
        StringBuilder sb = new StringBuilder();
        appendClassName(WidgetEntry.class, sb, "[");
        for (int i = 0; i < split.length; i++) {
            sb.append(split[i]);
            sb.append("=");
            sb.append(objArr[i]);
            if (i != split.length - 1) {
                sb.append(", ");
            }
        }
        sb.append("]");
        return sb.toString();
    }
}
