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
public final class ArcGaugeView extends View {

    public final Paint paint;
    public final Path[] fillPaths;
    public final Path[] strokePaths;

    public final Shader[] gradients;

    public final RectF glowBounds;
    public final Drawable emblem;
    public RadialGradient glow;

    public ArcGaugeView(HomeActivity homeActivity) {
        super(homeActivity);
        this.paint = new Paint(1);
        this.fillPaths = new Path[]{new Path(), new Path()};
        this.strokePaths = new Path[]{new Path(), new Path()};
        this.gradients = new Shader[2];
        this.glowBounds = new RectF();
        // mutate keeps the color filter set in onDraw from changing other users of the same
        // drawable.
        Drawable mutate = homeActivity.getDrawable(R.drawable.vinfast_header_emblem).mutate();
        this.emblem = mutate;
        // 2 is IMPORTANT_FOR_ACCESSIBILITY_NO, so this decorative view is skipped by accessibility
        // services.
        setImportantForAccessibility(2);
    }

    // converts dp to pixels
    public final float dp(float f) {
        return getResources().getDisplayMetrics().density * f;
    }

    @Override // android.view.View
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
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
    public final void onSizeChanged(int i, int i2, int i3, int i4) {
        super.onSizeChanged(i, i2, i3, i4);
        float f = i;
        float f2 = f * 0.5f;
        // The wing baseline sits at 46% of the height.
        float min = i2 * 0.46f;
        // Outer tip distance from center, never below 66dp. At density 1, width 600 gives 300 -
        // 205 = 95, and width 400 gives 66.
        float max = Math.max(dp(66.0f), f2 - dp(205.0f));
        this.glow = new RadialGradient(f2, min, dp(44.0f), new int[]{443783352, 119424103, 1057076}, new float[]{0.0f, 0.5f, 1.0f}, Shader.TileMode.CLAMP);
        this.glowBounds.set(f2 - dp(46.0f), min - dp(25.0f), dp(46.0f) + f2, dp(25.0f) + min);
        for (int i5 = 0; i5 < 2; i5++) {
            // -1 mirrors the first wing to the left of center, and +1 puts the second on the
            // right.
            int i6 = i5 == 0 ? -1 : 1;
            Path path = this.fillPaths[i5];
            Path path2 = this.strokePaths[i5];
            path.reset();
            path2.reset();
            float f3 = i6;
            path.moveTo((max * f3) + f2, min - dp(7.0f));
            path.lineTo((dp(70.0f) * f3) + f2, min - dp(7.0f));
            path.cubicTo((dp(53.0f) * f3) + f2, min - dp(7.0f), (dp(41.0f) * f3) + f2, dp(5.0f) + min, (dp(29.0f) * f3) + f2, dp(8.0f) + min);
            path.cubicTo((dp(42.0f) * f3) + f2, dp(2.0f) + min, (dp(54.0f) * f3) + f2, min - dp(8.4f), (dp(70.0f) * f3) + f2, min - dp(8.4f));
            path.lineTo((max * f3) + f2, min - dp(7.15f));
            path.close();
            path2.moveTo((max * f3) + f2, min - dp(7.15f));
            path2.lineTo((dp(70.0f) * f3) + f2, min - dp(8.4f));
            path2.cubicTo((dp(54.0f) * f3) + f2, min - dp(8.4f), (dp(42.0f) * f3) + f2, dp(2.0f) + min, (dp(29.0f) * f3) + f2, dp(8.0f) + min);
            // The gradient runs horizontally from the outer tip to the inner point at 29dp from
            // center.
            this.gradients[i5] = new LinearGradient((max * f3) + f2, 0.0f, f2 + (f3 * dp(29.0f)), 0.0f, new int[]{3961228, 1012499869, -1568694609, -473376284, -7359538}, new float[]{0.0f, 0.28f, 0.62f, 0.86f, 1.0f}, Shader.TileMode.CLAMP);
        }
        this.emblem.setBounds(Math.round(f2 - dp(18.0f)), Math.round(min - dp(17.0f)), Math.round(f2 + dp(18.0f)), Math.round(min + dp(17.0f)));
    }
}
