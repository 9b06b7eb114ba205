/*
 * Runnable posted to the main looper: action 0 releases every pane and exits, and any other value
 * calls EmbedConnection.runListeners.
 */
package io.fennevia.luxhome.embed;

public final class ShutdownTask implements Runnable {
    public final int action;
    public ShutdownTask(int action) { this.action = action; }
    @Override public final void run() {
        switch (action) {
            case 0 -> EmbedShell.Endpoint.shutdown();
            default -> EmbedConnection.runListeners();
        }
    }
}
