package app.home;

import android.app.Dialog;

import app.usb.UsbCommandHandler;
import io.fennevia.luxhome.HomeActivity;

/**
 * Runs one action chosen by type. Types 0, 3, 5 and 6 cast target.target to HomeActivity, and that
 * cast throws for any other object.
 */
public final class ActionRunnable2 implements Runnable {
     public final int type;
     public final UsbCommandHandler target;

     public ActionRunnable2(UsbCommandHandler usbCommandHandler, int i) {
          this.type = i;
          this.target = usbCommandHandler;
     }

     @Override
     public final void run() {
          switch (this.type) {
               case 0:
                    ((HomeActivity) this.target.target).chooseWidget("music");
                    return;
               case 1:
                    this.target.handleCommand("desktop_home");
                    return;
               case 2:
                    this.target.handleCommand("camera_restart");
                    return;
               case 3:
                    ((HomeActivity) this.target.target).showSettingsDialog();
                    return;
               case 4:
                    this.target.handleCommand("right_settings");
                    return;
               case 5:
                    ((HomeActivity) this.target.target).pickAppForSlot(null);
                    return;
               // Main settings opens only when overlayHelper is null or no longer showing, so
               // repeated taps do not stack dialogs.
               case 6:
                    HomeActivity homeActivity = (HomeActivity) this.target.target;
                    Dialog dialog = homeActivity.overlayHelper;
                    if (dialog == null || !dialog.isShowing()) {
                         MainSettingsView mainSettingsView = new MainSettingsView(homeActivity, new SettingSummary(homeActivity), new HomeCallback(homeActivity, 3));
                         homeActivity.overlayHelper = mainSettingsView;
                         homeActivity.showTrackedDialog(mainSettingsView, new ActivityActionTask(homeActivity, 14));
                         return;
                    }
                    return;
               // Any unlisted type sends the same command as type 4.
               default:
                    this.target.handleCommand("right_settings");
                    return;
          }
     }
}
