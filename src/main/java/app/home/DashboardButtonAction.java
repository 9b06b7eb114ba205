/*
 * Maps a numeric type to one dashboard action. Some types call HomeActivity methods through
 * handler.target, and the others send a command string through handler.handleCommand.
 * DashboardButtonClickListener calls run on each click, so the type fixed at construction decides
 * everything a button does.
 */
package app.home;

import android.app.Dialog;

import app.usb.HomeCommandHandler;
import io.fennevia.luxhome.HomeActivity;

/**
 * Runs one action chosen by type. Types 0, 3, 5 and 6 cast handler.target to HomeActivity, and that
 * cast throws for any other object.
 */
public final class DashboardButtonAction implements Runnable {
     public final int type;
     /**
      * Provides both routes: handleCommand for string commands, and target for direct calls on the
      * activity.
      */
     public final HomeCommandHandler handler;

     public DashboardButtonAction(HomeCommandHandler handler, int type) {
          this.type = type;
          this.handler = handler;
     }

     @Override
     public final void run() {
          switch (this.type) {
               case 0:
                    ((HomeActivity) this.handler.target).chooseWidget("music");
                    return;
               case 1:
                    this.handler.handleCommand("desktop_home");
                    return;
               case 2:
                    this.handler.handleCommand("camera_restart");
                    return;
               case 3:
                    ((HomeActivity) this.handler.target).showDeviceStatusDialog();
                    return;
               case 4:
                    this.handler.handleCommand("right_settings");
                    return;
               case 5:
                    ((HomeActivity) this.handler.target).pickAppForSlot(null);
                    return;
               // Main settings opens only when mainSettings is null or no longer showing, so
               // repeated taps do not stack dialogs.
               case 6:
                    HomeActivity activity = (HomeActivity) this.handler.target;
                    Dialog dialog = activity.mainSettings;
                    if (dialog == null || !dialog.isShowing()) {
                         // A new dialog is built each time one is needed, with a SettingSummary
                         // and a HomeCallback with code 3, both bound to the same activity.
                         MainSettingsDialog settingsView = new MainSettingsDialog(activity, new SettingSummary(activity), new HomeCallback(activity, 3));
                         // Stored so the next run can check whether this dialog is still showing.
                         activity.mainSettings = settingsView;
                         activity.showTrackedDialog(settingsView, new ActivityActionTask(activity, 14));
                         return;
                    }
                    return;
               // Any unlisted type sends the same command as type 4.
               default:
                    this.handler.handleCommand("right_settings");
                    return;
          }
     }
}
