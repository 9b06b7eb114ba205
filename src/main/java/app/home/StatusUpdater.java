/*
 * Refreshes a diagnostic dialog's text every two seconds with the USB status, a verdict on the
 * latest HVAC frame and the learner's counters. It reschedules itself on the main handler until
 * the dialog is no longer showing.
 */
package app.home;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.widget.TextView;

import io.fennevia.luxhome.HomeActivity;

public final class StatusUpdater implements Runnable {
    public final AlertDialog dialog;
    public final TextView textView;
    public final HomeActivity activity;

    public StatusUpdater(HomeActivity activity, AlertDialog dialog, TextView textView) {
        this.activity = activity;
        this.dialog = dialog;
        this.textView = textView;
    }

    @Override
    public final void run() {
        // This check is the loop's only exit: once the dialog is dismissed, the runnable stops
        // reposting itself.
        if (!this.dialog.isShowing()) return;
        HvacFrame frame = activity.hvacLearner.freshCandidate();
        LearnerStats stats = activity.hvacLearner.stats;
        long now = SystemClock.elapsedRealtime();
        // Age is -1 when acceptedAt is negative or lies ahead of the clock; acceptedAt 5000 and
        // now 7500 show 2500 ms.
        long age = stats.acceptedAt >= 0 && now >= stats.acceptedAt ? now - stats.acceptedAt : -1L;
        // A null fresh frame means either nothing was ever accepted or the last accepted frame
        // expired. A frame whose four temperature and fan fields are all null arrived but was not
        // decoded.
        String verdict = frame == null
                ? (stats.accepted == 0 ? "Chưa nhận bản tin phù hợp" : "Dữ liệu đã cũ · đã ẩn khỏi dashboard")
                : (frame.driverTemp == null && frame.passengerTemp == null && frame.driverFan == null && frame.passengerFan == null
                        ? "Có bản tin · chưa giải mã được giá trị" : "Có dữ liệu đọc thử · cần đối chiếu với app gốc");
        HvacFrame lastFrame = stats.lastFrame;
        String text = activity.hvacUsb.statusText + "\n\n" + verdict
                + "\n\nĐang thu: " + activity.hvacLearner.listening
                + " · nhận " + stats.received + " · đúng khung " + stats.accepted
                + " · bỏ qua " + stats.rejected + "\nTuổi dữ liệu: "
                + (age < 0 ? "chưa có" : age + " ms") + "\n\n"
                + (lastFrame == null ? "" : lastFrame.raw)
                + "\n\nKhi dùng USB của Lux Home, app gốc cần nhả cổng. Muốn dùng app gốc: Ngắt USB rồi Mở app gốc. Dữ liệu quá 10 giây sẽ ẩn; nút gửi khoá sau 2 giây thiếu phản hồi USB.\n\nNhiệt độ/quạt, A/C, MAX A/C và hướng gió dùng USB riêng khi đã kết nối. Không tự gửi lại lệnh nếu chưa có phản hồi. Mã hướng gió 1/2/3 theo UI gốc: lên/thẳng/chân, cần đối chiếu cửa gió thực tế. Không đọc cửa/chìa/kính.";
        // The text is set only when it changes, which avoids a new layout on every tick.
        if (!text.contentEquals(textView.getText())) textView.setText(text);
        activity.mainHandler.postDelayed(this, 2000);
    }
}
