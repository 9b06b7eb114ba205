/*
 * Paints a header ornament made of a soft radial glow, a left and a right wing shape, and a
 * centred emblem drawable with a drop shadow. onSizeChanged derives every coordinate from the view
 * size and the screen density and stores the paths, shaders and emblem bounds in fields. onDraw
 * only reads them, reusing one Paint and resetting its style, alpha and shader for each pass.
 * Index 0 of the path and gradient arrays is the left wing, and index 1 is the right.
 */
package app.home;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.View;

import io.fennevia.luxhome.HomeActivity;
import io.fennevia.luxhome.R;

/**
 * Draws a glow oval, two mirrored wing shapes and an emblem. All geometry is built in
 * onSizeChanged and only painted in onDraw.
 */
public final class HeaderEmblemView extends View {

    public final Paint paint;
    /**
     * Closed outline of each wing, filled in onDraw.
     */
    public final Path[] fillPaths;
    /**
     * Open curve along the upper edge of each wing, drawn twice, once as the halo and once as the
     * thin edge.
     */
    public final Path[] strokePaths;

    public final Shader[] gradients;

    public final RectF glowBounds;
    public final Drawable emblem;
    /**
     * Null until the first onSizeChanged, and rebuilt there on every size change.
     */
    public RadialGradient glow;

    public HeaderEmblemView(HomeActivity activity) {
        super(activity);
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.fillPaths = new Path[]{new Path(), new Path()};
        this.strokePaths = new Path[]{new Path(), new Path()};
        this.gradients = new Shader[2];
        this.glowBounds = new RectF();
        // mutate keeps the color filter set in onDraw from changing other users of the same
        // drawable.
        this.emblem = activity.getDrawable(R.drawable.vinfast_header_emblem).mutate();
        // This decorative view is skipped by accessibility services.
        setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    // converts dp to pixels
    public final float dp(float value) {
        // At density 2, for example, dp(4) returns 8 pixels. onDraw calls it on every frame, and
        // the result is not cached.
        return getResources().getDisplayMetrics().density * value;
    }

    @Override // android.view.View
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Style and alpha are set again here because the previous frame's wing loop leaves the
        // paint in STROKE style.
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setAlpha(255);
        this.paint.setShader(this.glow);
        canvas.drawOval(this.glowBounds, this.paint);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint.setStrokeJoin(Paint.Join.ROUND);
        // Each wing takes three passes with the same gradient: a wide faint stroke at alpha 23 as
        // a halo, the fill at 230, then a thin full-alpha edge.
        for (int i = 0; i < 2; i++) {
            this.paint.setShader(this.gradients[i]);
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setStrokeWidth(dp(4.0f));
            this.paint.setAlpha(23);
            canvas.drawPath(this.strokePaths[i], this.paint);
            this.paint.setStyle(Paint.Style.FILL);
            this.paint.setAlpha(230);
            canvas.drawPath(this.fillPaths[i], this.paint);
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setStrokeWidth(dp(0.42f));
            this.paint.setAlpha(255);
            canvas.drawPath(this.strokePaths[i], this.paint);
        }
        // Clears the wing gradient from the shared paint. The emblem is drawn by its Drawable and
        // not with this paint.
        this.paint.setShader(null);
        // Draws a tinted copy shifted by 0.65dp and 1.1dp as a shadow, then clears the filter and
        // draws the untinted emblem on top. Reordering would hide the emblem.
        canvas.save();
        canvas.translate(dp(0.65f), dp(1.1f));
        this.emblem.setColorFilter(-804975336, PorterDuff.Mode.SRC_IN);
        this.emblem.draw(canvas);
        canvas.restore();
        this.emblem.clearColorFilter();
        this.emblem.draw(canvas);
    }

    @Override // android.view.View
    public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        float centerX = width * 0.5f;
        // The wing baseline sits at 46% of the height.
        float baselineY = height * 0.46f;
        // Outer tip distance from center, never below 66dp. At density 1, width 600 gives 300 -
        // 205 = 95, and width 400 gives 66.
        float tipOffset = Math.max(dp(66.0f), centerX - dp(205.0f));
        // The glow has a 44dp radius inside a 92 by 50 dp oval. With CLAMP, the oval area past the
        // radius takes the last stop's colour.
        this.glow = new RadialGradient(centerX, baselineY, dp(44.0f), new int[]{443783352, 119424103, 1057076}, new float[]{0.0f, 0.5f, 1.0f}, Shader.TileMode.CLAMP);
        this.glowBounds.set(centerX - dp(46.0f), baselineY - dp(25.0f), dp(46.0f) + centerX, dp(25.0f) + baselineY);
        for (int i = 0; i < 2; i++) {
            // -1 mirrors the first wing to the left of center, and +1 puts the second on the
            // right.
            int side = i == 0 ? -1 : 1;
            Path fillPath = this.fillPaths[i];
            Path strokePath = this.strokePaths[i];
            // The paths are reused across size changes, so without reset the new segments would be
            // appended to the old shape.
            fillPath.reset();
            strokePath.reset();
            // The fill starts at the tip 7dp above the baseline and runs to 70dp from center. It
            // dips through a curve to 29dp from center, 8dp below the baseline, then returns along
            // a higher curve to 70dp at 8.4dp above the baseline and closes at the tip.
            fillPath.moveTo((tipOffset * side) + centerX, baselineY - dp(7.0f));
            fillPath.lineTo((dp(70.0f) * side) + centerX, baselineY - dp(7.0f));
            fillPath.cubicTo((dp(53.0f) * side) + centerX, baselineY - dp(7.0f), (dp(41.0f) * side) + centerX, dp(5.0f) + baselineY, (dp(29.0f) * side) + centerX, dp(8.0f) + baselineY);
            fillPath.cubicTo((dp(42.0f) * side) + centerX, dp(2.0f) + baselineY, (dp(54.0f) * side) + centerX, baselineY - dp(8.4f), (dp(70.0f) * side) + centerX, baselineY - dp(8.4f));
            fillPath.lineTo((tipOffset * side) + centerX, baselineY - dp(7.15f));
            fillPath.close();
            // The stroke follows only the upper return edge of the fill, from the tip to the
            // lowest inner point.
            strokePath.moveTo((tipOffset * side) + centerX, baselineY - dp(7.15f));
            strokePath.lineTo((dp(70.0f) * side) + centerX, baselineY - dp(8.4f));
            strokePath.cubicTo((dp(54.0f) * side) + centerX, baselineY - dp(8.4f), (dp(42.0f) * side) + centerX, dp(2.0f) + baselineY, (dp(29.0f) * side) + centerX, dp(8.0f) + baselineY);
            // The gradient runs horizontally from the outer tip to the inner point at 29dp from
            // center.
            this.gradients[i] = new LinearGradient((tipOffset * side) + centerX, 0.0f, centerX + (side * dp(29.0f)), 0.0f, new int[]{3961228, 1012499869, -1568694609, -473376284, -7359538}, new float[]{0.0f, 0.28f, 0.62f, 0.86f, 1.0f}, Shader.TileMode.CLAMP);
        }
        // Sets a 36 by 34 dp box centred on the baseline point. At density 1, width 600 and height
        // 100, the rounded bounds are 282, 29, 318, 63.
        this.emblem.setBounds(Math.round(centerX - dp(18.0f)), Math.round(baselineY - dp(17.0f)), Math.round(centerX + dp(18.0f)), Math.round(baselineY + dp(17.0f)));
    }
}
