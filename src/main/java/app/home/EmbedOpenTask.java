/*
 * Opens an embedded surface for an EmbedSlotView off the UI thread and posts the outcome back to
 * the view. The generation captured at creation is compared with host.generation before opening
 * and is passed with every posted result. That lets the receiving handler tell whether the result
 * still belongs to the latest request.
 */
package app.home;

import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import io.fennevia.luxhome.embed.EmbedConnection;

public final class EmbedOpenTask implements Runnable {

    public final EmbedSlotView host;
    public final long generation;
    public final IBinder token;
    public final int width;
    public final int height;
    public final int density;
    public final String component;

    public EmbedOpenTask(EmbedSlotView host, long generation, Binder token, int width, int height, int density, String component) {
        this.host = host;
        this.generation = generation;
        this.token = token;
        this.width = width;
        this.height = height;
        this.density = density;
        this.component = component;
    }

    @Override
    public final void run() {
        // Skip if a newer open was requested or the view is no longer attached
        if ((generation != host.generation) || (!host.attached)) return;
        try {
            // The call runs on whatever thread executes this task. Only the follow-up is posted to
            // the view's thread, as a ResultHandler tagged with this task's generation.
            EmbedConnection.Result result = EmbedConnection.open(host.slot, token, host.surfaceView.getHolder().getSurface(), width, height, density, component, EmbedSlotView.ownerToken);
            host.post(new ResultHandler(host, generation, result));
        } catch (Exception e) {
            Log.w("LuxHomeEmbed", "Open " + host.componentLabel, e);
            // Any exception is logged, and an UpdateTask in mode 1 is posted with the same
            // generation, so failures also reach the view through the post queue.
            host.post(new UpdateTask(host, generation, 1));
        }
    }
}
