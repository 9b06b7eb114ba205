/*
 * Draws a read-only switch centred in the view: a 56 by 32 dp rounded track with a 13 dp knob,
 * coloured and placed by the three-state checked field. True puts the knob at the right end, false
 * at the left end, and null centres it with a question mark. Accessibility reports a checkable
 * switch only when the state is known.
 */
package app.home;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

public final class SwitchView extends View {

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF bounds = new RectF();
    // null means the state is unknown and a question mark is drawn
    public Boolean checked;

    public SwitchView(Context context) {
        super(context);
        // Constructed disabled, so the view shows a state but does not act as a control.
        setEnabled(false);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float trackWidth = AppUtils.dpToPx(getContext(), 56.0F);
        float trackHeight = AppUtils.dpToPx(getContext(), 32.0F);
        // The track is centred: left and top are half of the spare width and height.
        float left = (getWidth() - trackWidth) / 2.0F;
        float top = (getHeight() - trackHeight) / 2.0F;
        bounds.set(left, top, left + trackWidth, top + trackHeight);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(checked == null ? -13352364 : checked ? -12079741 : -10983559);
        float radius = trackHeight / 2.0F;
        canvas.drawRoundRect(bounds, radius, radius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(AppUtils.dpToPx(getContext(), 1.0F));
        paint.setColor(1436136137);
        canvas.drawRoundRect(bounds, radius, radius, paint);
        paint.setStyle(Paint.Style.FILL);
        // The knob centre sits one track radius (16 dp) in from the chosen end, so its 13 dp
        // radius leaves an even margin inside the track.
        float cx = left + (checked == null ? trackWidth / 2.0F : checked ? trackWidth - radius : radius);
        float cy = top + radius;
        paint.setColor(checked == null ? -5325103 : -1182470);
        canvas.drawCircle(cx, cy, AppUtils.dpToPx(getContext(), 13.0F), paint);
        if (checked == null) {
            paint.setColor(-14470843);
            paint.setTextSize(AppUtils.dpToPx(getContext(), 16.0F));
            paint.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            paint.setTextAlign(Paint.Align.CENTER);
            float ascent = paint.ascent();
            // Offsetting by half of descent plus ascent centres the glyph vertically on cy instead
            // of putting its baseline there.
            canvas.drawText("?", cx, cy - (paint.descent() + ascent) / 2.0F, paint);
        }
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        // With an unknown state no switch role or checked value is announced, and the default node
        // info is kept.
        if (checked != null) {
            info.setClassName("android.widget.Switch");
            info.setCheckable(true);
            info.setChecked(checked);
        }
    }
}
