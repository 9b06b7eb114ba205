/*
 * Gives one list item two accessibility actions, move earlier and move later, and reports a chosen
 * move as onMove(from, to) with the neighbouring index. position and count are fixed at
 * construction, so they describe the list as it was when the delegate was created.
 */
package app.home;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import io.fennevia.luxhome.R;

import java.util.function.BiConsumer;

/**
 * Thao tác trợ năng để đưa một mục lên trước hoặc ra sau.
 */
public final class ReorderAccessibilityDelegate extends View.AccessibilityDelegate {

    public final int position;

    public final int count;

    public final BiConsumer<Integer, Integer> onMove;

    public ReorderAccessibilityDelegate(int position, int count, BiConsumer<Integer, Integer> onMove) {
        this.position = position;
        this.count = count;
        this.onMove = onMove;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        // An action appears only when that move is possible. With count 3, position 0 offers only
        // the later move and position 2 only the earlier one, while count 1 offers neither.
        if (this.position > 0) {
            info.addAction(
                    new AccessibilityNodeInfo.AccessibilityAction(
                            R.id.reorder_previous, "Đưa lên trước"));
        }
        if (this.position < this.count - 1) {
            info.addAction(
                    new AccessibilityNodeInfo.AccessibilityAction(
                            R.id.reorder_next, "Đưa ra sau"));
        }
    }

    @Override
    public boolean performAccessibilityAction(View host, int action, Bundle arguments) {
        // Bounds are checked again here, so a request that is out of range or unknown falls
        // through to the default handling and returns its result.
        if (action == R.id.reorder_previous && position > 0) {
            this.onMove.accept(position, position - 1);
            return true;
        }
        if (action == R.id.reorder_next && position < this.count - 1) {
            this.onMove.accept(position, position + 1);
            return true;
        }
        return super.performAccessibilityAction(host, action, arguments);
    }
}
