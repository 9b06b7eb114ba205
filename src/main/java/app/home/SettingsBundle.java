/*
 * Holds an immutable pair of a settings map and a widgets map with value equality; both maps are
 * stored as passed, so equality follows their contents and a null map equals only a null map.
 */
package app.home;

import java.util.Map;
import java.util.Objects;

public final class SettingsBundle extends ToStringBase {
    public final Map settings;
    public final Map widgets;

    public SettingsBundle(Map settings, Map widgets) {
        this.settings = settings;
        this.widgets = widgets;
    }

    public final boolean equals(Object o) {
        if (!(o instanceof SettingsBundle)) {
            return false;
        }
        SettingsBundle other = (SettingsBundle) o;
        return Objects.equals(settings, other.settings)
            && Objects.equals(widgets, other.widgets);
    }

    public final int hashCode() {
        // A null map hashes as 0; otherwise settings is weighted by 31 before widgets is added.
        return Objects.hashCode(settings) * 31 + Objects.hashCode(widgets);
    }

    public final String toString() {
        // The labels a and b pair with settings and widgets by index.
        final String names = "a;b";
        Object[] args = new Object[]{settings, widgets};
        StringBuilder sb = new StringBuilder();
        String[] toks = names.length() == 0 ? new String[0] : names.split(";");
        appendClassName(SettingsBundle.class, sb, "[");
        for (int i = 0; i < toks.length; i++) {
            sb.append(toks[i]);
            sb.append("=");
            sb.append(args[i]);
            if (i == toks.length - 1) {
                sb.append("]");
            }
            else {
                sb.append(", ");
            }
        }
        return sb.toString();
    }
}
