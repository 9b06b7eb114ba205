/*
 * Runs one step of an UpdateManager's update flow, chosen by the mode fixed when the task is
 * built. Modes 0 and default write the manager's shared checking flag and status text and then
 * notify its listeners, mode 1 runs a check and posts the periodic task again, and mode 2 hands
 * off to trackDownload.
 */
package app.home;

/**
 * One Runnable per update step, chosen by mode. Mode 0 and the default are failure paths, 1
 * re-arms the periodic check, and 2 polls the download.
 */
public final class UpdateTimerTask implements Runnable {
    /**
     * Fixed per instance, so posting the same task again always repeats the same step.
     */
    public final int mode;
    public final UpdateManager controller;

    public UpdateTimerTask(UpdateManager controller, int mode) {
        this.mode = mode;
        this.controller = controller;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                // The flag is cleared before listeners are notified, so listeners reading it after
                // the new status see the check as finished.
                controller.checking = false;
                // Removing "ready" means a failed APK check leaves nothing marked as ready.
                controller.prefs.edit().remove("ready").apply();
                controller.statusText = "Ki\u1EC3m tra APK th\u1EA5t b\u1EA1i \u00B7 h\u00E3y t\u1EA3i l\u1EA1i";
                controller.notifyListeners();
                return;
            case 1:
                // The check runs before the reschedule, so an exception thrown here also skips the
                // next six-hour post.
                controller.checkForUpdates(false);
                // Check again in six hours
                controller.mainHandler.postDelayed(controller.periodicCheckTask, 21600000L);
                return;
            case 2:
                // Mode 2 sets no manager field here and only calls trackDownload.
                this.controller.trackDownload();
                return;
            default:
                // Any mode other than 0, 1 or 2 lands here; unlike mode 0, it leaves the stored
                // "ready" entry in prefs untouched.
                controller.checking = false;
                controller.statusText = "Ch\u01B0a ki\u1EC3m tra \u0111\u01B0\u1EE3c \u00B7 Ki\u1EC3m tra m\u1EA1ng ho\u1EB7c m\u00E1y ch\u1EE7";
                controller.notifyListeners();
                return;
        }
    }
}
