/*
 * Stops the embed connection on a dialog button click, whichever button was pressed.
 */
package app.home;

import android.content.DialogInterface;

import io.fennevia.luxhome.embed.EmbedConnection;

public final class EmbedStopListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        EmbedConnection.stop();
    }
}
