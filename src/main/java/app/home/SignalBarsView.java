/*
 * Draws a four-bar cellular signal icon scaled to the view width. Bars up to level are lit only in
 * the READY state. Otherwise it adds a cross for a missing SIM or modem, or a dot for other
 * states.
 */
package app.home;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import io.fennevia.luxhome.HomeActivity;

public final class SignalBarsView extends View {
    public final Paint paint;
    public CellularState cellularState;
    public int level;

    /**
     * Starts as UNKNOWN with level -1, so no bar is lit and the dot shows; the view is hidden from
     * accessibility.
     */
    public SignalBarsView(HomeActivity context) {
        super(context);
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.cellularState = CellularState.UNKNOWN;
        this.level = -1;
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Sizes come from a 26-unit grid across the width; the height is never read.
        float unit = getWidth() / 26.0f;
        this.paint.setStyle(Paint.Style.FILL);
        // Each bar is 4 units wide with 2-unit gaps, and all bars end at y=21. Bar i rises from
        // 17-4i. At width 52, unit is 2, so bar 3 spans x 40 to 48 and y 10 to 42.
        for (int i = 0; i < 4; i++) {
            // In READY with level 2, bars 0 and 1 get the lit colour and bars 2 and 3 the dim one.
            this.paint.setColor((this.cellularState == CellularState.READY && i < this.level) ? -8005377 : -11377800);
            float left = ((i * 6) + 2) * unit;
            canvas.drawRoundRect(left, (17 - (i * 4)) * unit, ((i * 6) + 6) * unit, 21.0f * unit, unit, unit, this.paint);
        }
        if (this.cellularState != CellularState.READY) {
            this.paint.setColor(-5325103);
            this.paint.setStrokeWidth(1.5f * unit);
            // The cross spans units 16 to 23 across and 4 to 11 down; the return skips the dot.
            if (cellularState == CellularState.NO_SIM || cellularState == CellularState.NO_MODEM) {
                canvas.drawLine(16.0f * unit, 4.0f * unit, 23.0f * unit, 11.0f * unit, this.paint);
                canvas.drawLine(23.0f * unit, 4.0f * unit, 16.0f * unit, 11.0f * unit, this.paint);
                return;
            }
            this.paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(21.0f * unit, unit * 5.0f, 2.0f * unit, this.paint);
        }
    }
}
