/*
 * One Runnable class serves several repeating jobs chosen by kind, and target is cast to the owner
 * type that kind expects. Each branch does its work and then reposts itself on the owner's
 * handler. The chain therefore ends by itself once its condition fails: a panel or dialog stops
 * showing, sampling is off, or the USB checks fail. Kinds 0, 2 and the default refresh UI every 2
 * s, kind 1 reconnects HVAC USB every 15 s, and kind 3 takes a performance sample every 30 s.
 */
package app.home;

import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;

import io.fennevia.luxhome.HvacSerialService;

public final class PeriodicRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public PeriodicRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // target must match kind, or the cast throws ClassCastException.
                SystemInfoPanel infoPanel = (SystemInfoPanel) target;
                if (infoPanel.isShowing()) {
                    infoPanel.refresh();
                    infoPanel.handler.postDelayed(this, 2000L);
                }
                return;
            case 1:
                HvacSerialService service = (HvacSerialService) target;
                HvacUsbManager manager = HvacUsbManager.getInstance(service);
                UsbDevice device = manager.findDevice();
                // When the feature is disabled, the device is gone or permission is missing, the
                // service stops itself instead of rescheduling.
                if (manager.isEnabled() && device != null && manager.usbManager.hasPermission(device)) {
                    manager.connect();
                    service.handler.postDelayed(this, 15000L);
                } else {
                    service.stopSelf();
                }
                return;
            case 2:
                HomePanel homePanel = (HomePanel) target;
                if (homePanel.isShowing()) {
                    homePanel.refreshStats();
                    ((Handler) homePanel.buttonViews).postDelayed(this, 2000L);
                }
                return;
            case 3:
                FramePerformanceMonitor monitor = (FramePerformanceMonitor) target;
                if (monitor.sampling) {
                    // The generation is captured up front. If it changed since the last sample,
                    // the CPU baseline is dropped so no delta spans two generations, and
                    // cpuPercent stays -1 for that sample.
                    int generation = monitor.frameGeneration;
                    if (monitor.baselineGeneration != generation) {
                        monitor.lastCpuTimeMs = -1L;
                        monitor.lastSampleElapsedMs = -1L;
                        monitor.baselineGeneration = generation;
                    }
                    Bundle sample = new Bundle();
                    long now = SystemClock.elapsedRealtime();
                    long cpuTime = android.os.Process.getElapsedCpuTime();
                    sample.putLong("sample_elapsed_ms", now);
                    sample.putLong("pss_kb", Debug.getPss());
                    Runtime runtime = Runtime.getRuntime();
                    // Used Java heap is the allocated heap minus its free part.
                    sample.putLong("java_used_bytes", runtime.totalMemory() - runtime.freeMemory());
                    sample.putLong("java_limit_bytes", runtime.maxMemory());
                    sample.putLong("native_allocated_bytes", Debug.getNativeHeapAllocatedSize());
                    double cpuPercent = -1.0;
                    long lastSampleTime = monitor.lastSampleElapsedMs;
                    if (lastSampleTime >= 0L && now > lastSampleTime) {
                        // CPU milliseconds divided by wall milliseconds, as a percent of one core.
                        // For example, 600 ms of CPU over 30,000 ms gives 2.0.
                        cpuPercent = (cpuTime - monitor.lastCpuTimeMs) * 100.0 / (now - lastSampleTime);
                    }
                    sample.putDouble("cpu_one_core_percent", cpuPercent);
                    monitor.lastCpuTimeMs = cpuTime;
                    monitor.lastSampleElapsedMs = now;
                    PowerManager powerManager = monitor.context.getSystemService(PowerManager.class);
                    try {
                        // The thermal status is -1 when there is no PowerManager or the call
                        // throws.
                        sample.putInt("thermal_status", powerManager == null ? -1 : powerManager.getCurrentThermalStatus());
                    } catch (RuntimeException e) {
                        sample.putInt("thermal_status", -1);
                    }
                    // The values are checked again after sampling. If sampling stopped or the
                    // generation moved meanwhile, the sample is discarded and the chain is not
                    // reposted.
                    if (monitor.sampling && generation == monitor.frameGeneration) {
                        monitor.lastSample = sample;
                        monitor.handler.postDelayed(this, 30000L);
                    }
                }
                return;
            default:
                VehicleSettingsDialog settingsDialog = (VehicleSettingsDialog) target;
                if (settingsDialog.isShowing()) {
                    settingsDialog.refreshStatus();
                    settingsDialog.handler.postDelayed(this, 2000L);
                }
                return;
        }
    }
}
