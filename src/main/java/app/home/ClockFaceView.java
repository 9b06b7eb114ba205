/*
 * Draws one clock card face. onDraw scales the face bitmap to cover the view and works out the
 * bounds. When the model has an analog dial, it places the dial inside those bounds. It then draws
 * the face name, an "n/10" counter and ten indicator dots along the bottom edge. The hands come
 * from parsing the model's time text. drawHand builds each hand as a filled four-point path in
 * handPath, then paints one half of it again in the face color. paint, bounds and handPath are
 * reused on every frame, so each drawing step first sets the style, color, alpha and alignment it
 * needs.
 */
package app.home;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

import io.fennevia.luxhome.HomeActivity;

/** Draws the selected clock face, its analog hands and the face indicator dots. */
public final class ClockFaceView extends View {
    /**
     * Supplies faceIndex, the time text view and whether a dial is shown; the view reads these on
     * every draw and keeps no copy of them.
     */
    public final ClockCardView model;
    /**
     * Shared by every drawing step; bitmap filtering smooths the scaled face, and anti-aliasing
     * smooths the hands, dots and text.
     */
    public final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    public final RectF bounds = new RectF();
    /**
     * When null, only the dial, label, counter and dots are drawn, and they are placed against the
     * whole view.
     */
    public Bitmap image;
    /**
     * Reset at the start of each shape, so its contents only mean something during a single
     * drawHand call.
     */
    public final Path handPath = new Path();
    public int imageRes;

    public ClockFaceView(ClockCardView model, HomeActivity context) {
        super(context);

        this.model = model;
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();
        // Scale from dp to pixels; the label size, margins and dot radii below are dp values
        // multiplied by it.
        float density = getResources().getDisplayMetrics().density;
        // Reset here because drawHand and the end of the previous frame leave the paint with other
        // settings.
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(Color.WHITE);
        // Without an image the bounds equal the view, so the dial position is taken from the whole
        // view.
        this.bounds.set(0f, 0f, width, height);
        // Cover scaling can place bounds outside the view, e.g. a 400x300 view and 800x400 bitmap
        // give scale 0.75, so 600x300 with left at -100.
        if (image != null) {
            // Taking the larger ratio makes the bitmap cover the whole view and crop the axis that
            // overflows, rather than fit inside with empty bars.
            float scale =
                Math.max((float) width / image.getWidth(), (float) height / image.getHeight());
            float scaledWidth = image.getWidth() * scale;
            float scaledHeight = image.getHeight() * scale;
            this.bounds.set(
                (width - scaledWidth) / 2f,
                (height - scaledHeight) / 2f,
                (width + scaledWidth) / 2f,
                (height + scaledHeight) / 2f);
            // A null source rectangle draws the whole bitmap into bounds.
            canvas.drawBitmap(image, null, this.bounds, this.paint);
        }

        if (model.hasAnalogDial()) {
            // Dial center relative to the face image, per face.
            float centerX = this.bounds.left
                + this.bounds.width() * (model.faceIndex == 9 ? 0.2361111f : (model.faceIndex != 3 ? 0.24583334f : 0.24722221f));
            // Both center fractions are applied to bounds rather than the view, so the dial
            // follows the cropped image.
            float centerY = this.bounds.top
                + this.bounds.height() * (model.faceIndex == 9 ? 0.475f : 0.46666667f);
            // The radius comes from the image height alone, so hand lengths grow with the face's
            // height, not its width.
            float radius = this.bounds.height() * (model.faceIndex == 9 ? 0.36f : 0.37f);
            // The text must be "H:MM"; other shapes leave 0:00, while a bad minute after a good
            // hour keeps the hour.
            String time = model.timeView.getText().toString();
            int hour = 0;
            int minute = 0;
            try {
                String[] parts = time.split(":");
                if (parts.length == 2) {
                    hour = Integer.parseInt(parts[0]);
                    minute = Integer.parseInt(parts[1]);
                }
            } catch (NumberFormatException ignored) {}

            // Hour angle moves 30 degrees per hour plus the minute fraction, e.g. 3:30 gives 3.5
            // times pi/6, 105 degrees; the minute hand moves 6 degrees per minute.
            drawHand(canvas, centerX, centerY, radius * 0.48f, AppUtils.dpToPx(getContext(), 2.4f),
                (hour % 12 + minute / 60f) * Math.PI / 6d);
            // Minute hand: 0.73 of the radius and thinner than the hour hand; for example, minute
            // 45 gives 45 × pi/30 = 1.5 pi, the nine o'clock position.
            drawHand(canvas, centerX, centerY, radius * 0.73f, AppUtils.dpToPx(getContext(), 1.5f), minute * Math.PI / 30d);
            // drawHand leaves the paint in the face color; the center cap is a larger face-colored
            // disk with a small fixed-color dot on top.
            this.paint.setStyle(Paint.Style.FILL);
            // faceIndex indexes FACE_COLORS and FACE_SHORT_NAMES, so it must stay within both arrays;
            // the indicator assumes ten faces, 0 to 9.
            this.paint.setColor(ClockCardView.FACE_COLORS[model.faceIndex]);
            canvas.drawCircle(centerX, centerY, AppUtils.dpToPx(getContext(), 2.8f), this.paint);
            this.paint.setColor(0xFFF0F6FA);
            canvas.drawCircle(centerX, centerY, AppUtils.dpToPx(getContext(), 1f), this.paint);
        }

        // Text for the bottom row: the name sits 10dp from the left and the counter 10dp from the
        // right, both on a baseline 6dp above the bottom edge.
        this.paint.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        this.paint.setTextSize(7f * density);
        this.paint.setTextAlign(Paint.Align.LEFT);
        this.paint.setColor(ClockCardView.FACE_COLORS[model.faceIndex]);
        // setAlpha must come after setColor, because setColor replaces the alpha with the color's
        // own; both labels are drawn at 190 of 255.
        this.paint.setAlpha(190);
        canvas.drawText(ClockCardView.FACE_SHORT_NAMES[model.faceIndex], 10f * density, height - 6f * density, this.paint);
        this.paint.setTextAlign(Paint.Align.RIGHT);
        // The counter is one-based, so faceIndex 4 prints 5/10.
        canvas.drawText((model.faceIndex + 1) + "/10", width - 10f * density,
            height - 6f * density, this.paint);

        // Restores full opacity for the dots after the translucent labels.
        this.paint.setAlpha(255);
        for (int i = 0; i < 10; i++) {
            // The current face's dot uses its face color at a 2dp radius; all other dots share one
            // fixed color at 1.1dp.
            this.paint.setColor(i == model.faceIndex ? ClockCardView.FACE_COLORS[model.faceIndex] : 0x805C6C7B);
            final float radius = i == model.faceIndex ? 2f * density : 1.1f * density;
            // Dots sit 6dp apart around the center, from -27dp for face 0 to +27dp for face 9.
            canvas.drawCircle(width / 2f + (i - 4.5f) * 6f * density, height - 8f * density, radius,
                this.paint);
        }
    }

