/*
 * Outline provider that gives a view a rounded-rectangle outline with a fixed radius in pixels.
 */
package app.home;

import android.content.Context;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Rounds a view's outline to the 22dp corners of the wallpaper cards, so clipping to the outline
 * trims the card content to the same corners as its border.
 */
public final class RoundedOutlineProvider extends ViewOutlineProvider {
    public final int radius;

    public RoundedOutlineProvider(Context context) {
        // The radius is converted once from the context's density, while the view's size is read
        // fresh on every getOutline call.
        this.radius = AppUtils.dpToPx(context, 22);
    }

    @Override
    public void getOutline(View view, Outline outline) {
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
    }
}
