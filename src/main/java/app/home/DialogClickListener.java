/*
 * Routes a dialog button click to its home panel, choosing the action from the kind fixed at
 * construction: zero resets the selection, anything else dismisses.
 */
package app.home;

import android.view.View;

import java.util.LinkedHashSet;

public final class DialogClickListener implements View.OnClickListener {
    public final int kind;
    public final HomePanel panel;

    public DialogClickListener(HomePanel panel, int kind) {
        this.kind = kind;
        this.panel = panel;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0 -> {
                // Replaces the selection with what ControlType.fromKeys gives for null, then
                // refreshes the buttons to match.
                ((LinkedHashSet) panel.selected).clear();
                ((LinkedHashSet) panel.selected).addAll(ControlType.fromKeys(null));
                panel.refreshButtons();
            }
            // Every nonzero kind, negatives included, lands here and leaves the selection as it
            // is.
            default -> panel.dismiss();
        }
    }
}
