package app.home;

import android.graphics.drawable.Drawable;

/**
 * Value holder for one menu entry.
 */
public final class MenuItem {
    public final String label;
    public final Drawable icon;
    public final int badge;
    public final boolean enabled;
    public final Runnable action;

    public MenuItem(String label, Drawable icon, int badge, boolean enabled, Runnable action) {
        this.label = label;
        this.icon = icon;
        this.badge = badge;
        this.enabled = enabled;
        this.action = action;
    }
}
