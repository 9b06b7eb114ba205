/*
 * Runs when the alert dialog appears, attaching a HomeActionClickListener to its neutral button
 * and then running the given StatusUpdater.
 */
package app.home;

import android.app.AlertDialog;
import android.content.DialogInterface;

import io.fennevia.luxhome.HomeActivity;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final HomeActivity activity;
    public final AlertDialog dialog;
    public final StatusUpdater onShownAction;

    public DialogShowListener(HomeActivity activity, AlertDialog dialog, StatusUpdater onShownAction) {
        this.activity = activity;
        this.dialog = dialog;
        this.onShownAction = onShownAction;
    }

    @Override // android.content.DialogInterface.OnShowListener
    public final void onShow(DialogInterface shown) {
        // Buttons exist only once the dialog is shown. Setting the listener directly on the button
        // also replaces the dialog's default handling, which would dismiss the dialog.
        this.dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new HomeActionClickListener(this.activity, 5));
        this.onShownAction.run();
    }
}
