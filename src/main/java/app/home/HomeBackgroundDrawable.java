package app.home;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import io.fennevia.luxhome.R;

/**
 * Shaders use pixel coordinates, so they are rebuilt whenever the bounds change.
 */
public final class HomeBackgroundDrawable extends Drawable {
    public final Paint paint = new Paint(1);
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
        this(context, ColorTheme.fromKey(context.getSharedPreferences("lux_home", 0).getString("desktop_background", null)));
    }

    public HomeBackgroundDrawable(Context context, ColorTheme colorTheme) {
        new RectF();
        this.auroraPath = new Path();
        this.theme = colorTheme;
        // mutate() keeps bounds and alpha changes from leaking into other users of the same emblem
        // drawable.
        this.emblemDrawable = context.getDrawable(R.drawable.vinfast_emblem).mutate();
    }

    @Override // android.graphics.drawable.Drawable
    public final void onBoundsChange(Rect rect) {
        int i;
        this.width = rect.width();
        this.height = rect.height();
        // Bounds under 1 px keep the previous shaders. Before any valid bounds, baseGradient is
        // null and draw does nothing.
        if (this.width < 1.0f || this.height < 1.0f) {
            return;
        }
        if (this.theme == ColorTheme.AURORA) {
            float f = this.width;
            float f2 = this.height;
            this.baseGradient = new LinearGradient(0.0f, 0.0f, f, f2, new int[]{-16182490, -15588548, -16315109}, new float[]{0.0f, 0.46f, 1.0f}, Shader.TileMode.CLAMP);
            this.glowGradient = new RadialGradient(this.width * 0.15f, this.height * 0.28f, this.width * 0.62f, new int[]{-2143131463, 3828669}, (float[]) null, Shader.TileMode.CLAMP);
            this.orbGradient = new RadialGradient(this.width * 0.73f, this.height * 0.64f, this.width * 0.52f, new int[]{-2141370499, 5589123}, (float[]) null, Shader.TileMode.CLAMP);
            this.shaders = new Shader[]{this.glowGradient, this.orbGradient, new RadialGradient(this.width * 0.95f, this.height * 0.08f, this.width * 0.48f, new int[]{1345547138, 3369858}, (float[]) null, Shader.TileMode.CLAMP)};
            this.auroraGradient = new LinearGradient(this.width * 0.18f, this.height, this.width * 0.74f, 0.0f, new int[]{7046085, 1685032157, 662400686, 8089262}, new float[]{0.0f, 0.45f, 0.73f, 1.0f}, Shader.TileMode.CLAMP);
            this.auroraPath.reset();
            // The aurora band starts and ends outside the bounds (−15% and 112%), so its ends are
            // never visible.
            this.auroraPath.moveTo((-this.width) * 0.15f, this.height * 1.12f);
            this.auroraPath.cubicTo(this.width * 0.72f, this.height * 0.89f, this.width * 0.09f, this.height * 0.1f, this.width * 0.88f, (-this.height) * 0.15f);
            this.auroraPath.lineTo(this.width * 1.05f, (-this.height) * 0.15f);
            this.auroraPath.cubicTo(this.width * 0.25f, this.height * 0.2f, this.width * 0.94f, this.height * 0.89f, this.width * 0.18f, this.height * 1.12f);
            this.auroraPath.close();
            return;
        }
        boolean z = this.theme == ColorTheme.VF_GRAPHITE;
        float f3 = this.width;
        float f4 = this.height;
        int[] iArr = new int[3];
        iArr[0] = z ? -16249580 : -16248026;
        iArr[1] = z ? -15262167 : -15456448;
        iArr[2] = z ? -16315887 : -16314338;
        this.baseGradient = new LinearGradient(0.0f, 0.0f, f3, f4, iArr, new float[]{0.0f, 0.48f, 1.0f}, Shader.TileMode.CLAMP);
        float f5 = this.width;
        float f6 = 0.5f * f5;
        float f7 = 0.48f * this.height;
        float f8 = f5 * 0.58f;
        int[] iArr2 = new int[2];
        iArr2[0] = z ? 542927740 : 809594519;
        iArr2[1] = z ? 6056828 : 4288151;
        this.glowGradient = new RadialGradient(f6, f7, f8, iArr2, (float[]) null, Shader.TileMode.CLAMP);
        // Non-aurora themes paint only the base and one glow layer, then the emblem.
        this.shaders = new Shader[]{this.glowGradient};
        // Emblem keeps a 400:375 aspect ratio, centred slightly below the middle
        float fMin = Math.min(this.height * 0.79f, this.width * 0.72f * 375.0f / 400.0f);
        float f9 = this.width * 0.5f;
        float f10 = 0.56f * this.height;
        // Half of the emblem width, from the 400:375 ratio. At 1280×720 the height is 568.8, the
        // half-width 303.36 and the centre (640, 403.2), giving bounds (337, 119, 943, 688).
        float f12 = 400.0f * fMin / 375.0f / 2.0f;
        int iRound = Math.round(f9 - f12);
        float f13 = fMin / 2.0f;
        int iRound2 = Math.round(f10 - f13);
        int iRound3 = Math.round(f9 + f12);
        Drawable drawable = this.emblemDrawable;
        drawable.setBounds(iRound, iRound2, iRound3, Math.round(f10 + f13));
        // Emblem alpha out of 255: 44 for graphite, 62 for the other non-aurora themes.
        if (z) {
            i = 44;
        } else {
            i = 62;
        }
        drawable.setAlpha(i);
    }

    @Override // android.graphics.drawable.Drawable
    public final void draw(Canvas canvas) {
        if (this.baseGradient == null) {
            return;
        }
        this.paint.setShader(this.baseGradient);
        canvas.drawRect(getBounds(), this.paint);
        // Layers are painted in order: base, shader layers, aurora path, and for other themes the
        // emblem last.
        for (Shader shader : this.shaders) {
            this.paint.setShader(shader);
            canvas.drawRect(getBounds(), this.paint);
        }
        if (this.theme == ColorTheme.AURORA) {
            this.paint.setShader(this.auroraGradient);
            canvas.drawPath(this.auroraPath, this.paint);
        }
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
    public final void setAlpha(int i) {
        // Applies to the gradient paint only. The emblem keeps the alpha set in onBoundsChange.
        this.paint.setAlpha(i);
        invalidateSelf();
    }

    @Override // android.graphics.drawable.Drawable
    public final int getOpacity() {
        // -1 is PixelFormat.OPAQUE.
        return -1;
    }
}
