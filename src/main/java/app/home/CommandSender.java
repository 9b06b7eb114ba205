/*
 * Sends one HVAC command over a serial port on behalf of HvacUsbManager, then schedules a
 * TimeoutCheck two seconds later carrying the same session and sequence. A command queued for a
 * session or stream that has since been replaced is dropped, and only awaitingAck is cleared. A
 * failed write clears awaitingAck and pendingCommand and reports the error in statusText without
 * retrying.
 */
package app.home;

import android.os.SystemClock;
import android.util.Log;

import app.usb.Ch340SerialPort;

public final class CommandSender implements Runnable {

    public final HvacUsbManager controller;
    public final int session;
    public final Ch340SerialPort stream;
    public final HvacControl command;
    public final long sequence;

    public CommandSender(HvacUsbManager controller, int session, Ch340SerialPort stream,
                          HvacControl command, long sequence) {
        this.controller = controller;
        this.session = session;
        this.stream = stream;
        this.command = command;
        this.sequence = sequence;
    }

    @Override
    public final void run() {
        // Both checks compare identity, so any reconnect between queueing and running makes the
        // command stale.
        if (session != controller.session
                || stream != controller.stream) {
            controller.awaitingAck = false;
            return;
        }
        try {
            // The send time is stamped before the write, so it is set even if the write throws.
            controller.sendTimeMs = SystemClock.elapsedRealtime();
            stream.write(command.toBytes());
            // The counter and the log line are updated under the manager's monitor.
            synchronized (controller) {
                controller.txCount++;
                controller.logLine("TX " + command.command + " before=" + controller.pendingValue);
            }
            controller.statusText = "Đã gửi "
                    + command.command + " · chờ phản hồi";
            Log.i("LuxHvac",
                    "TX ".concat(command.command));
            // The check carries the same session and sequence, so it can tell whether this command
            // is still the one pending.
            controller.mainHandler.postDelayed(
                    new TimeoutCheck(controller, session, sequence, command),
                    2000);
        } catch (Exception ex) {
            controller.awaitingAck = false;
            controller.pendingCommand = null;
            controller.statusText = "Gửi lỗi: "
                    + ex.getMessage() + " · không tự gửi lại";
            Log.e("LuxHvac", controller.statusText, ex);
        }
    }
}
