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
            // Bỏ qua kết quả của lần kết nối cũ hoặc khi ô đã ngừng hoạt động
            if (token == owner.generation && owner.attached) {
                // A non-negative displayId means success: the retry budget resets and the placeholder
                // hides. displayId is stored even when negative.
                if ((owner.displayId = result.displayId()) >= 0) {
                    owner.retryBudget.reset();
                    owner.placeholder.setVisibility(View.GONE);
                    return;
                }
                Log.w("LuxHomeEmbed", owner.componentLabel + ": " + result.message());
                owner.placeholder.setContentDescription("Thử mở lại " + owner.componentLabel);
                owner.placeholder.setVisibility(View.VISIBLE);
                // A negative delay ends automatic retries, and the button stays visible for a
                // manual retry.
                int nextDelay = owner.retryBudget.nextDelay();
                if (nextDelay >= 0 && owner.attached && EmbedConnection.connected()) {
                    owner.postDelayed(owner.retryRunnable, nextDelay);
                }
            }
        }
    }
