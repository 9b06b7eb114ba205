/*
 * Deferred action on a LayoutPanel owner, selected by the action code fixed at construction.
 */
package app.home;

/** Runnable that applies a LayoutPanel's layout or resets it to the default split. */
public final class LayoutPanelAction implements Runnable {
    public final int action;
    public final LayoutPanel owner;

    public LayoutPanelAction(LayoutPanel owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public void run() {
        // 0 applies with false, 1 resets to DEFAULT and only requests layout, and any other value
        // applies with true.
        switch (action) {
            case 0 -> owner.applyLayout(false);
            case 1 -> {
                owner.currentLayout = SplitLayout.DEFAULT;
                // requestLayout schedules a new measure and layout pass for the panel after the
                // field changes.
                owner.requestLayout();
            }
            default -> owner.applyLayout(true);
        }
    }
}
