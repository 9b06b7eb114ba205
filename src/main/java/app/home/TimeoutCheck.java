/*
 * Delayed check that drops an HVAC command still waiting for acknowledgement, without sending it
 * again, and records a status text and a timeout log line.
 */
package app.home;

import android.util.Log;

public final class TimeoutCheck implements Runnable {
    public final HvacUsbManager controller;
    public final int session;
    public final long sequence;
    public final HvacControl command;

    public TimeoutCheck(HvacUsbManager controller, int session, long sequence, HvacControl command) {
        this.controller = controller;
        this.session = session;
        this.sequence = sequence;
        this.command = command;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Locking the controller makes the match test and the clearing one step for other code
        // that also locks it.
        synchronized (controller) {
            // Any newer session, newer sequence or different pending command marks this check as
            // stale, and it then does nothing.
            if (session == controller.session && sequence == controller.sequence && controller.awaitingAck && controller.pendingCommand == command) {
                controller.awaitingAck = false;
                controller.pendingCommand = null;
                controller.statusText = "Chưa thấy giá trị thay đổi · không tự gửi lại";
                controller.logLine("TIMEOUT ".concat(command.command));
                Log.w("LuxHvac", controller.statusText);
            }
        }
    }
}
