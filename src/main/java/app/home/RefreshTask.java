/*
 * Runnable that refreshes an EmbedSlotView. Mode 0 calls updateEmbed directly, and any other mode
 * resets the host's retryBudget first, then calls updateEmbed.
 */
package app.home;

public final class RefreshTask implements Runnable {

    public final int mode;
    public final EmbedSlotView host;

    public RefreshTask(EmbedSlotView host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                host.updateEmbed();
                break;
            default:
                host.retryBudget.reset();
                host.updateEmbed();
                break;
        }
    }
}
