package app.home;

import android.content.ClipData;
import android.view.HapticFeedbackConstants;
import android.view.View;

public final class DragStartListener implements View.OnLongClickListener {
    public final Object item;
    public final int position;

    public DragStartListener(Object item, int position) {
        this.item = item;
        this.position = position;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        // The ValuePair local state carries the item and position. DropListener uses it to accept
        // only drags from the same item and to learn the source index.
        return view.startDragAndDrop(ClipData.newPlainText("Lux Home", "reorder"), new View.DragShadowBuilder(view), new ValuePair(this.item, this.position), 0);
    }
}
