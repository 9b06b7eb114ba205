/*
 * Draws a schematic of the split chosen in a PipSettingsPanel. It shows three rounded columns
 * titled for the map, the middle cluster and the camera/app pane, plus a fixed strip along the
 * bottom. Column widths come from the panel's current SplitLayout through allocate. After changing
 * layout, the panel only has to invalidate this view for the drawing to follow.
 */
package app.home;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import io.fennevia.luxhome.HomeActivity;

public final class PipLayoutPreview extends View {
    public final PipSettingsPanel panel;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PipLayoutPreview(PipSettingsPanel panel, HomeActivity activity) {
        super(activity);
        this.panel = panel;
        setContentDescription("Xem trước bố cục PiP");
    }

    @Override public void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        float spacing = AppUtils.dpToPx(getContext(), 8);
        // allocate receives the width left after two 8 dp gaps, never less than 3 px, plus 230,
        // 200 and 280 dp values. Only widths[0] to widths[2] are drawn, so at least three entries
        // are needed.
        int[] widths = panel.layout.allocate(Math.max(3, (int) (width - spacing * 2)),
            AppUtils.dpToPx(getContext(), 230), AppUtils.dpToPx(getContext(), 200),
            AppUtils.dpToPx(getContext(), 280));

        String[] titles = {"Bản đồ", "Lịch · Xe · Nhạc", "Camera / Ứng dụng"};
        int[] colors = {0xFF223E51, 0xFF1B2B40, 0xFF254052};

        float x = 0;
        // The columns stop 40 dp above the bottom. That leaves an 8 dp gap above the 32 dp strip
        // drawn after the loop.
        int safeBottom = getHeight() - AppUtils.dpToPx(getContext(), 40);
        for (int i = 0; i < 3; i++) {
            paint.setColor(colors[i]);
            canvas.drawRoundRect(x, 0, x + widths[i], safeBottom,
                AppUtils.dpToPx(getContext(), 16), AppUtils.dpToPx(getContext(), 16), paint);
            paint.setColor(0xFFF2F6FF);
            paint.setTextSize(AppUtils.dpToPx(getContext(), 14));
            paint.setTextAlign(Paint.Align.CENTER);
            // Each title is centered across its column, with its baseline at half the column
            // height.
            canvas.drawText(titles[i], x + widths[i] / 2f, safeBottom / 2f, paint);
            // Each column starts after the previous width plus one gap. With widths 300, 200 and
            // 250 and a 16 px gap, the columns start at x 0, 316 and 532.
            x += widths[i] + spacing;
        }

        paint.setColor(0xFF22354B);
        canvas.drawRoundRect(0, getHeight() - AppUtils.dpToPx(getContext(), 32), width, getHeight(),
            AppUtils.dpToPx(getContext(), 10), AppUtils.dpToPx(getContext(), 10), paint);
        paint.setColor(0xFFAEBED1);
        paint.setTextSize(AppUtils.dpToPx(getContext(), 12));
        canvas.drawText("ĐIỀU HOÀ CỐ ĐỊNH", width / 2f, getHeight() - AppUtils.dpToPx(getContext(), 10), paint);
    }
}