    /**
     * The angle is clockwise from twelve o'clock; cos is negated because screen y grows downward.
     * The tip is at length, the tail at 0.14 of it behind center.
     */
    public void drawHand(Canvas canvas, float centerX, float centerY, float length, float width,
        double angle) {
        // sin and the negated cos give the hand's unit direction on screen; for example, angle
        // pi/2 gives (1, 0), pointing to three o'clock.
        final float sin = (float) Math.sin(angle);
        final float cos = -(float) Math.cos(angle);
        handPath.reset();
        // The tip lies length pixels along the direction.
        handPath.moveTo(centerX + sin * length, centerY + cos * length);
        // Side points lie width away from the center, perpendicular to the hand.
        handPath.lineTo(centerX + (-cos * width), centerY + (sin * width));
        // The tail lies behind the center, so the outline runs tip, one side, tail, other side,
        // which makes a kite.
        handPath.lineTo(centerX - sin * length * 0.14f, centerY - cos * length * 0.14f);
        handPath.lineTo(centerX - (-cos * width), centerY - (sin * width));
        handPath.close();
        // The whole kite is filled in a light color first.
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(0xFFDCEAF2);
        canvas.drawPath(handPath, this.paint);

        // Tint one half of the hand with the face color.
        handPath.reset();
        // The second path keeps only the tip, the first side point and the tail, a triangle on one
        // side of the hand's axis, drawn over the light fill.
        handPath.moveTo(centerX + sin * length, centerY + cos * length);
        handPath.lineTo(centerX + (-cos * width), centerY + (sin * width));
        handPath.lineTo(centerX - sin * length * 0.14f, centerY - cos * length * 0.14f);
        handPath.close();
        // Leaves the paint in the face color; onDraw sets the cap colors itself afterwards.
        this.paint.setColor(ClockCardView.FACE_COLORS[this.model.faceIndex]);
        canvas.drawPath(handPath, this.paint);
    }
}
