/*
 * When a tracked dialog is dismissed, removes it from the activity's open-dialog list. Unless the
 * activity is already destroyed, it also runs the callback, refreshes the main settings dialog
 * when that is a different dialog, lowers the open count and posts a delayed activity task.
 */
package app.home;

import android.app.AlertDialog;
import android.content.DialogInterface;

import io.fennevia.luxhome.HomeActivity;

public final class DismissCallbackListener implements DialogInterface.OnDismissListener {
  public final HomeActivity activity;
  public final Runnable onDone;
  public final AlertDialog dialog;

  public DismissCallbackListener(HomeActivity activity, AlertDialog dialog, Runnable onDone) {
    this.activity = activity;
    this.dialog = dialog;
    this.onDone = onDone;
  }

  @Override
  public final void onDismiss(DialogInterface dismissed) {
    activity.openDialogs.remove(this.dialog);
    if (!activity.destroyed) {
      this.onDone.run();
      MainSettingsDialog settingsView = activity.mainSettings;
      if (settingsView != null && settingsView != this.dialog) {
        settingsView.refresh();
      }

      // Clamped at zero so extra dismissals never push the count below 0.
      activity.openDialogCount = Math.max(0, activity.openDialogCount - 1);
      activity.mainHandler.postDelayed(new ActivityActionTask(activity, 9), 100L);
    }
  }
}
