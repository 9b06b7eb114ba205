/*
 * Recolours the body area of one bundled rear image to a chosen MetalFinish. The constructor
 * decodes the image at half size. tint builds a body mask once by filling an outline polygon and
 * clearing cut-out polygons, then remaps each masked pixel through per-channel tables built from
 * the finish colour. Each pixel is blended by mask coverage and a brightness weight. finish and
 * current act as a one-entry cache, so repeating a finish returns the same bitmap.
 */
package app.home;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import io.fennevia.luxhome.R;

/** Nhuộm màu phần thân trong ảnh theo lớp hoàn thiện đã chọn. */
public final class CarPaintTinter {

    public final Bitmap original;

    /**
     * Fixed fractions of the decoded size, about 7% to 93% across and 11% to 90% down.
     */
    public final Rect bounds;

    /**
     * One byte per decoded pixel, built on the first non-WHITE tint and then reused. A value of 0
     * means the pixel is never tinted.
     */
    public byte[] alphaMask;

    /**
     * Last bitmap returned by tint; it starts as original, so tint(WHITE) on a new object does no
     * work.
     */
    public Bitmap current;

    /**
     * Starts as WHITE, so finish and current agree before the first tint.
     */
    public MetalFinish finish = MetalFinish.WHITE;

    public CarPaintTinter(Resources resources) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // inSampleSize 2 halves width and height. All coordinates below are scaled to the decoded
        // size, not the resource size.
        options.inSampleSize = 2;
        // Decoded once per instance; every tint reads its pixels from this bitmap.
        this.original =
                BitmapFactory.decodeResource(resources, R.drawable.lux_sa_rear_v2, options);
        // For a 1000-pixel-wide bitmap, left = round(71.4) = 71 and right = round(930.3) = 930.
        this.bounds = new Rect(
                Math.round(this.original.getWidth() * 0.0714f),
                Math.round(this.original.getHeight() * 0.1058f),
                Math.round(this.original.getWidth() * 0.9303f),
                Math.round(this.original.getHeight() * 0.8957f));
        this.current = this.original;
    }

    public Bitmap tint(MetalFinish finish) {
        // Repeating the current finish costs nothing. WHITE returns the original bitmap itself.
        if (this.finish == finish) {
            return this.current;
        }
        this.finish = finish;
        if (finish == MetalFinish.WHITE) {
            this.current = this.original;
            return this.original;
        }
        final int width = this.original.getWidth();
        final int height = this.original.getHeight();
        // Mask building runs once. Later finishes reuse alphaMask, which still matches the pixel
        // count because original never changes.
        if (this.alphaMask == null) {
            // ARGB_8888 keeps the drawn alpha, including anti-aliased edges, readable per pixel.
            final Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(mask);
            // Path points are in a 1163 by 1352 reference space. This scale maps them onto the
            // decoded bitmap.
            canvas.scale(width / 1163f, height / 1352f);
            final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            canvas.drawPath(buildPath(
                    85, 1040, 85, 830, 145, 601, 171, 460,
                    251, 322, 338, 158, 407, 144,
                    751, 144, 820, 160, 910, 320,
                    992, 460, 1021, 602, 1078, 829,
                    1075, 1040, 1040, 1075, 977, 1043,
                    930, 1067, 708, 1092, 411, 1092,
                    229, 1065, 144, 1044, 118, 1070), paint);
            // From here on, paths cut holes out of the filled outline. The outline must therefore
            // be drawn before them.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            // Every cut-out below uses CLEAR, so overlapping cut-outs stay cleared and their order
            // among themselves does not matter.
            canvas.drawPath(buildPath(
                    404, 160, 758, 160,
                    781, 347, 759, 358,
                    403, 358, 382, 348), paint);
            canvas.drawPath(buildPath(
                    278, 538, 884, 538,
                    925, 566, 951, 717,
                    935, 749, 851, 780,
                    316, 781, 226, 753,
                    213, 721, 239, 585), paint);
            canvas.drawPath(buildPath(
                    339, 157, 369, 156,
                    324, 400, 320, 460,
                    301, 461, 307, 374), paint);
            canvas.drawPath(buildPath(
                    793, 156, 818, 158, 850, 375,
                    863, 462, 842, 464, 831, 400), paint);
            canvas.drawPath(buildPath(
                    277, 318, 319, 228, 257, 473,
                    213, 576, 193, 610, 178, 598, 204, 474), paint);
            canvas.drawPath(buildPath(
                    843, 223, 888, 317, 957, 477,
                    982, 600, 967, 611, 945, 577, 909, 474), paint);
            canvas.drawPath(buildPath(
                    120, 743, 150, 742, 225, 783,
                    357, 808, 503, 825, 549, 847, 580, 873,
                    613, 846, 662, 824, 807, 809, 941, 783,
                    1008, 743, 1041, 742, 1045, 815, 1025,
                    859, 977, 879, 914, 877, 805, 858, 667,
                    857, 623, 889, 579, 907, 541, 889, 498,
                    860, 357, 858, 244, 879, 173, 877, 133, 853), paint);
            // Only the alpha channel is kept. Anti-aliased edges keep partial values, which later
            // weaken the tint.
            final int[] pixels = new int[width * height];
            mask.getPixels(pixels, 0, width, 0, 0, width, height);
            final byte[] alpha = new byte[pixels.length];
            for (int i = 0; i < pixels.length; i++) {
                alpha[i] = (byte) Color.alpha(pixels[i]);
            }
            // The temporary mask bitmap is released once its alpha is copied; only the byte array
            // is kept.
            mask.recycle();
            this.alphaMask = alpha;
        }
        // The pixels are changed in this copy, and the copy becomes the new bitmap at the end.
        final int[] source = new int[width * height];
        this.original.getPixels(source, 0, width, 0, 0, width, height);
        // Tint channels run from 0 to 1; a finish with red 255 gives tintRed 1, so red then
        // follows grade only.
        final float tintRed = Color.red(finish.argb) / 255f;
        final float tintGreen = Color.green(finish.argb) / 255f;
        final float tintBlue = Color.blue(finish.argb) / 255f;
        final int[] lutRed = new int[256];
        final int[] lutGreen = new int[256];
        final int[] lutBlue = new int[256];
        // Per-level tables: grade = level^1.45, plus up to 0.60 highlight above 0.72. Level 128
        // gives a grade of about 0.37 and no highlight. Level 255 gives a grade of 1 and a
        // highlight of 0.6.
        for (int level = 0; level < 256; level++) {
            final float normalized = level / 255f;
            final float grade = (float) Math.pow(normalized, 1.45f);
            // At level 230, normalized is about 0.902, so the highlight is ((0.902 - 0.72) /
            // 0.28)^3 * 0.6, about 0.165.
            final float highlight =
                    (float) Math.pow(Math.max(0f, (normalized - 0.72f) / 0.28f), 3d) * 0.60f;
            lutRed[level] = mixChannel(tintRed, grade, highlight);
            lutGreen[level] = mixChannel(tintGreen, grade, highlight);
            lutBlue[level] = mixChannel(tintBlue, grade, highlight);
        }
        // The tables replace per-pixel pow calls with one array read per channel.
        for (int index = 0; index < source.length; index++) {
            final int pixel = source[index];
            final int alpha = Color.alpha(pixel);
            final int mask = this.alphaMask[index] & 0xff;
            // Fully transparent pixels and pixels outside the body mask keep their colour.
            if (alpha == 0 || mask == 0) {
                continue;
            }
            // Pixels are stored row by row, so index = y * width + x.
            final int x = index % width;
            final int y = index / width;
            // Pixels are mapped back to reference space to test the two label rectangles.
            final float refX = x * 1163f / width;
            final float refY = y * 1352f / height;
            final boolean label = refX >= 431 && refX <= 729 && refY >= 938 && refY <= 977
                    || refX >= 785 && refX <= 929 && refY >= 973 && refY <= 1009;
            if (label) {
                int min = 255;
                int max = 0;
                // A brightness spread of 26 or more in the 5x5 neighbourhood counts as lettering
                // and is left untouched.
                for (int dy = -2; dy <= 2; dy++) {
                    for (int dx = -2; dx <= 2; dx++) {
                        // Neighbours come from original, not from the partly tinted copy. Both
                        // rectangles lie well inside the image, so the offsets of plus or minus 2
                        // stay in range.
                        final int sampleColor = this.original.getPixel(x + dx, y + dy);
                        final int brightness = (Color.red(sampleColor)
                                + Color.green(sampleColor)
                                + Color.blue(sampleColor))
                                / 3;
                        min = Math.min(min, brightness);
                        max = Math.max(max, brightness);
                    }
                }
                if (max - min >= 26) {
                    // Vùng tương phản cao trong nhãn (chữ): giữ nguyên.
                    continue;
                }
            }
            final int red = Color.red(pixel);
            final int green = Color.green(pixel);
            final int blue = Color.blue(pixel);
            final int min = Math.min(red, Math.min(green, blue));
            final int max = Math.max(red, Math.max(green, blue));
            // Brightness is 0 when the darkest channel is at or below 48 and 1 from 118 up. For
            // example, 83 gives 0.5. Chroma above 48 fades it to 0 at 96.
            float brightness = Math.min(1f, Math.max(0f, (min - 48) / 70f));
            final int chroma = max - min;
            if (chroma > 48) {
                // For chroma 72, brightness is multiplied by 1 - 24/48 = 0.5.
                brightness *= Math.max(0f, 1f - (chroma - 48) / 48f);
            }
            final float alphaFactor = mask / 255f;
            // Partial mask coverage at anti-aliased edges weakens the blend, so edges fade into
            // the untinted image.
            final float factor = alphaFactor * brightness;
            if (factor == 0f) {
                continue;
            }
            // The Rec. 709 weights sum to 1, so luma stays within 0..255 and is a valid table
            // index.
            final int luma = Math.round(red * 0.2126f + green * 0.7152f + blue * 0.0722f);
            // Alpha is kept from the source. All three channels are looked up at the same luma
            // index, so the result depends on the pixel's brightness and not its hue.
            source[index] = Color.argb(
                    alpha,
                    blendChannel(red, lutRed[luma], factor),
                    blendChannel(green, lutGreen[luma], factor),
                    blendChannel(blue, lutBlue[luma], factor));
        }
        // A new bitmap is created on every call. original is never modified.
        this.current = Bitmap.createBitmap(source, width, height, Bitmap.Config.ARGB_8888);
        return this.current;
    }

    /**
     * Tint 1 gives grade only, and tint 0 gives highlight only. The result stays within 0..255.
     */
    public static int mixChannel(float tint, float grade, float highlight) {
        // With tint 0.5, grade 0.37 and highlight 0 this gives round(0.185 * 255) = 47.
        return Math.round(((1f - tint) * highlight + grade * tint) * 255f);
    }

    /**
     * Clamped linear blend. For example, base 200, tinted 100 and factor 0.25 give 175.
     */
    public static int blendChannel(int base, int tinted, float factor) {
        return Math.max(0, Math.min(255, Math.round(base + (tinted - base) * factor)));
    }

    /**
     * Values are read as x,y pairs. The first pair is the start point and the polygon is closed.
     * At least two values are needed, and an odd count throws.
     */
    public static Path buildPath(float... points) {
        final Path path = new Path();
        path.moveTo(points[0], points[1]);
        for (int index = 2; index < points.length; index += 2) {
            path.lineTo(points[index], points[index + 1]);
        }
        path.close();
        return path;
    }
}
