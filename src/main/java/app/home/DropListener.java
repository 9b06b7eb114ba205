/*
 * Acts as a drop target for long-press reordering. It reacts only to drags whose local state is a
 * ValuePair from the same drag group, dims itself while hovered, and on drop reports the source
 * and target indices to onMove.
 */
package app.home;

import android.view.DragEvent;
import android.view.View;

import java.util.function.BiConsumer;

public final class DropListener implements View.OnDragListener {
    public final Object dragGroup;
    public final int position;
    public final BiConsumer onMove;

    public DropListener(Object dragGroup, int position, BiConsumer onMove) {
        this.dragGroup = dragGroup;
        this.position = position;
        this.onMove = onMove;
    }

    @Override
    public final boolean onDrag(View view, DragEvent dragEvent) {
        Object localState = dragEvent.getLocalState();
        // Groups are compared by identity, not equals. Returning false for other drags, including
        // at drag start, tells the framework this view wants no further events for that drag.
        if ((localState instanceof ValuePair) && ((ValuePair) localState).value == this.dragGroup) {
            switch (dragEvent.getAction()) {
                // Alpha is restored, and onMove(from, to) is called only when the indices differ.
                case DragEvent.ACTION_DROP:
                    view.setAlpha(1.0f);
                    int from = ((ValuePair) localState).index;
                    int to = this.position;
                    if (from != to) {
                        this.onMove.accept(Integer.valueOf(from), Integer.valueOf(to));
                        return true;
                    }
                    return true;
                // Drag ended and exited restore alpha. Entered dims the target to 0.55.
                case DragEvent.ACTION_DRAG_ENDED:
                case DragEvent.ACTION_DRAG_EXITED:
                    view.setAlpha(1.0f);
                    return true;
                case DragEvent.ACTION_DRAG_ENTERED:
                    view.setAlpha(0.55f);
                    return true;
                // Returning true here, including for the drag-start event, keeps this view
                // receiving the later events of the drag.
                default:
                    return true;
            }
        }
        return false;
    }
}
