/*
 * Draws a perspective road scene with animated lane dashes, optional obstacles and a car bitmap,
 * all through one shared Paint. onSizeChanged builds every gradient and path for the current size,
 * and onDraw paints them back to front: side wings and arcs, road, rails, moving dashes, a central
 * glow and a horizon fade. It then draws the obstacles and finally the car via drawCarFrame.
 * Because paint, rect and carPath are reused from step to step, each step sets the style, shader
 * and color it needs. While visible and animating are both true, onDraw schedules its own redraw
 * every 120 ms.
 */
package app.home;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.SystemClock;
import android.view.View;

import io.fennevia.luxhome.HomeActivity;

import java.util.List;

public final class CarView extends View {
    /**
     * Shared by every layer; style, shader, color, stroke width and cap carry over between draw
     * calls.
     */
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Scratch path, rebuilt for each obstacle shape in onDraw; rect below is likewise reused for
     * ovals, rounded rects and the bitmap destination.
     */
    public final Path carPath = new Path();
    public final RectF rect = new RectF();
    public final Path roadPath = new Path();
    public final Path roadEdgePath = new Path();
    public final Path hillPath = new Path();
    public final Path hillEdgePath = new Path();
    public final Path rail1Path = new Path();
    public final Path rail2Path = new Path();
    public final Path wingLeftPath = new Path();
    public final Path wingRightPath = new Path();
    public final Path arcLeftPath = new Path();
    public final Path arcRightPath = new Path();
    public final CarPaintTinter assets;
    public Bitmap bitmap;
    public final Rect bounds;
    /**
     * When null, onDraw draws only the car; otherwise items is iterated as a list of Obstacle.
     */
    public ObstacleList obstacles;
    /**
     * The dashes move and onDraw reschedules itself only while both this and animating are true.
     */
    public boolean visible;
    public boolean animating;
    /**
     * Built on a unit circle at the origin; drawCarFrame scales the canvas so it becomes the
     * ellipse under the car.
     */
    public RadialGradient vignetteShader;
    public LinearGradient skyShader;
    public LinearGradient skyEdgeShader;
    public LinearGradient horizonShader;
    public LinearGradient roadShader;
    public LinearGradient roadEdgeShader;
    public LinearGradient railShader;
    public LinearGradient wheelShader;
    public LinearGradient glowShader;
    public LinearGradient glowEdgeShader;

    public CarView(HomeActivity activity) {
        super(activity);
        setContentDescription("Mô hình Lux SA và môi trường quanh xe");
        assets = new CarPaintTinter(getResources());
        bitmap = assets.original;
        bounds = assets.bounds;
        paint.setFilterBitmap(true);
    }

    /**
     * Builds a closed band from 25 points down the leftLane edge (t from start to end), then 25
     * points back up the rightLane edge. Each y is height*t minus t*drop, so a drop lifts its edge
     * more toward the bottom: with drop dp(5), the point at t=1 sits 5 dp above height and the
     * point at t=0 does not move.
     */
    public static void buildRibbonPath(Path path, float width, float height, float leftLane, float rightLane, float leftDrop, float rightDrop, float start, float end) {
        path.reset();
        int i = 0;
        while (i <= 24) {
            float t = start + (end - start) * i / 24.0F;
            float px = curveOffset(width, t, leftLane);
            float py = height * t - t * leftDrop;
            if (i == 0) {
                path.moveTo(px, py);
            } else {
                path.lineTo(px, py);
            }
            i++;
        }
        for (i = 24; i >= 0; i--) {
            float t = start + (end - start) * i / 24.0F;
            float px = curveOffset(width, t, rightLane);
            float py = height * t - t * rightDrop;
            path.lineTo(px, py);
        }
        path.close();
    }

    /**
     * Open polyline of 25 points along one lane with no drop, meant for stroking.
     */
    public static void buildCurvePath(Path path, float width, float height, float lane, float start, float end) {
        path.reset();
        for (int i = 0; i <= 24; i++) {
            float t = start + (end - start) * i / 24.0F;
            float px = curveOffset(width, t, lane);
            float py = height * t;
            if (i == 0) {
                path.moveTo(px, py);
            } else {
                path.lineTo(px, py);
            }
        }
    }

