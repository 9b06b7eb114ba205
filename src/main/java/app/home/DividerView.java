/*
 * Draws a vertical grip between two of the owner's three panels and resizes them when dragged or
 * moved with the D-pad. Each gesture first copies owner.panelWidths into startWidths, and moveBy
 * then measures every step against that copy, not against the widths of the previous step. The new
 * widths become owner.currentLayout and a layout pass follows; releasing or cancelling the drag
 * hands control back through owner.endDrag().
 */
package app.home;

import static app.home.AppUtils.dpToPx;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import io.fennevia.luxhome.HomeActivity;

/** Drag handle between layout panels; moves the boundary using raw screen-space deltas. */
public final class DividerView extends View {
    /**
     * side 0 moves the boundary between panels 0 and 1, and side 1 moves the boundary between
     * panels 1 and 2, so moveBy indexes side and side + 1.
     */
    public final int side;
    public final LayoutPanel owner;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public float dragStartX;
    /**
     * startWidths is null until the first touch down or D-pad press, and moveBy does nothing until
     * then.
     */
    public int[] startWidths;

    public DividerView(LayoutPanel owner, HomeActivity activity, int side) {
        super(activity);
        this.owner = owner;
        this.side = side;
        setContentDescription(side == 0 ? "Kéo vách bản đồ và cụm giữa" : "Kéo vách cụm giữa và ô phải");
        setFocusable(true);
        setClickable(true);
    }

    /** Moves the boundary by delta pixels, keeping both neighbouring panels above their scaled minimum width. */
    public void moveBy(int delta) {
        if (startWidths == null) return;
        // scale shrinks the minimum widths when the three panels together are narrower than 710
        // dp, and it is capped at 1 so wider layouts keep the full minimums.
        float scale = Math.min(1.0f, (float) (startWidths[0] + startWidths[1] + startWidths[2])
                / dpToPx(getContext(), 710.0f));
        // The left minimum is 230 dp for side 0 and 200 dp for side 1; the right minimum is 200 dp
        // for side 0 and 280 dp for side 1. Both are at least 1 px.
        int leftMin = Math.max(1, Math.round(dpToPx(getContext(), side == 0 ? 230.0f : 200.0f) * scale));
        int rightMin = Math.max(1, Math.round(dpToPx(getContext(), side != 0 ? 280.0f : 200.0f) * scale));
        // Assuming 1 dp is 1 px, side 0 with widths 460, 300 and 400 gives scale 1, so a requested
        // delta of 150 is limited to 300 - 200 = 100. If both limits cannot be met, the outer max
        // lets the left minimum win.
        int safeDelta = Math.max(leftMin - startWidths[side],
                Math.min(startWidths[side + 1] - rightMin, delta));
        // The copy keeps startWidths unchanged, so repeated move events all measure against the
        // widths at the start of the gesture.
        int[] nextWeights = startWidths.clone();
        nextWeights[side] += safeDelta;
        nextWeights[side + 1] -= safeDelta;
        owner.currentLayout = SplitLayout.fromWeights(
                nextWeights[0],
                nextWeights[1],
                nextWeights[2]);
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2.0f;
        float centerY = getHeight() * 0.48f;
        paint.setColor(0xe6233b51);
        paint.setStrokeWidth(dpToPx(getContext(), 24));
        paint.setStrokeCap(Paint.Cap.ROUND);
        canvas.drawLine(centerX, centerY - dpToPx(getContext(), 32),
                centerX, centerY + dpToPx(getContext(), 32), paint);
        paint.setColor(0xff85d8ff);
        paint.setStrokeWidth(dpToPx(getContext(), 3));
        canvas.drawLine(centerX, centerY - dpToPx(getContext(), 19),
                centerX, centerY + dpToPx(getContext(), 19), paint);
    }

    /** Moves the divider by 16 dp with the D-pad. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT && keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) {
            return super.onKeyDown(keyCode, event);
        }
        // Each key press copies the current widths again, so presses add up in 16 dp steps; unlike
        // touch, this path does not check owner.editing.
        startWidths = owner.panelWidths.clone();
        owner.screenState.setEmbedsPaused(true);
        moveBy(dpToPx(getContext(), keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? -16 : 16));
        post(new TargetAction(this, 12));
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Outside edit mode it returns false, so touches go on to other views and the divider does
        // not move.
        if (!owner.editing) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN -> {
                // Stops the parent from taking over the gesture as a scroll once the drag has
                // started.
                getParent().requestDisallowInterceptTouchEvent(true);
                // Raw screen X is used because the divider itself moves as the layout changes, and
                // view-local X would shift under the finger.
                dragStartX = event.getRawX();
                startWidths = owner.panelWidths.clone();
                owner.dragging = true;
                owner.screenState.setEmbedsPaused(true);
                return true;
            }
            case MotionEvent.ACTION_MOVE -> {
                // The total offset since touch down is passed each time, not the change since the
                // last event.
                moveBy(Math.round(event.getRawX() - dragStartX));
                return true;
            }
            case MotionEvent.ACTION_UP -> {
                // super.performClick() is called for accessibility click handling before the drag
                // is ended.
                super.performClick();
                owner.endDrag();
                return true;
            }
            case MotionEvent.ACTION_CANCEL -> {
                // On cancel the layout goes back to the widths from the start of the gesture,
                // undoing any partial drag.
                if (startWidths != null) owner.currentLayout = SplitLayout.fromWeights(
                        startWidths[0],
                        startWidths[1],
                        startWidths[2]);
                requestLayout();
                owner.endDrag();
                return true;
            }
            default -> {
                return true;
            }
        }
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }
}
