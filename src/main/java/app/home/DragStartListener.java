package app.home;

import android.content.ClipData;
import android.view.View;

public final class DragStartListener implements View.OnLongClickListener {
    public final Object item;
    public final int position;

    public DragStartListener(Object obj, int i) {
        this.item = obj;
        this.position = i;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        // Haptic constant 0 is the long-press feedback.
        view.performHapticFeedback(0);
        // The ValuePair local state carries the item and position. DropListener uses it to accept
        // only drags from the same item and to learn the source index.
        return view.startDragAndDrop(ClipData.newPlainText("Lux Home", "reorder"), new View.DragShadowBuilder(view), new ValuePair(this.item, this.position), 0);
    }
}