    // Maps a lane offset at vertical fraction t (0 = top, 1 = bottom) to an x coordinate on the perspective road.
    public static float curveOffset(float width, float t, float lane) {
        // At the bottom (t=1) the cubic term is zero, so lane 3 gives (0.272*3+0.5)*width =
        // 1.316*width, past the right edge; at the top (t=0) it gives (0.246+0.085+0.5)*width =
        // 0.831*width. Lane 0 moves from 0.585*width at the top to 0.5*width at the bottom, so the
        // road bends slightly.
        float fromBottom = 1.0F - t;
        return ((t * 0.19F + 0.082F) * lane + (0.085F * fromBottom * fromBottom * fromBottom + 0.5F)) * width;
    }

    @Override
    public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        if (width < 1 || height < 1) {
            return;
        }
        vignetteShader = new RadialGradient(0, 0, 1, new int[]{-1610611444, 1342178572, 1292}, new float[]{0, 0.5F, 1}, Shader.TileMode.CLAMP);
        roadShader = new LinearGradient(0, 0, 0, height, new int[]{2569543, 1345536852, 3359572}, new float[]{0, 0.68F, 1}, Shader.TileMode.CLAMP);
        roadEdgeShader = new LinearGradient(0, 0, 0, height, new int[]{2504522, 539705686, 2834774}, new float[]{0, 0.6F, 1}, Shader.TileMode.CLAMP);
        railShader = new LinearGradient(0, 0, 0, height, 3887977, 1615487609, Shader.TileMode.CLAMP);
        wheelShader = new LinearGradient(0, 0, 0, height, new int[]{7111317, 1165595046, -1264800066}, new float[]{0, 0.25F, 1}, Shader.TileMode.CLAMP);
        // The glow gradients span 0.07 to 0.92 of the height, the same t range as hillPath; null
        // positions spread their three colors evenly.
        glowShader = new LinearGradient(0, height * 0.07F, 0, height * 0.92F, new int[]{4956102, 575381446, 944480198}, null, Shader.TileMode.CLAMP);
        glowEdgeShader = new LinearGradient(0, height * 0.07F, 0, height * 0.92F, new int[]{6798824, 1617411560, -1333604880}, null, Shader.TileMode.CLAMP);
        skyShader = new LinearGradient(0, 0, 0, height, new int[]{5399410, 1616012146, 5399410}, new float[]{0, 0.42F, 1}, Shader.TileMode.CLAMP);
        skyEdgeShader = new LinearGradient(0, 0, 0, height, new int[]{4808562, -1874239630, 4808562}, new float[]{0, 0.48F, 1}, Shader.TileMode.CLAMP);
        // Ends at 0.28 of the height; CLAMP holds its last color over the rest of the 0.40 band
        // that onDraw fills.
        horizonShader = new LinearGradient(0, 0, 0, height * 0.28F, -14996931, 1780285, Shader.TileMode.CLAMP);
        buildRibbonPath(roadPath, width, height, -3, 3, 0, 0, 0, 1);
        buildRibbonPath(roadEdgePath, width, height, -1, 1, 0, 0, 0, 1);
        // The wings lie just outside the road, at lanes 3.14 to 4.4 on each side, with both edges
        // lifted by dp(5) at the bottom.
        buildRibbonPath(wingLeftPath, width, height, -4.4F, -3.14F, dp(5), dp(5), 0, 1);
        buildRibbonPath(wingRightPath, width, height, 3.14F, 4.4F, dp(5), dp(5), 0, 1);
        // The thin arcs fill lanes 3 to 3.14. Only the edge they share with a wing is lifted, so
        // they meet the wing on one side and the unlifted road edge on the other.
        buildRibbonPath(arcLeftPath, width, height, -3.14F, -3, dp(5), 0, 0, 1);
        buildRibbonPath(arcRightPath, width, height, 3, 3.14F, 0, dp(5), 0, 1);
        buildCurvePath(rail1Path, width, height, -3, 0, 1);
        buildCurvePath(rail2Path, width, height, 3, 0, 1);
        buildRibbonPath(hillPath, width, height, -0.08F, 0.08F, 0, 0, 0.07F, 0.92F);
        buildCurvePath(hillEdgePath, width, height, 0, 0.07F, 0.92F);
    }

    /**
     * At density 2, dp(5) returns 10 px.
     */
    public final float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /**
     * The width is a third of the smaller of maxWidth and the width that 70% of the height allows
     * at the bitmap's aspect ratio, and carH keeps that ratio. For 300x150 bounds, height 1000 and
     * maxWidth 780, min(780, 1400) gives carW 260 and carH 130, and the bitmap sits centered with
     * its bottom on baseline.
     */
    public final void drawCarFrame(Canvas canvas, float width, float height, float maxWidth, float baseline) {
        float bitmapW = bounds.width();
        float bitmapH = bounds.height();
        float carW = Math.min(maxWidth, height * 0.70F * bitmapW / bitmapH) * 0.33333334F;
        float carH = carW * bitmapH / bitmapW;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setShader(vignetteShader);
        canvas.save();
        // Translating and then scaling turns the unit gradient circle into an ellipse 0.7*carW by
        // 0.14*carH, centered just above baseline.
        canvas.translate(width / 2.0F, baseline - carH * 0.03F);
        canvas.scale(carW * 0.70F, carH * 0.14F);
        canvas.drawCircle(0, 0, 1, paint);
        // The shadow and bitmap that follow are drawn in unscaled view coordinates.
        canvas.restore();
        paint.setShader(null);
        paint.setColor(0x70000309);
        rect.set(width / 2.0F - carW * 0.44F, baseline - carH * 0.08F, width / 2.0F + carW * 0.44F, baseline + carH * 0.01F);
        canvas.drawOval(rect, paint);
        rect.set((width - carW) / 2.0F, baseline - carH, (width + carW) / 2.0F, baseline);
        // drawBitmap uses the paint's alpha, which the shadow color just lowered, so opaque white
        // restores full opacity.
        paint.setColor(Color.WHITE);
        canvas.drawBitmap(bitmap, bounds, rect, paint);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        if (w < 1 || h < 1) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setShader(skyShader);
        canvas.drawPath(wingLeftPath, paint);
        canvas.drawPath(wingRightPath, paint);
        paint.setShader(skyEdgeShader);
        canvas.drawPath(arcLeftPath, paint);
        canvas.drawPath(arcRightPath, paint);
        paint.setShader(roadShader);
        canvas.drawPath(roadPath, paint);
        paint.setShader(roadEdgeShader);
        canvas.drawPath(roadEdgePath, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(0.8F));
        paint.setShader(railShader);
        canvas.drawPath(rail1Path, paint);
        canvas.drawPath(rail2Path, paint);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setShader(wheelShader);
        float offset = 2.4F;
        if (visible && animating) {
            // phase runs from 0 to 1 every 2400 ms, so offset falls from 6 to 0, exactly one dash
            // spacing, and the loop repeats without a jump.
            float phase = (SystemClock.uptimeMillis() % 2400L) / 2400.0F;
            offset = (1.0F - phase) * 6.0F;
        }
        // Eleven dashes sit 6 depth units apart on the lines at lanes -1 and 1. Depth z maps to s
        // = 1/(1+0.18z), which serves as both the y fraction and the t of curveOffset. With offset
        // 2.4, the first dash runs from z 2.4 (s about 0.70) to z 4.9 (s about 0.53), and nearer
        // dashes get thicker strokes.
        for (int seg = 0; seg < 11; seg++) {
            float z1 = seg * 6.0F + offset;
            float z2 = z1 + 2.5F;
            float s1 = 1.0F / (1.0F + z1 * 0.18F);
            float s2 = 1.0F / (1.0F + z2 * 0.18F);
            paint.setStrokeWidth(dp(0.8F + 1.2F * s1));
            float y1 = h * s1;
            float y2 = h * s2;
            canvas.drawLine(curveOffset(w, s1, -1), y1, curveOffset(w, s2, -1), y2, paint);
            canvas.drawLine(curveOffset(w, s1, 1), y1, curveOffset(w, s2, 1), y2, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(glowShader);
        canvas.drawPath(hillPath, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(1.3F));
        paint.setShader(glowEdgeShader);
        canvas.drawPath(hillEdgePath, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(horizonShader);
        // Drawn after the road layers so it lies over their far end.
        canvas.drawRect(0, 0, w, h * 0.40F, paint);
        paint.setShader(null);
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setStyle(Paint.Style.FILL);
        if (obstacles == null) {
            // With no state only the car is drawn.
            drawCarFrame(canvas, w, h, w * 0.78F, h * 0.975F);
        } else {
            // lateral is read as the position across the road and distance as depth.
            for (Obstacle obstacle : (List<Obstacle>) obstacles.items) {
                ObstacleKind kind = obstacle.kind;
                float position = obstacle.lateral;
                float z = obstacle.distance;
                // An obstacle with a non-finite or negative distance, or a non-finite lateral, is
                // skipped rather than placed.
                if (!Float.isFinite(z)) {
                    continue;
                }
                if (z < 0.0F) {
                    continue;
                }
                if (!Float.isFinite(position)) {
                    continue;
                }
                // scale is 1 at distance 0 and 0.5 at distance 8. For w=1000, h=600, lateral 0.5
                // and distance 8: cx = 500 + 0.5*1000*0.30 = 650, cy = 600*0.36 = 216, and
                // obstacleW = min(195, 96) = 96, so the height limit sets the size.
                float scale = 1.0F / (1.0F + z / 8.0F);
                // Out-of-range lateral values are pinned to the outermost position.
                float laneX = Math.max(-1.0F, Math.min(1.0F, position));
                float cx = w * 0.5F + laneX * w * (0.16F + 0.28F * scale);
                float cy = h * (0.08F + 0.56F * scale);
                float obstacleW = Math.min(w * (0.14F + 0.11F * scale), h * 0.16F);
                float obstacleH = obstacleW * 1.12F;
                if (kind == ObstacleKind.CAR) {
                    // Shapes are drawn in a local box from 0 to obstacleW by 0 to obstacleH whose
                    // top-left is this translated origin; restore undoes it before the label.
                    canvas.save();
                    canvas.translate(cx - obstacleW * 0.5F, cy - obstacleH * 0.5F);
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(0x99000000);
                    rect.set(-obstacleW * 0.06F, obstacleH * 0.76F, obstacleW * 1.06F, obstacleH * 1.05F);
                    canvas.drawOval(rect, paint);
                    paint.setColor(0xFF071016);
                    rect.set(0, obstacleH * 0.52F, obstacleW * 0.16F, obstacleH);
                    canvas.drawRoundRect(rect, obstacleW * 0.04F, obstacleW * 0.04F, paint);
                    rect.set(obstacleW * 0.84F, obstacleH * 0.52F, obstacleW, obstacleH);
                    canvas.drawRoundRect(rect, obstacleW * 0.04F, obstacleW * 0.04F, paint);
                    paint.setColor(0xFF879CA9);
                    carPath.reset();
                    carPath.moveTo(obstacleW * 0.23F, obstacleH * 0.04F);
                    carPath.lineTo(obstacleW * 0.77F, obstacleH * 0.04F);
                    carPath.lineTo(obstacleW * 0.97F, obstacleH * 0.48F);
                    carPath.lineTo(obstacleW * 0.94F, obstacleH * 0.91F);
                    carPath.quadTo(obstacleW * 0.5F, obstacleH, obstacleW * 0.06F, obstacleH * 0.91F);
                    carPath.lineTo(obstacleW * 0.03F, obstacleH * 0.48F);
                    carPath.close();
                    canvas.drawPath(carPath, paint);
                    paint.setColor(0xFF182F3C);
                    carPath.reset();
                    carPath.moveTo(obstacleW * 0.27F, obstacleH * 0.12F);
                    carPath.lineTo(obstacleW * 0.73F, obstacleH * 0.12F);
                    carPath.lineTo(obstacleW * 0.85F, obstacleH * 0.45F);
                    carPath.lineTo(obstacleW * 0.15F, obstacleH * 0.45F);
                    carPath.close();
                    canvas.drawPath(carPath, paint);
                    paint.setColor(0xFF6D8490);
                    rect.set(obstacleW * 0.31F, obstacleH * 0.15F, obstacleW * 0.69F, obstacleH * 0.19F);
                    canvas.drawRoundRect(rect, obstacleW * 0.02F, obstacleW * 0.02F, paint);
                    paint.setStyle(Paint.Style.STROKE);
                    // The pixel floors keep these strokes visible on small, distant cars.
                    paint.setStrokeWidth(Math.max(2.0F, obstacleW * 0.055F));
                    paint.setStrokeCap(Paint.Cap.ROUND);
                    paint.setColor(0xFFED5A63);
                    canvas.drawLine(obstacleW * 0.13F, obstacleH * 0.60F, obstacleW * 0.87F, obstacleH * 0.60F, paint);
                    paint.setStrokeWidth(Math.max(1.0F, obstacleW * 0.025F));
                    paint.setColor(0xFFF4F7F8);
                    carPath.reset();
                    carPath.moveTo(obstacleW * 0.44F, obstacleH * 0.64F);
                    carPath.lineTo(obstacleW * 0.50F, obstacleH * 0.70F);
                    carPath.lineTo(obstacleW * 0.56F, obstacleH * 0.64F);
                    canvas.drawPath(carPath, paint);
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(0xFF34434B);
                    rect.set(obstacleW * 0.18F, obstacleH * 0.80F, obstacleW * 0.82F, obstacleH * 0.91F);
                    canvas.drawRoundRect(rect, obstacleW * 0.03F, obstacleW * 0.03F, paint);
                    canvas.restore();
                } else if (kind == ObstacleKind.CONE) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(0xFFE8B965);
                    carPath.reset();
                    carPath.moveTo(cx, cy - obstacleW * 0.55F);
                    carPath.lineTo(cx - obstacleW * 0.34F, cy + obstacleW * 0.45F);
                    carPath.lineTo(cx + obstacleW * 0.34F, cy + obstacleW * 0.45F);
                    carPath.close();
                    canvas.drawPath(carPath, paint);
                    paint.setColor(0xFFECEDF0);
                    canvas.drawRect(cx - obstacleW * 0.16F, cy - obstacleW * 0.03F, cx + obstacleW * 0.16F, cy + obstacleW * 0.12F, paint);
                } else {
                    // Every kind other than CAR and CONE is drawn as this figure.
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(0xFF94ADBD);
                    paint.setStrokeWidth(dp(3.0F));
                    canvas.drawLine(cx, cy - obstacleW * 0.25F, cx, cy + obstacleW * 0.45F, paint);
                    canvas.drawLine(cx - obstacleW * 0.25F, cy, cx + obstacleW * 0.25F, cy, paint);
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(cx, cy - obstacleW * 0.44F, obstacleW * 0.18F, paint);
                    rect.set(cx - obstacleW * 0.14F, cy - obstacleW * 0.04F, cx + obstacleW * 0.14F, cy + obstacleW * 0.32F);
                    canvas.drawRoundRect(rect, obstacleW * 0.10F, obstacleW * 0.10F, paint);
                    paint.setColor(0xFF071016);
                    canvas.drawCircle(cx, cy + obstacleW * 0.47F, obstacleW * 0.16F, paint);
                }
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(kind == ObstacleKind.CONE ? 0xFFE8B965 : 0xFFAEBED1);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTextSize(dp(10.0F));
                // The label is centered on cx at 0.75*obstacleW above cy, higher than the top of
                // any of the three shapes, which reach at most 0.62*obstacleW above cy.
                canvas.drawText(obstacle.label, cx, cy - obstacleW * 0.75F, paint);
            }
            // With obstacles present, the car gets a smaller cap and a slightly higher baseline
            // than in the car-only case. It is drawn last, so it covers any obstacle beneath it.
            float maxCarWidth = Math.min(w * 0.66F, h * 0.43F);
            drawCarFrame(canvas, w, h, maxCarWidth, h * 0.96F);
        }
        // Once any of these conditions fails, the redraw loop stops until the view is invalidated
        // again.
        if (visible && animating && getWindowVisibility() == View.VISIBLE) {
            postInvalidateDelayed(120);
        }
    }
}
