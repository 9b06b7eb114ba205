package app.home;

import android.view.DragEvent;
import android.view.View;

import java.util.function.BiConsumer;

/**
 * Drop target for a reorder started by DragStartListener. It reacts only to drags carrying the
 * same item, and returns false otherwise to decline them.
 */
public final class DropListener implements View.OnDragListener {
    public final Object item;
    public final int position;
    public final BiConsumer onMove;

    public DropListener(Object obj, int i, BiConsumer biConsumer) {
        this.item = obj;
        this.position = i;
        this.onMove = biConsumer;
    }

    @Override
    public final boolean onDrag(View view, DragEvent dragEvent) {
        Object localState = dragEvent.getLocalState();
        if ((localState instanceof ValuePair) && ((ValuePair) localState).value == this.item) {
            switch (dragEvent.getAction()) {
                // 3 is ACTION_DROP. Alpha is restored, and onMove(from, to) is called only when
                // the indices differ.
                case 3:
                    view.setAlpha(1.0f);
                    int i = ((ValuePair) localState).index;
                    int i2 = this.position;
                    if (i != i2) {
                        this.onMove.accept(Integer.valueOf(i), Integer.valueOf(i2));
                        return true;
                    }
                    return true;
                // 4 and 6 are drag ended and exited, which restore alpha. 5 is entered and dims
                // the target to 0.55.
                case 4:
                case 6:
                    view.setAlpha(1.0f);
                    return true;
                case 5:
                    view.setAlpha(0.55f);
                    return true;
                default:
                    return true;
            }
        }
        return false;
    }
}
