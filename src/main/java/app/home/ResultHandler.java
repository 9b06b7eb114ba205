package app.home;

import android.util.Log;
import android.view.View;

import io.fennevia.luxhome.embed.EmbedConnection;

/**
 * Applies one connection result. token ties it to the connect attempt that produced it.
 */
public final class ResultHandler implements Runnable {
        public final EmbedSlotView owner;
        public final long token;
        public final EmbedConnection.Result result;

        public ResultHandler(
                EmbedSlotView owner,
                long token,
                EmbedConnection.Result result) {
            this.owner = owner;
            this.token = token;
            this.result = result;
        }

        @Override
        public void run() {
            EmbedSlotView owner = this.owner;
            // Bỏ qua kết quả của lần kết nối cũ hoặc khi ô đã ngừng hoạt động
            if (token == owner.connectToken && owner.active) {
                // A non-negative displayId means success: backoff resets and the retry button
                // hides. displayId is stored even when negative.
                if ((owner.displayId = result.displayId()) >= 0) {
                    owner.backoff.reset();
                    owner.retryButton.setVisibility(View.GONE);
                    return;
                }
                Log.w("LuxHomeEmbed", owner.title + ": " + result.message());
                owner.retryButton.setContentDescription("Thử mở lại " + owner.title);
                owner.retryButton.setVisibility(View.VISIBLE);
                // A negative delay ends automatic retries, and the button stays visible for a
                // manual retry.
                int nextDelay = owner.backoff.nextDelay();
                if (nextDelay >= 0 && owner.active && EmbedConnection.connected()) {
                    owner.postDelayed(owner.connectRunnable, nextDelay);
                }
            }
        }
    }
