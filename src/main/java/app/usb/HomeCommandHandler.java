/*
 * Maps string commands from the home screen to actions on HomeActivity: a settings task, leaving
 * desktop mode, map and camera embeds, or launching a named slot. handleCommand casts the target
 * and passes the command to one long else-if chain, where the first matching branch wins. The
 * branch guards read the activity's live state: pipMenu, cameraFullscreen, currentRightContent,
 * the overlays and embeds, and camera_mode in prefs. Nothing is kept between calls.
 */
package app.usb;

import android.app.Dialog;
import android.hardware.usb.UsbDevice;

import app.home.ActivityActionTask;
import app.home.RightContent;

import io.fennevia.luxhome.HomeActivity;

/**
 * Holds either a Ch340SerialPort or a HomeActivity; only the HomeActivity form can handle commands.
 */
public final class HomeCommandHandler {
    public static final int       NO_OP          = 0;

    public final Object target;

    public HomeCommandHandler(UsbDevice usbDevice) {
        this.target = new Ch340SerialPort(usbDevice);
    }

    public HomeCommandHandler(HomeActivity activity) {
        this.target = activity;
    }

    // 目标须为 HomeActivity
    public void handleCommand(String cmd) {
        // Throws ClassCastException when built from a UsbDevice, because target is then a
        // Ch340SerialPort.
        handleHomeActivityCommand((HomeActivity) target, cmd);
    }

    /**
     * Branch order matters: any command starting with "camera" stops at the first generic camera
     * branch unless the right content is CAMERA, so the later camera branches run only then.
     * Unmatched commands are passed to launchSlot as slot names. A null cmd reaches startsWith and
     * throws NullPointerException.
     */
    private void handleHomeActivityCommand(HomeActivity home, String cmd) {
        if ("right_settings".equals(cmd)) {
            // 对话框未显示时才在后台执行
            Dialog dialog = home.pipMenu;
            if (dialog == null || !dialog.isShowing()) {
                home.backgroundExecutor.execute(new ActivityActionTask(home, 13));
            }

        } else if ("desktop_home".equals(cmd)) {
            home.leaveDesktopMode();

        } else if ("map".equals(cmd)) {
            if (home.mapEmbed != null) {
                home.mapEmbed.retryBudget.reset();
                home.mapEmbed.updateEmbed();
            } else {
                // apply() updates the in-memory preferences at once, so refreshMapSlot sees the
                // new mode.
                home.prefs.edit().putString("map_mode", "embedded").apply();
                home.refreshMapSlot();
            }

        } else if ("camera_restart".equals(cmd) && home.cameraFullscreen) {
            // Reached only in fullscreen. This branch comes before the generic camera one, so in
            // fullscreen camera_restart always lands here, whatever the right content is.
            if (home.alternateCameraOverlay != null) {
                if (home.alternateCameraOverlay.active) {
                    // Off then on restarts a visible overlay; a hidden one is left as is.
                    home.alternateCameraOverlay.setActive(false);
                    home.alternateCameraOverlay.setActive(true);
                }
            } else if (home.alternateEmbed != null) {
                // Used only when there is no alternate overlay. Reset, release and update rebuild
                // the embed starting from a fresh retry budget.
                home.alternateEmbed.retryBudget.reset();
                home.alternateEmbed.releaseEmbed();
                home.alternateEmbed.updateEmbed();
            }

        } else if (cmd.startsWith("camera") && home.currentRightContent() != RightContent.CAMERA) {
            // The plain "camera" command also ends up in the last else here.
            if ("camera_back".equals(cmd)) {
                if (home.rightEmbed != null) {
                    home.rightEmbed.sendBack();
                }
            } else if ("camera_external".equals(cmd)) {
                // Launches the desktop slot when the right pane shows the desktop and the right
                // slot otherwise, never the camera slot.
                home.launchSlot(home.currentRightContent() == RightContent.DESKTOP ? "desktop" : "right");

            } else {
                // Reached by camera, and by camera_restart outside fullscreen, whenever the right
                // content is not CAMERA. With CAMERA, both fall through to the branches further
                // down.
                if (home.rightEmbed != null) {
                    home.rightEmbed.retryBudget.reset();
                    home.rightEmbed.releaseEmbed();
                    home.rightEmbed.updateEmbed();
                } else {
                    // Falls back to showRightContentDialog when no right embed exists.
                    home.showRightContentDialog();
                }
            }
        } else if ("camera".equals(cmd)) {
            // A missing preference counts as "demo".
            String mode = home.prefs.getString("camera_mode", "demo");
            if ("external".equals(mode)) {
                home.launchSlot("camera");
            } else {
                home.toggleCamera();
            }
        } else if ("camera_restart".equals(cmd) && home.cameraOverlay != null) {
            // From here on the right content is CAMERA, so camera_restart first prefers the main
            // overlay and restarts it only if it is active.
            if (home.cameraOverlay.active) {
                home.cameraOverlay.setActive(false);
                home.cameraOverlay.setActive(true);
            }
        } else if ("camera_restart".equals(cmd)) {
            // Without an overlay, external mode opens the source dialog, an existing embed is
            // rebuilt, and otherwise the camera is toggled.
            if ("external".equals(home.prefs.getString("camera_mode", "demo"))) {
                home.showCameraSourceDialog();
            } else if (home.rightEmbed != null) {
                home.rightEmbed.retryBudget.reset();
                home.rightEmbed.releaseEmbed();
                home.rightEmbed.updateEmbed();
            } else {
                home.toggleCamera();
            }
        } else if ("camera_back".equals(cmd) && home.cameraOverlay != null) {
            // With an overlay present, camera_back asks it for an update instead of sending back.
            home.cameraOverlay.requestUpdate();
        } else if ("camera_back".equals(cmd)) {
            if (home.rightEmbed != null) {
                home.rightEmbed.sendBack();
            }
        } else if ("camera_external".equals(cmd)) {
            home.launchSlot("camera");
        } else {
            // Anything else, including an empty string, is taken as a slot name.
            home.launchSlot(cmd);
        }
    }
}
