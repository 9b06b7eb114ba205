/*
 * Draws a full-bounds backdrop in three layers: an opaque dark fill, a resource bitmap scaled to
 * cover the bounds and centred, and a top-to-bottom translucent gradient. The bitmap is decoded
 * once and kept in a static weak reference, so instances created while it is still reachable reuse
 * it instead of decoding again. onBoundsChange computes the bitmap matrix and the gradient, so
 * bounds must be set before draw gives the layered result. Alpha and colour filter live on the one
 * paint used for every layer.
 */
package app.home;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import io.fennevia.luxhome.HomeActivity;
import io.fennevia.luxhome.R;

import java.lang.ref.WeakReference;

public final class WallpaperDrawable extends Drawable {
    // Shared between instances while the decoded bitmap is still reachable.
    public static WeakReference<Bitmap> cachedBitmap = new WeakReference<Bitmap>(null);

    public final Paint paint;
    public final Matrix matrix;
    public final Bitmap bitmap;

    public LinearGradient gradient;

    public WallpaperDrawable(HomeActivity context) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        matrix = new Matrix();

        Bitmap loadedBitmap = cachedBitmap.get();
        if (loadedBitmap == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at the image's own pixel size rather than scaling for screen density, with
            // full 8-bit channels.
            options.inScaled = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            loadedBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.lux_desktop_vf_future_v1, options);
            // If decoding returns null, draw skips the bitmap layer, and the next instance tries
            // decoding again because the cache holds nothing.
            cachedBitmap = new WeakReference<Bitmap>(loadedBitmap);
        }

        bitmap = loadedBitmap;
    }

    @Override
    public void draw(Canvas canvas) {
        paint.setShader(null);
        // The solid base fills the whole bounds first, so any area the bitmap leaves uncovered is
        // not transparent beyond the alpha given to setAlpha, which the opaque colour keeps.
        int alpha = paint.getAlpha();
        // setColor also replaces the paint's alpha with the colour's own, so the saved value is
        // put back on the next line.
        paint.setColor(0xFF101C2D);
        paint.setAlpha(alpha);
        canvas.drawRect(getBounds(), paint);
        if (bitmap != null) {
            // The bitmap uses the same paint, so setAlpha and setColorFilter apply to it as well.
            canvas.drawBitmap(bitmap, matrix, paint);
        }
        paint.setShader(gradient);
        canvas.drawRect(getBounds(), paint);
        // Clearing the shader leaves the paint plain for the next draw.
        paint.setShader(null);
    }

    @Override
    public void setAlpha(int alpha) {
        this.paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        // Cover scaling takes the larger of the two ratios, then centres the result. Example:
        // 1080x2400 bounds with a 1920x1080 bitmap give ratios 0.5625 and about 2.222, so 2.222
        // wins. The scaled width of about 4267 is shifted left by (1080 - 4267) / 2 ≈ -1593, and y
        // shifts by 0.
        if (this.bitmap != null) {
            // Scale to cover the bounds and center the bitmap.
            final float scale =
                Math.max((float) bounds.width() / this.bitmap.getWidth(), (float) bounds.height() / this.bitmap.getHeight());
            matrix.setScale(scale, scale);
            matrix.postTranslate(bounds.left + (bounds.width() - this.bitmap.getWidth() * scale) / 2f,
                bounds.top + (bounds.height() - this.bitmap.getHeight() * scale) / 2f);
        }

        // Rebuilt on every bounds change so the gradient spans the current top to bottom; stops
        // sit at 0, 0.58 and 1, and CLAMP keeps the end colours beyond them.
        this.gradient = new LinearGradient(
            bounds.left,
            bounds.top,
            bounds.left,
            bounds.bottom,
            new int[] { 0x50051020, 0x18071020, 0x10040A16 },
            new float[] { 0f, 0.58f, 1f },
            Shader.TileMode.CLAMP);
    }
}
