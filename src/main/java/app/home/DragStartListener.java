package app.home;

import android.content.ClipData;
import android.view.HapticFeedbackConstants;
import android.view.View;

public final class DragStartListener implements View.OnLongClickListener {
    public final Object dragGroup;
    public final int position;

    public DragStartListener(Object dragGroup, int position) {
        this.dragGroup = dragGroup;
        this.position = position;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        // The ValuePair local state carries the drag group and position. DropListener uses it to
        // accept only drags from the same group and to learn the source index.
        return view.startDragAndDrop(ClipData.newPlainText("Lux Home", "reorder"), new View.DragShadowBuilder(view), new ValuePair(this.dragGroup, this.position), 0);
    }
}
