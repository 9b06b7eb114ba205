/*
 * Paints a full-bounds home background in one of several colour themes. The shaders and the emblem
 * placement depend on size, so they are rebuilt in onBoundsChange, and draw paints nothing until
 * that has run with usable bounds. Every theme draws a linear base gradient and then layered
 * radial glows. AURORA adds a filled band path on top, while the other themes draw a translucent
 * emblem centred slightly low. The one-argument constructor reads the theme key from the lux_home
 * preferences.
 */
package app.home;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import io.fennevia.luxhome.R;

public final class HomeBackgroundDrawable extends Drawable {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path auroraPath;
    public final Drawable emblemDrawable;
    public LinearGradient baseGradient;
    public LinearGradient auroraGradient;
    public RadialGradient glowGradient;
    public RadialGradient orbGradient;
    public Shader[] shaders;
    public ColorTheme theme;
    public float width;
    public float height;

    public HomeBackgroundDrawable(Context context) {
        this(context, ColorTheme.fromKey(context.getSharedPreferences("lux_home", Context.MODE_PRIVATE).getString("desktop_background", null)));
    }

    public HomeBackgroundDrawable(Context context, ColorTheme theme) {
        new RectF();
        this.auroraPath = new Path();
        this.theme = theme;
        // mutate gives this drawable its own state, so the setBounds and setAlpha calls below do
        // not affect other users of the same resource.
        this.emblemDrawable = context.getDrawable(R.drawable.vinfast_emblem).mutate();
    }

