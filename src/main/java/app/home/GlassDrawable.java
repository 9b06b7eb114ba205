/*
 * Paints a rounded translucent panel in three layers: the base gradient fill from two tint blends,
 * then a vertical highlight fill and a diagonal gradient stroke. The overlay shaders use absolute
 * coordinates, so onBoundsChange rebuilds them on every size change and draw relies on that having
 * run.
 */
package app.home;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;

/** Liquid-glass rounded surface with specular fill and stroke gradients. */
public final class GlassDrawable extends GradientDrawable {
    public final float radius;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF bounds = new RectF();
    public LinearGradient fillShader, strokeShader;

    /**
     * The first base color raises the tint alpha by 18, up to 238; the second lowers it by 8, not
     * below 35, so a tint alpha of 230 gives 238 and 222.
     */
    public GlassDrawable(int tint, int stroke, float radius, float strokeWidth) {
        this.radius = radius;
        int tintAlpha = Color.alpha(tint);
        setOrientation(Orientation.TL_BR);
        setColors(new int[]{
            blend(tint, 0xFFA9D5FF, .12f, Math.min(238, tintAlpha + 18)),
            blend(tint, 0xFF14213E, .20f, Math.max(35, tintAlpha - 8)),
        });
        setCornerRadius(radius);
        if (stroke != 0) setStroke(Math.max(1, Math.round(strokeWidth)), stroke);
    }

    /**
     * Interpolates each channel with t as the weight of to: red 100 toward red 200 at t .12 gives
     * round(88 + 24) = 112. Alpha comes from the argument, never from either color.
     */
    public static int blend(int from, int to, float t, int alpha) {
        return Color.argb(alpha,
            Math.round(Color.red(to) * t + Color.red(from) * (1f - t)),
            Math.round(Color.green(to) * t + Color.green(from) * (1f - t)),
            Math.round(Color.blue(to) * t + Color.blue(from) * (1f - t)));
    }

    @Override public void draw(Canvas canvas) {
        super.draw(canvas);
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(fillShader);
        canvas.drawRoundRect(bounds, radius, radius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1.2f);
        paint.setShader(strokeShader);
        canvas.drawRoundRect(bounds, radius, radius, paint);
        paint.setShader(null);
    }

    @Override public void getOutline(Outline outline) {
        outline.setRoundRect(getBounds(), radius); outline.setAlpha(.70f);
    }

    @Override public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Insetting by .75 px keeps the centered 1.2 px stroke, which reaches .6 px outward,
        // inside the drawable's bounds.
        this.bounds.set(bounds); this.bounds.inset(.75f, .75f);
        strokeShader = new LinearGradient(bounds.left, bounds.top, bounds.right, bounds.bottom, new int[]{
            0xA0E2F1FF, 0x40D2E5FF, 0x10273D65, 0x547CA5C7}, new float[]{0f, .33f, .68f, 1f}, Shader.TileMode.CLAMP);
        fillShader = new LinearGradient(0, bounds.top, 0, bounds.bottom, new int[]{
            0x16FFFFFF, 0x02FFFFFF, 0x001E345B}, new float[]{0f, .45f, 1f}, Shader.TileMode.CLAMP);
    }
}
