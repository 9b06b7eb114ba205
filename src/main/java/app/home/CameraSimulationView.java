/*
 * Custom view that paints a camera guide overlay. When angle is "360°" it draws the ground bitmap,
 * a dark wash, dashed side lines, three rings of arc dashes above and below, and the region
 * bitmapBounds of carTopBitmap centred in the view. Any other angle gives three nested arcs.
 * Callers set visible, angle, both bitmaps and bitmapBounds before a redraw; formatMeters is a
 * separate text helper.
 */
package app.home;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import io.fennevia.luxhome.HomeActivity;

import java.util.Locale;

/**
 * Draws either the "360°" top-view scene or three plain coloured arcs; nothing is drawn until visible
 * is true.
 */
public final class CameraSimulationView extends View {
  /**
   * Shared by both modes; index 0 is the outermost ring or arc in each.
   */
  public static final int[] colors = { 0xff63cf98, 0xffedc568, 0xfff16b74 };
  public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  /**
   * Built once in the constructor from dp values, so the dash lengths follow the density at
   * creation.
   */
  public final DashPathEffect dashEffect;
  public final RectF arcRect = new RectF();
  public final Rect bitmapBounds = new Rect();
  public boolean visible;
  /**
   * Both bitmaps are drawn as given; this class never creates or recycles them.
   */
  public Bitmap groundBitmap;
  public Bitmap carTopBitmap;
  public String angle = "Sau";
  public CameraSimulationView(HomeActivity activity) {
    super(activity);
    setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    paint.setFilterBitmap(true);
    dashEffect = new DashPathEffect(new float[] { dp(9f), dp(6f) }, 0f);
  }
  public static String formatMeters(Float meters) {
    // Null, NaN, infinite and negative values all show a dash.
    if (meters == null || !Float.isFinite(meters) || meters < 0f) return "—";
    // The Vietnamese locale uses a decimal comma, so 2.5f formats as "2,5 m".
    return String.format(Locale.forLanguageTag("vi"), "%.1f m", meters);
  }
  /**
   * Converts dp to pixels with the current display density.
   */
  public float dp(float value) { return value * getResources().getDisplayMetrics().density; }
  @Override public void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (!visible) return;
    float width = getWidth(), height = getHeight();
    if ("360°".equals(angle)) {
      // The top-view scene needs both bitmaps; if either is missing, nothing is drawn.
      if (carTopBitmap == null || groundBitmap == null) return;
      paint.setStyle(Paint.Style.FILL); paint.setColor(Color.WHITE);
      arcRect.set(0f, 0f, width, height); canvas.drawBitmap(groundBitmap, null, arcRect, paint);
      // A translucent dark fill over the ground is drawn before any overlay lines.
      paint.setColor(0x2206121b); canvas.drawRect(0f, 0f, width, height, paint);
      // Example at density 1 with a 300x400 view: top 30, bottom 342, 312 * .78 = 243.4, capped at
      // 300 * .7 = 210.
      float top = dp(30f), bottom = height - dp(58f), carHeight = Math.min(Math.max(dp(60f), bottom - top) * .78f, width * .7f);
      // This keeps the aspect ratio of bitmapBounds, which must have a nonzero height.
      float carWidth = carHeight * bitmapBounds.width() / bitmapBounds.height(), centerY = (top + bottom) * .5f, centerX = width * .5f;
      paint.setStyle(Paint.Style.STROKE); paint.setStrokeWidth(dp(1.5f)); paint.setColor(0xccebc45e); paint.setPathEffect(dashEffect);
      // Two dashed lines at plus and minus 0.64 car widths from the centre, inset 12 dp at top and
      // bottom; side takes only -1 and 1.
      for (int side = -1; side <= 1; side += 2) { float x = centerX + side * carWidth * .64f; canvas.drawLine(x, top + dp(12f), x, bottom - dp(12f), paint); }
      paint.setPathEffect(null); paint.setStrokeWidth(dp(3f)); paint.setStrokeCap(Paint.Cap.BUTT);
      // Each ring grows by 0.2 car widths in half-width and 0.05 car heights in half-height. Upper
      // arcs centre 0.34 car heights above the middle and lower arcs the same distance below it.
      for (int ring = 0; ring < 3; ring++) {
        // Colours run in reverse, so the innermost ring uses colors[2] and the outermost uses
        // colors[0].
        float arcWidth = (0.66f + ring * 0.2f) * carWidth, arcHeight = (0.20f + ring * 0.05f) * carHeight; paint.setColor(colors[2 - ring]);
        float upperCenter = centerY - carHeight * .34f; arcRect.set(centerX - arcWidth, upperCenter - arcHeight, centerX + arcWidth, upperCenter + arcHeight);
        // Eight 12° dashes every 16.25°, from 205° to 330.75°. The lower set mirrors this from
        // 25°.
        for (int i = 0; i < 8; i++) canvas.drawArc(arcRect, 205f + i * 16.25f, 12f, false, paint);
        float lowerCenter = centerY + carHeight * .34f; arcRect.set(centerX - arcWidth, lowerCenter - arcHeight, centerX + arcWidth, lowerCenter + arcHeight);
        for (int i = 0; i < 8; i++) canvas.drawArc(arcRect, 25f + i * 16.25f, 12f, false, paint);
      }
      paint.setStyle(Paint.Style.FILL); paint.setColor(Color.WHITE);
      arcRect.set(centerX - carWidth * .5f, centerY - carHeight * .5f, centerX + carWidth * .5f, centerY + carHeight * .5f);
      // Drawn last, so the car image sits above every line and arc drawn before it.
      canvas.drawBitmap(carTopBitmap, bitmapBounds, arcRect, paint);
      return;
    }
    paint.setStyle(Paint.Style.STROKE); paint.setStrokeWidth(dp(2f)); paint.setStrokeCap(Paint.Cap.ROUND);
    // Three nested arcs, each sweeping 130° from 205° and stepping inward by 8% of the width per
    // ring.
    for (int i = 0; i < 3; i++) {
      paint.setColor(colors[i]);
      // For i = 0 the oval spans 7% to 93% of the width and 32% to 102% of the height, so its
      // lower edge lies past the view.
      arcRect.set(width * (0.07f + i * 0.08f), height * (0.32f + i * 0.15f), width * (0.93f - i * 0.08f), height * (1.02f + i * 0.04f));
      canvas.drawArc(arcRect, 205f, 130f, false, paint);
    }
  }
}
