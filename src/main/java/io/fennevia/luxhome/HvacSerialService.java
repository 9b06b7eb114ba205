/*
 * Keeps the USB HVAC link running from a foreground service. Each start posts a notification on a
 * low-importance channel, enters the foreground as a connected-device service and restarts one
 * PeriodicRunnable on the main-thread handler. Destroy removes every pending callback from that
 * handler.
 */
package io.fennevia.luxhome;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import app.home.HvacUsbManager;
import app.home.PeriodicRunnable;

/**
 * Foreground service that owns the USB HVAC link. Its loop reconnects every 15 s and stops the
 * service when USB is disabled, the device is gone or permission is missing.
 */
public final class HvacSerialService extends Service {
    /** Any id other than 501, which is the update notification. */
    private static final int NOTIFICATION_ID = 502;
    public final Handler handler = new Handler(Looper.getMainLooper());
    private final PeriodicRunnable loop = new PeriodicRunnable(this, 1);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called at once: a service started with startForegroundService must go foreground soon.
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        // Creating a channel that already exists does not duplicate it, so this can run on every
        // start.
        notificationManager.createNotificationChannel(new NotificationChannel("lux_hvac_usb", "Điều hoà USB", NotificationManager.IMPORTANCE_LOW));
        // The status text is read once here, so the notification shows whatever the status was at
        // this start.
        Notification notification = new Notification.Builder(this, "lux_hvac_usb")
                .setSmallIcon(R.drawable.mdi_air_conditioner)
                .setContentTitle("Điều hoà USB")
                .setContentText(HvacUsbManager.getInstance(this).statusText)
                .setOngoing(true)
                .build();
        // The three-argument form declares the connected-device type the service runs as.
        startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE);
        // Repeated starts restart the one loop instead of stacking loops.
        handler.removeCallbacks(loop);
        handler.post(loop);
        // Not sticky: a system restart cannot regain USB permission, and the home screen starts
        // the service again when needed.
        return START_NOT_STICKY;
    }

    /**
     * USB is not dropped here: every stopService caller has already dropped it, and stopSelf runs
     * only when USB is off or the device or permission is gone.
     */
    @Override
    public void onDestroy() {
        // Null removes every callback and message, including a loop already queued, so the loop
        // cannot run after destroy.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service cannot be bound; it is only started and stopped.
        return null;
    }
}
