package app.home;

import android.util.Log;

/**
 * Scheduled after a command is sent. It clears the wait only if no newer send or ack has touched
 * the controller since.
 */
public final class TimeoutCheck implements Runnable {
    public final HvacUsbManager controller;
    public final int session;
    public final long sequence;
    public final HvacControl command;

    public TimeoutCheck(HvacUsbManager hvacController, int i, long j, HvacControl hvacControl) {
        this.controller = hvacController;
        this.session = i;
        this.sequence = j;
        this.command = hvacControl;
    }

    @Override // java.lang.Runnable
    public final void run() {
        HvacUsbManager hvacController = this.controller;
        int i = this.session;
        long j = this.sequence;
        HvacControl hvacControl = this.command;
        synchronized (hvacController) {
            // All four conditions must hold: session and sequence identify this send, and the
            // identity check keeps a later command from being cleared. Only state is cleared and
            // logged; nothing is resent.
            if (i == hvacController.session && j == hvacController.sequence && hvacController.awaitingAck && hvacController.pendingCommand == hvacControl) {
                hvacController.awaitingAck = false;
                hvacController.pendingCommand = null;
                hvacController.statusText = "Chưa thấy giá trị thay đổi · không tự gửi lại";
                hvacController.logLine("TIMEOUT ".concat(hvacControl.command));
                Log.w("LuxHvac", hvacController.statusText);
            }
        }
    }
}
