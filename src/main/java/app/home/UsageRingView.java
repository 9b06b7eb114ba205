/*
 * Draws a small ring gauge of used space, with a title and percentage inside the ring and a status
 * label under it. setUsage turns available and total bytes into a used fraction and texts,
 * onSizeChanged works out the ring's position and size, and onDraw paints a grey track, a gradient
 * arc and the three texts. The gradient is centred on the ring and coloured by the low flag, so it
 * is rebuilt when the size changes and when that flag flips.
 */
package app.home;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.view.View;

import io.fennevia.luxhome.HomeActivity;

/**
 * A small ring gauge with a title, a percentage and a status label. The arc shows the used
 * share of the total, starting at 12 o'clock.
 */
public final class UsageRingView extends View {
    public final String title;
    public final int accentColor;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF bounds = new RectF();
    public float centerX;
    public float centerY;
    /**
     * -1 marks an unknown share; onDraw then draws only the grey track, with no arc.
     */
    public float fraction = -1f;
    public float labelSize;
    public SweepGradient gradient;
    /**
     * When set, the arc and the percentage text switch to amber colours.
     */
    public boolean low;
    public String usageText = "?";
    public String status = "Chưa rõ";

    public UsageRingView(HomeActivity activity, String title, int accentColor) {
        super(activity);
        this.title = title;
        this.accentColor = accentColor;
        paint.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
    }

    /**
     * Fits the status label to the view width less 4 dp. It stays at 9 dp when it fits and
     * otherwise scales by available over measured width, but never below 8 dp. Example: a label
     * measuring 100 px in 90 px of room gets 0.9 × 9 dp = 8.1 dp, and a much longer label stops at
     * 8 dp.
     */
    public final void updateTextSize() {
        float baseSize = AppUtils.dpToPx(getContext(), 9);
        paint.setTextSize(baseSize);
        float width = paint.measureText(status);
        float minimum = AppUtils.dpToPx(getContext(), 8);
        float maximum = AppUtils.dpToPx(getContext(), 9);
        float available = Math.max(1, getWidth() - AppUtils.dpToPx(getContext(), 4));
        labelSize = Math.max(minimum, maximum * Math.min(1f, available / Math.max(1f, width)));
    }

    public final void updateGradient() {
        int mid = low ? 0xffe8b965 : accentColor;
        int edge = low ? 0xfff2d99d : 0xffc5eaff;
        // Running the colours mid, edge, mid around the circle hides the seam where the sweep
        // wraps. The gradient needs the centre that onSizeChanged sets.
        gradient = new SweepGradient(centerX, centerY, new int[] {mid, edge, mid}, null);
        invalidate();
    }

    public final void setUsage(long availableBytes, long totalBytes, boolean low) {
        // Available bytes are clamped to the total, so more than the total reads as 0 used.
        // Negative available or a non-positive total gives -1. Example: 30 of 120 available leaves
        // 90 used, a fraction of 0.75 and a 270° arc.
        long usedBytes = availableBytes < 0 || totalBytes <= 0
                ? -1 : totalBytes - Math.min(availableBytes, totalBytes);
        float usedFraction = usedBytes < 0 ? -1f : (float) ((double) usedBytes / totalBytes);
        String label = DeviceStatus.formatUsage(availableBytes, totalBytes);
        // The gradient colours depend on low, so the gradient is rebuilt only when that flag
        // flips.
        boolean stateChanged = this.low != low;
        this.low = low;
        if (stateChanged) {
            updateGradient();
        }
        // Texts and label size are recomputed, and a redraw requested, only when the share or the
        // label changed; the accessibility description is still reset on every call.
        if (usedFraction != fraction || !label.equals(status)) {
            fraction = usedFraction;
            status = label;
            usageText = DeviceStatus.formatUsagePercent(availableBytes, totalBytes);
            updateTextSize();
            invalidate();
        }
        setContentDescription(title + ": đã dùng "
                + DeviceStatus.formatUsagePercent(availableBytes, totalBytes) + ", " + status);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(AppUtils.dpToPx(getContext(), 2.5f));
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(0xff34465c);
        paint.setShader(null);
        canvas.drawOval(bounds, paint);
        // The arc starts at -90°, which is 12 o'clock, and runs clockwise through fraction × 360°.
        if (fraction >= 0) {
            paint.setShader(gradient);
            canvas.drawArc(bounds, -90, fraction * 360, false, paint);
            paint.setShader(null);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(0xffaebed1);
        paint.setTextSize(AppUtils.dpToPx(getContext(), 7));
        canvas.drawText(title, centerX, centerY - AppUtils.dpToPx(getContext(), 3), paint);
        paint.setTextSize(AppUtils.dpToPx(getContext(), 10));
        paint.setColor(low ? 0xffe8b965 : 0xfff2f6ff);
        canvas.drawText(usageText, centerX, centerY + AppUtils.dpToPx(getContext(), 8), paint);
        paint.setTextSize(labelSize);
        // The status label sits on a baseline 2 dp above the bottom edge.
        canvas.drawText(status, centerX, getHeight() - AppUtils.dpToPx(getContext(), 2), paint);
    }

    @Override
    public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // The diameter is at most 32 dp and shrinks to fit the width less 8 dp and the height less
        // 18 dp, which leaves room for the label below; it is never under 1 px.
        float diameter = Math.max(1, Math.min(AppUtils.dpToPx(getContext(), 32),
                Math.min(width - AppUtils.dpToPx(getContext(), 8),
                        height - AppUtils.dpToPx(getContext(), 18))));
        centerX = width / 2f;
        // The ring's top sits 2 dp below the view's top edge.
        centerY = AppUtils.dpToPx(getContext(), 2) + diameter / 2f;
        bounds.set(centerX - diameter / 2f, centerY - diameter / 2f,
                centerX + diameter / 2f, centerY + diameter / 2f);
        updateTextSize();
        updateGradient();
    }
}
