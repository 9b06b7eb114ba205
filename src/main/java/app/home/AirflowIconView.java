/*
 * Custom view that draws an icon from fixed line segments, a filled circle and optional extra
 * paths, all in a 56-unit grid. The seat and body paths are built once in the constructor.
 * airflowPath and arrowheadPath start empty and are filled from outside; addArrowhead appends
 * triangles to arrowheadPath. onDraw strokes the fixed paths, fills the circle, and draws the two
 * extra paths only while direction is non-null.
 */
package app.home;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import io.fennevia.luxhome.HomeActivity;

/**
 * Draws in a 56×56 design grid, scaled uniformly to fit the view.
 */
public final class AirflowIconView extends View {
    public final Path seatPath;
    public final Path arrowheadPath;
    public final Path airflowPath;
    public final Path bodyPath;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Null hides the extra layer; onDraw reads this field only for its null check.
     */
    public AirflowDirection direction = null;

    public AirflowIconView(HomeActivity activity) {
        super(activity);
        this.seatPath = new Path();
        this.bodyPath = new Path();
        this.airflowPath = new Path();
        this.arrowheadPath = new Path();
        // The icon is decorative, so accessibility services skip it.
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        // These points are in grid units and never change after construction.
        this.seatPath.moveTo(45.0f, 17.0f);
        this.seatPath.lineTo(47.0f, 34.0f);
        this.seatPath.lineTo(32.0f, 34.0f);
        this.bodyPath.moveTo(37.0f, 17.0f);
        this.bodyPath.lineTo(39.0f, 29.0f);
        this.bodyPath.lineTo(27.0f, 29.0f);
        this.bodyPath.lineTo(23.0f, 41.0f);
        this.bodyPath.lineTo(17.0f, 41.0f);
    }

    /**
     * Adds a triangle with its tip at (tipX, tipY) pointing along (dirX, dirY), which must be
     * non-zero or the points become NaN. For example, tip (10, 10) with direction (0, 1) gives base
     * corners (7.4, 5.2) and (12.6, 5.2).
     */
    public final void addArrowhead(float tipX, float tipY, float dirX, float dirY) {
        // Normalising makes the arrowhead size independent of the vector's length: the base sits
        // 4.8 units back from the tip along the direction and spreads 2.6 units to each side,
        // perpendicular to it.
        float length = (float) Math.hypot(dirX, dirY);
        float unitX = dirX / length;
        float unitY = dirY / length;
        this.arrowheadPath.moveTo(tipX, tipY);
        this.arrowheadPath.lineTo((tipX - (4.8f * unitX)) - (2.6f * unitY), (tipY - (unitY * 4.8f)) + (2.6f * unitX));
        this.arrowheadPath.lineTo((tipX - (unitX * 4.8f)) + (2.6f * unitY), (tipY - (4.8f * unitY)) - (2.6f * unitX));
        // Each call adds another closed triangle, and this class never resets arrowheadPath, so
        // repeated calls accumulate.
        this.arrowheadPath.close();
    }

    @Override // android.view.View
    public final void onDraw(Canvas canvas) {
        // Scales by the smaller axis and centres the grid. A 112×168 view gets scale 2 and a
        // vertical offset of 28.
        float scale = Math.min(getWidth() / 56.0f, getHeight() / 56.0f);
        // save and restore bracket the translate and scale, so later drawing on the same canvas is
        // not offset or scaled.
        canvas.save();
        canvas.translate((getWidth() - (56.0f * scale)) / 2.0f, (getHeight() - (scale * 56.0f)) / 2.0f);
        canvas.scale(scale, scale);
        // One paint serves every shape, so style, colour and stroke width are set right before
        // each use.
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint.setStrokeJoin(Paint.Join.ROUND);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setColor(-10192754);
        this.paint.setStrokeWidth(1.5f);
        canvas.drawPath(this.seatPath, this.paint);
        this.paint.setColor(-1840657);
        this.paint.setStrokeWidth(3.4f);
        canvas.drawPath(this.bodyPath, this.paint);
        this.paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(37.0f, 9.0f, 3.7f, this.paint);
        // The airflow paths are drawn only while direction is set. The shared paint's style and
        // colour are reset before each path.
        if (this.direction != null) {
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setColor(-5651237);
            this.paint.setStrokeWidth(2.2f);
            canvas.drawPath(this.airflowPath, this.paint);
            this.paint.setStyle(Paint.Style.FILL);
            canvas.drawPath(this.arrowheadPath, this.paint);
        }
        canvas.restore();
    }
}