    @Override // android.graphics.drawable.Drawable
    public final void onBoundsChange(Rect bounds) {
        int alpha;
        this.width = bounds.width();
        this.height = bounds.height();
        // Sizes under one pixel leave the previous shaders in place. A zero radius would also make
        // RadialGradient throw.
        if (this.width < 1.0f || this.height < 1.0f) {
            return;
        }
        if (this.theme == ColorTheme.AURORA) {
            // Positions and radii are fractions of the bounds, so the layout scales with any size.
            this.baseGradient = new LinearGradient(0.0f, 0.0f, this.width, this.height, new int[]{-16182490, -15588548, -16315109}, new float[]{0.0f, 0.46f, 1.0f}, Shader.TileMode.CLAMP);
            this.glowGradient = new RadialGradient(this.width * 0.15f, this.height * 0.28f, this.width * 0.62f, new int[]{-2143131463, 3828669}, null, Shader.TileMode.CLAMP);
            this.orbGradient = new RadialGradient(this.width * 0.73f, this.height * 0.64f, this.width * 0.52f, new int[]{-2141370499, 5589123}, null, Shader.TileMode.CLAMP);
            this.shaders = new Shader[]{this.glowGradient, this.orbGradient, new RadialGradient(this.width * 0.95f, this.height * 0.08f, this.width * 0.48f, new int[]{1345547138, 3369858}, null, Shader.TileMode.CLAMP)};
            this.auroraGradient = new LinearGradient(this.width * 0.18f, this.height, this.width * 0.74f, 0.0f, new int[]{7046085, 1685032157, 662400686, 8089262}, new float[]{0.0f, 0.45f, 0.73f, 1.0f}, Shader.TileMode.CLAMP);
            // The band starts below the left edge, curves up past the top right, runs right along
            // a line above the top edge, and curves back down. Points beyond 0 and 1 let the
            // band's ends run off the canvas.
            this.auroraPath.reset();
            this.auroraPath.moveTo((-this.width) * 0.15f, this.height * 1.12f);
            this.auroraPath.cubicTo(this.width * 0.72f, this.height * 0.89f, this.width * 0.09f, this.height * 0.1f, this.width * 0.88f, (-this.height) * 0.15f);
            this.auroraPath.lineTo(this.width * 1.05f, (-this.height) * 0.15f);
            this.auroraPath.cubicTo(this.width * 0.25f, this.height * 0.2f, this.width * 0.94f, this.height * 0.89f, this.width * 0.18f, this.height * 1.12f);
            this.auroraPath.close();
            return;
        }
        // Every theme other than AURORA and VF_GRAPHITE falls through to the second colour set in
        // each choice.
        boolean graphite = this.theme == ColorTheme.VF_GRAPHITE;
        int[] baseColors = new int[3];
        baseColors[0] = graphite ? -16249580 : -16248026;
        baseColors[1] = graphite ? -15262167 : -15456448;
        baseColors[2] = graphite ? -16315887 : -16314338;
        this.baseGradient = new LinearGradient(0.0f, 0.0f, this.width, this.height, baseColors, new float[]{0.0f, 0.48f, 1.0f}, Shader.TileMode.CLAMP);
        float glowX = 0.5f * this.width;
        float glowY = 0.48f * this.height;
        float glowRadius = this.width * 0.58f;
        int[] glowColors = new int[2];
        glowColors[0] = graphite ? 542927740 : 809594519;
        glowColors[1] = graphite ? 6056828 : 4288151;
        this.glowGradient = new RadialGradient(glowX, glowY, glowRadius, glowColors, null, Shader.TileMode.CLAMP);
        this.shaders = new Shader[]{this.glowGradient};
        // Emblem keeps a 400:375 aspect ratio, centred slightly below the middle
        float emblemHeight = Math.min(this.height * 0.79f, this.width * 0.72f * 375.0f / 400.0f);
        float emblemCenterX = this.width * 0.5f;
        float emblemCenterY = 0.56f * this.height;
        float emblemHalfWidth = 400.0f * emblemHeight / 375.0f / 2.0f;
        // Edges are rounded separately, so the integer width can differ by a pixel from twice the
        // half-width.
        int emblemLeft = Math.round(emblemCenterX - emblemHalfWidth);
        float emblemHalfHeight = emblemHeight / 2.0f;
        int emblemTop = Math.round(emblemCenterY - emblemHalfHeight);
        int emblemRight = Math.round(emblemCenterX + emblemHalfWidth);
        emblemDrawable.setBounds(emblemLeft, emblemTop, emblemRight, Math.round(emblemCenterY + emblemHalfHeight));
        // The graphite theme draws the emblem fainter, at alpha 44 out of 255 against 62.
        if (graphite) {
            alpha = 44;
        } else {
            alpha = 62;
        }
        emblemDrawable.setAlpha(alpha);
    }

    @Override // android.graphics.drawable.Drawable
    public final void draw(Canvas canvas) {
        // onBoundsChange always assigns baseGradient and shaders together, so a non-null
        // baseGradient means shaders is set too.
        if (this.baseGradient == null) {
            return;
        }
        this.paint.setShader(this.baseGradient);
        canvas.drawRect(getBounds(), this.paint);
        // Each layer covers the whole bounds and blends over the previous one through the shared
        // paint.
        for (Shader shader : this.shaders) {
            this.paint.setShader(shader);
            canvas.drawRect(getBounds(), this.paint);
        }
        if (this.theme == ColorTheme.AURORA) {
            this.paint.setShader(this.auroraGradient);
            canvas.drawPath(this.auroraPath, this.paint);
        }
        // Clears the shader so the shared paint holds none between draws.
        this.paint.setShader(null);
        if (this.theme != ColorTheme.AURORA) {
            this.emblemDrawable.draw(canvas);
        }
    }

    @Override // android.graphics.drawable.Drawable
    public final void setColorFilter(ColorFilter colorFilter) {
        this.paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override // android.graphics.drawable.Drawable
    public final void setAlpha(int alpha) {
        // Only the gradient paint takes this alpha. The emblem keeps the alpha set in
        // onBoundsChange.
        this.paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override // android.graphics.drawable.Drawable
    public final int getOpacity() {
        return PixelFormat.OPAQUE;
    }
}
