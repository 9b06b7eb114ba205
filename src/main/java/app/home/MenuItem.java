/*
 * Bundles one entry's label, a Drawable icon, an icon resource id, a selected flag and a Runnable
 * action; every field is final, so an entry is fixed once built.
 */
package app.home;

import android.graphics.drawable.Drawable;

/**
 * Value holder for one menu entry.
 */
public final class MenuItem {
    public final String label;
    public final Drawable icon;
    public final int iconRes;
    public final boolean selected;
    public final Runnable action;

    public MenuItem(String label, Drawable icon, int iconRes, boolean selected, Runnable action) {
        this.label = label;
        this.icon = icon;
        this.iconRes = iconRes;
        this.selected = selected;
        this.action = action;
    }
}
