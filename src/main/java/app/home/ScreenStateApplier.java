/*
 * Pauses or resumes the activity's three embed slots together, records the state on the activity,
 * then updates the camera cover.
 */
package app.home;

import android.content.SharedPreferences;

import app.usb.HomeCommandHandler;

import io.fennevia.luxhome.HomeActivity;

public final class ScreenStateApplier {
    public final HomeCommandHandler host;
    public final SharedPreferences prefs;

    public ScreenStateApplier(HomeCommandHandler host, SharedPreferences prefs) {
        this.host = host;
        this.prefs = prefs;
    }

    public final void setEmbedsPaused(boolean paused) {
        // The slots are read from the handler's target, which must be a HomeActivity; any slot
        // that is null is skipped below.
        EmbedSlotView[] embeds = new EmbedSlotView[]{((HomeActivity) this.host.target).mapEmbed, ((HomeActivity) this.host.target).rightEmbed, ((HomeActivity) this.host.target).alternateEmbed};
        ((HomeActivity) this.host.target).embedsPaused = paused;
        for (EmbedSlotView embed : embeds) {
            if (embed != null) {
                embed.paused = paused;
                // The pending size runnable is always removed first, so resuming queues exactly
                // one copy and pausing leaves none.
                embed.removeCallbacks(embed.sizeRunnable);
                if (!paused) embed.post(embed.sizeRunnable);
            }
        }
        ((HomeActivity) this.host.target).updateCameraCover();
    }

}
