package app.home;

import android.graphics.drawable.Drawable;

/**
 * Value holder for one menu entry; equals and hashCode come from all five components.
 */
public record MenuItem(
        String label,
        Drawable icon,
        int badge,
        boolean enabled,
        Runnable action
) {}
