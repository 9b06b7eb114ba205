/*
 * Converts each touch on a slot view into the embedded content's coordinate scale and hands it to
 * the embed connection, consuming the touch only while content is rendered and the connection is
 * up.
 */
package app.home;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

import io.fennevia.luxhome.embed.EmbedConnection;
import io.fennevia.luxhome.embed.EmbedSlot;

/** Forwards touches on an embed slot view to the embedded content, scaled to its render size. */
public final class EmbedTouchListener implements View.OnTouchListener {
    public final EmbedSlotView owner;
    public final EmbedSlot slot;

    public EmbedTouchListener(EmbedSlotView owner, EmbedSlot slot) {
        this.owner = owner;
        this.slot = slot;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        View view = owner.surfaceView;
        Matrix matrix = owner.transform;
        // Content counts as rendered only with a non-negative display id and a known render size;
        // otherwise false is returned and the view handles the touch normally.
        boolean renderedContent = owner.displayId >= 0 && owner.renderSize != null;
        if (renderedContent && EmbedConnection.connected()) {
            // Stops ancestors such as a scroll container from intercepting the rest of this
            // gesture.
            v.getParent().requestDisallowInterceptTouchEvent(true);
            // A copy is transformed so the framework's event keeps its coordinates; the finally
            // block recycles the copy even if forwarding throws.
            final MotionEvent touch = MotionEvent.obtain(event);
            // setScale resets the owner's shared matrix on every event, so no earlier scale
            // accumulates.
            matrix.setScale(owner.renderSize.touchScaleX(view.getWidth()),
                owner.renderSize.touchScaleY(view.getHeight()));
            touch.transform(matrix);
            try {
                EmbedConnection.touch(slot, owner.surfaceToken, touch);
            } finally {
                touch.recycle();
            }
            return true;
        }

        return false;
    }
}
