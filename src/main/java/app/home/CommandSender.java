package app.home;

import android.os.SystemClock;
import android.util.Log;

import app.usb.ByteSink;

/**
 * Writes one command, then schedules a 2000 ms check for its acknowledgement.
 */
public final class CommandSender implements Runnable {

    public final HvacUsbManager session;
    public final int token;
    public final ByteSink writer;
    public final HvacControl command;
    public final long sentAt;

    public CommandSender(HvacUsbManager session, int token, ByteSink writer,
                          HvacControl command, long sentAt) {
        this.session = session;
        this.token = token;
        this.writer = writer;
        this.command = command;
        this.sentAt = sentAt;
    }

    @Override
    public final void run() {
        HvacUsbManager controller = session;
        int capturedToken = token;
        ByteSink capturedWriter = writer;
        HvacControl capturedCommand = command;
        long generation = sentAt;
        // If the session or stream changed since this was queued, the command is dropped and the
        // ack wait is cleared.
        if (capturedToken != controller.session
                || capturedWriter != controller.stream) {
            controller.awaitingAck = false;
            return;
        }
        try {
            // This is set before the write, so it is also updated when the write fails.
            controller.ackDeadline = SystemClock.elapsedRealtime();
            capturedWriter.write(capturedCommand.toBytes());
            synchronized (controller) {
                controller.lastEventMs++;
                controller.logLine("TX " + capturedCommand.command + " before=" + controller.pendingValue);
            }
            controller.statusText = "Đã gửi "
                    + capturedCommand.command + " · chờ phản hồi";
            Log.i("LuxHvac",
                    "TX ".concat(capturedCommand.command));
            // The check carries the same token and sentAt, so it can tell whether this command is
            // still the one pending.
            controller.mainHandler.postDelayed(
                    new TimeoutCheck(controller, capturedToken, generation, capturedCommand),
                    2000);
        } catch (Exception ex) {
            // On failure, the pending command is cleared and is never resent.
            controller.awaitingAck = false;
            controller.pendingCommand = null;
            controller.statusText = "Gửi lỗi: "
                    + ex.getMessage() + " · không tự gửi lại";
            Log.e("LuxHvac", controller.statusText, ex);
        }
    }
}
