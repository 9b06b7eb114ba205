package app.home;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import io.fennevia.luxhome.HomeActivity;

/**
 * Draws in a 56×56 design grid, scaled uniformly to fit the view.
 */
public final class ArrowIconView extends View {
    public final Path arrowPath;
    public final Path headFillPath;
    public final Path headPath;
    public final Path shaftPath;
    public final Paint paint = new Paint(1);
    public AirflowDirection overlay = null;

    public ArrowIconView(HomeActivity homeActivity) {
        super(homeActivity);
        this.arrowPath = new Path();
        this.shaftPath = new Path();
        this.headPath = new Path();
        this.headFillPath = new Path();
        // 2 is IMPORTANT_FOR_ACCESSIBILITY_NO, so the icon is decorative and skipped by
        // accessibility services.
        setImportantForAccessibility(2);
        this.arrowPath.moveTo(45.0f, 17.0f);
        this.arrowPath.lineTo(47.0f, 34.0f);
        this.arrowPath.lineTo(32.0f, 34.0f);
        this.shaftPath.moveTo(37.0f, 17.0f);
        this.shaftPath.lineTo(39.0f, 29.0f);
        this.shaftPath.lineTo(27.0f, 29.0f);
        this.shaftPath.lineTo(23.0f, 41.0f);
        this.shaftPath.lineTo(17.0f, 41.0f);
    }

    /**
     * Adds a triangle with its tip at (f, f2) pointing along (f3, f4), which must be non-zero or
     * the points become NaN. For example, tip (10, 10) with direction (0, 1) gives base corners
     * (7.4, 5.2) and (12.6, 5.2).
     */
    public final void addArrowhead(float f, float f2, float f3, float f4) {
        float fHypot = (float) Math.hypot(f3, f4);
        float f5 = f3 / fHypot;
        float f6 = f4 / fHypot;
        this.headFillPath.moveTo(f, f2);
        this.headFillPath.lineTo((f - (4.8f * f5)) - (2.6f * f6), (f2 - (f6 * 4.8f)) + (2.6f * f5));
        this.headFillPath.lineTo((f - (f5 * 4.8f)) + (2.6f * f6), (f2 - (4.8f * f6)) - (2.6f * f5));
        this.headFillPath.close();
    }

    @Override // android.view.View
    public final void onDraw(Canvas canvas) {
        // Scales by the smaller axis and centres the grid. A 112×168 view gets scale 2 and a
        // vertical offset of 28.
        float fMin = Math.min(getWidth() / 56.0f, getHeight() / 56.0f);
        canvas.save();
        canvas.translate((getWidth() - (56.0f * fMin)) / 2.0f, (getHeight() - (fMin * 56.0f)) / 2.0f);
        canvas.scale(fMin, fMin);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint.setStrokeJoin(Paint.Join.ROUND);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setColor(-10192754);
        this.paint.setStrokeWidth(1.5f);
        canvas.drawPath(this.arrowPath, this.paint);
        this.paint.setColor(-1840657);
        this.paint.setStrokeWidth(3.4f);
        canvas.drawPath(this.shaftPath, this.paint);
        this.paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(37.0f, 9.0f, 3.7f, this.paint);
        // The head paths are drawn only while overlay is set. The shared paint's style and colour
        // are reset before each path.
        if (this.overlay != null) {
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setColor(-5651237);
            this.paint.setStrokeWidth(2.2f);
            canvas.drawPath(this.headPath, this.paint);
            this.paint.setStyle(Paint.Style.FILL);
            canvas.drawPath(this.headFillPath, this.paint);
        }
        canvas.restore();
    }
}
