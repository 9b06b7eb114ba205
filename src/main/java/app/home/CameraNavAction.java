/*
 * Runnable that acts on a CameraNavOverlay by kind: it redraws the overlay or runs the overlay's
 * stored back or home action.
 */
package app.home;

/** Runs one of the actions of a {@link CameraNavOverlay}, chosen by {@code kind}. */
public final class CameraNavAction implements Runnable {
    public final int kind;
    public final CameraNavOverlay target;

    /**
     * SHOW_OVERLAY is private and BACK is package-visible; the home action has no named constant
     * and runs for any other kind.
     */
    private static final int SHOW_OVERLAY = 0;
    static final int BACK = 1;

    public CameraNavAction(CameraNavOverlay target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        // Kinds 0 and 1 are named; every other kind falls through to the Home action, so no kind
        // is ignored.
        switch (kind) {
            case SHOW_OVERLAY:
                this.target.updateOverlay();
                break;
            case BACK:
                this.target.backAction.run();
                break;
            default:
                this.target.homeAction.run();
                break;
        }
    }
}
