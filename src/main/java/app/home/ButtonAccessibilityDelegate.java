/*
 * Makes accessibility services treat the host view as a standard button.
 */
package app.home;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;

public final class ButtonAccessibilityDelegate extends View.AccessibilityDelegate {
    @Override
    public final void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfo node) {
        super.onInitializeAccessibilityNodeInfo(view, node);
        // Set after super so the default class name is replaced.
        node.setClassName(Button.class.getName());
    }
}
