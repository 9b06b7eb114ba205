/*
 * Gathers device health readings and polls them on one background thread. The readings cover
 * memory, storage, Wi-Fi, Bluetooth and cellular state. collectSnapshot queries each system
 * service on its own and builds a DeviceStatus from whatever succeeded. startPolling schedules a
 * BackgroundTask tagged with the current generation, and stopPolling cancels that task and bumps
 * the generation. latest starts as an unknown status rather than null. handler runs on the main
 * looper, and stopPolling clears everything queued on it. pollTask is read and written without
 * locking, so start and stop must not race each other.
 */
package app.home;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import io.fennevia.luxhome.HomeActivity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class DeviceStatusMonitor {
    /**
     * Taken from the activity's application context in the constructor; every system service
     * lookup and permission check goes through it.
     */
    public final Context context;
    public final HomeCallback listener;
    /**
     * Bound to the main looper, so anything posted here runs on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single worker thread, so two snapshots never run at the same time.
     */
    public final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    /**
     * Each poll task is built with the value this holds at start. Both start and stop increment
     * it, so a value captured earlier stops matching.
     */
    public volatile int generation;
    /**
     * Starts as DeviceStatus.unknown() rather than null.
     */
    public volatile DeviceStatus latest = DeviceStatus.unknown();
    /**
     * Non-null only while a schedule is active; startPolling checks it and stopPolling clears it.
     */
    public ScheduledFuture pollTask;

    public DeviceStatusMonitor(HomeActivity activity, HomeCallback listener) {
        context = activity.getApplicationContext();
        this.listener = listener;
    }

    /**
     * Each source is read inside its own try, so one failing service leaves only its own fields at
     * the defaults. Sizes default to -1, Wi-Fi enabled to null, and the other fields to UNKNOWN or
     * empty.
     */
    public final DeviceStatus collectSnapshot() {
        // A value of -1 marks a size that could not be read.
        long ramAvailable = -1, ramTotal = -1;
        boolean ramLow = false;
        try {
            ActivityManager activityManager = context.getSystemService(ActivityManager.class);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            // getMemoryInfo fills the passed object in place; the three fields are read from it
            // afterwards.
            activityManager.getMemoryInfo(memoryInfo);
            ramAvailable = memoryInfo.availMem;
            ramTotal = memoryInfo.totalMem;
            ramLow = memoryInfo.lowMemory;
        } catch (RuntimeException ignored) {
        }
        long diskAvailable = -1, diskTotal = -1;
        try {
            // Storage figures describe the volume holding the app's data directory.
            StatFs statFs = new StatFs(context.getDataDir().getAbsolutePath());
            diskAvailable = statFs.getAvailableBytes();
            diskTotal = statFs.getTotalBytes();
        } catch (RuntimeException ignored) {
        }
        Boolean wifiEnabled = null;
        boolean wifiConnected = false;
        String wifiSsid = "";
        boolean wifiSsidHidden = false;
        try {
            WifiManager wifiManager = context.getSystemService(WifiManager.class);
            if (wifiManager != null) {
                wifiEnabled = wifiManager.isWifiEnabled();
                // The connected flag is set if either an active Wi-Fi transport or a completed
                // supplicant state reports it.
                if (wifiEnabled) {
                    ConnectivityManager connectivityManager = context.getSystemService(ConnectivityManager.class);
                    if (connectivityManager != null) {
                        // Stops at the first network that uses the Wi-Fi transport and also
                        // reports itself connected.
                        for (Network network : connectivityManager.getAllNetworks()) {
                            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
                            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                            if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                                    && networkInfo != null && networkInfo.isConnected()) {
                                wifiConnected = true;
                                break;
                            }
                        }
                    }
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    if (wifiInfo != null) {
                        // The |= means the supplicant check can only set the flag; it never clears
                        // one already found by the loop above.
                        wifiConnected |= wifiInfo.getSupplicantState() == SupplicantState.COMPLETED;
                        String ssid = wifiInfo.getSSID();
                        if (ssid != null) {
                            ssid = ssid.trim();
                            // Android wraps readable SSIDs in quotes, so "\"Home\"" becomes Home.
                            if (ssid.startsWith("\"") && ssid.endsWith("\"") && ssid.length() >= 2) {
                                // The length check stops a lone quote from counting as both start
                                // and end; without it, substring(1, 0) would throw.
                                ssid = ssid.substring(1, ssid.length() - 1);
                            }
                            // Android reports "<unknown ssid>" when it will not disclose the name.
                            // This and "0x" leave the SSID empty.
                            if (ssid.equalsIgnoreCase("<unknown ssid>") || ssid.equals("0x")) {
                                ssid = "";
                            } else {
                                // Control characters are removed from names that are kept.
                                ssid = ssid.replaceAll("[\\p{Cntrl}]", "");
                            }
                            wifiSsid = ssid;
                        }
                    }
                    // Connected, but without a readable SSID.
                    wifiSsidHidden = wifiConnected && wifiSsid.isEmpty();
                }
            }
        } catch (RuntimeException ignored) {
        }
        BluetoothState bluetooth = BluetoothState.UNKNOWN;
        try {
            BluetoothManager bluetoothManager = context.getSystemService(BluetoothManager.class);
            // A missing manager is handled the same way as a missing adapter, giving UNSUPPORTED.
            BluetoothAdapter adapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
            if (adapter == null) {
                bluetooth = BluetoothState.UNSUPPORTED;
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                    || context.checkSelfPermission("android.permission.BLUETOOTH_CONNECT") == PackageManager.PERMISSION_GRANTED) {
                // Reached on releases before S, or when BLUETOOTH_CONNECT is granted; otherwise
                // bluetooth stays UNKNOWN rather than OFF.
                bluetooth = adapter.isEnabled() ? BluetoothState.ON : BluetoothState.OFF;
            }
        } catch (RuntimeException ignored) {
        }
        CellularState cellularState = CellularState.UNKNOWN;
        int cellularStrength = -1;
        String operatorName = "", cellularType = "";
        try {
            // A device without telephony hardware reports NO_MODEM, and no telephony service is
            // queried.
            if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                cellularState = CellularState.NO_MODEM;
            } else {
                TelephonyManager telephonyManager = context.getSystemService(TelephonyManager.class);
                if (telephonyManager != null) {
                    // The default data subscription is used when it is valid. Otherwise the
                    // default manager is queried.
                    int subId = SubscriptionManager.getDefaultDataSubscriptionId();
                    if (SubscriptionManager.isValidSubscriptionId(subId)) {
                        // Scopes the manager to that subscription, so all later queries describe
                        // the data SIM.
                        telephonyManager = telephonyManager.createForSubscriptionId(subId);
                    }
                    int telephonySimState = telephonyManager.getSimState();
                    // An absent SIM gives NO_SIM; PIN, PUK, network-locked and permanently
                    // disabled give LOCKED; only READY goes on; any other SIM state leaves
                    // UNKNOWN.
                    if (telephonySimState == TelephonyManager.SIM_STATE_ABSENT) {
                        cellularState = CellularState.NO_SIM;
                    } else if (telephonySimState == TelephonyManager.SIM_STATE_PIN_REQUIRED
                            || telephonySimState == TelephonyManager.SIM_STATE_PUK_REQUIRED
                            || telephonySimState == TelephonyManager.SIM_STATE_NETWORK_LOCKED
                            || telephonySimState == TelephonyManager.SIM_STATE_PERM_DISABLED) {
                        cellularState = CellularState.LOCKED;
                    } else if (telephonySimState == TelephonyManager.SIM_STATE_READY) {
                        operatorName = telephonyManager.getNetworkOperatorName();
                        // A null operator name becomes the empty string.
                        operatorName = operatorName == null ? "" : operatorName;
                        boolean permissionsGranted = context.checkSelfPermission("android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED
                                && context.checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED;
                        // Without both permissions the SIM stays UNKNOWN, and only the operator
                        // name is filled in.
                        if (permissionsGranted) {
                            ServiceState serviceState = telephonyManager.getServiceState();
                            // Counts as working when data is connected or the voice service is in
                            // service; either one is enough.
                            boolean operationalState = telephonyManager.getDataState() == TelephonyManager.DATA_CONNECTED
                                    || serviceState != null && serviceState.getState() == ServiceState.STATE_IN_SERVICE;
                            if (operationalState) {
                                cellularState = CellularState.READY;
                                SignalStrength signalStrength = telephonyManager.getSignalStrength();
                                // A null reading leaves the strength at -1.
                                if (signalStrength != null) {
                                    // The level is clamped to 0..4. A value of -1 means there was
                                    // no reading.
                                    cellularStrength = Math.max(0, Math.min(4, signalStrength.getLevel()));
                                }
                                switch (telephonyManager.getDataNetworkType()) {
                                    // Types not listed leave the label empty.
                                    case TelephonyManager.NETWORK_TYPE_LTE:
                                        cellularType = "4G";
                                        break;
                                    case TelephonyManager.NETWORK_TYPE_NR:
                                        cellularType = "5G";
                                        break;
                                    case TelephonyManager.NETWORK_TYPE_UMTS:
                                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                                    case TelephonyManager.NETWORK_TYPE_HSPA:
                                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                                    case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                                        cellularType = "3G";
                                        break;
                                    case TelephonyManager.NETWORK_TYPE_GPRS:
                                    case TelephonyManager.NETWORK_TYPE_EDGE:
                                    case TelephonyManager.NETWORK_TYPE_CDMA:
                                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                                    case TelephonyManager.NETWORK_TYPE_GSM:
                                        cellularType = "2G";
                                        break;
                                    default:
                                        break;
                                }
                            } else if (serviceState != null) {
                                // When not working, the service state decides: emergency-only
                                // gives EMERGENCY, radio powered off gives RADIO_OFF, and any
                                // other state gives SEARCHING; with no service state the value
                                // stays UNKNOWN.
                                int serviceStateValue = serviceState.getState();
                                cellularState = serviceStateValue == ServiceState.STATE_EMERGENCY_ONLY ? CellularState.EMERGENCY
                                        : serviceStateValue == ServiceState.STATE_POWER_OFF ? CellularState.RADIO_OFF : CellularState.SEARCHING;
                            }
                        }
                    }
                }
            }
        } catch (RuntimeException ignored) {
        }
        // Every field goes into the result, including the defaults left by a source that failed or
        // was skipped.
        return new DeviceStatus(ramAvailable, ramTotal, diskAvailable, diskTotal, ramLow, wifiEnabled,
                wifiConnected, wifiSsid, wifiSsidHidden, bluetooth, cellularState, cellularStrength,
                operatorName, cellularType);
    }

    public final void startPolling() {
        // Only one schedule exists at a time, so a second start does nothing.
        if (pollTask != null) {
            return;
        }
        // Pre-increment, so the task carries the new value; a later stopPolling makes that value
        // stale.
        int currentGeneration = ++generation;
        // The first poll runs at once. Each later poll starts 10 seconds after the previous one
        // finishes, not on a fixed rate.
        pollTask = executor.scheduleWithFixedDelay(new BackgroundTask(this, currentGeneration, 0), 0, 10, TimeUnit.SECONDS);
    }

    /**
     * Safe to call when not polling: the generation is still bumped and the handler still cleared.
     */
    public final void stopPolling() {
        // Bumped even when no task exists, so any task built earlier now holds a stale generation.
        ++generation;
        ScheduledFuture task = pollTask;
        if (task != null) {
            // Passing false lets a snapshot already in progress finish instead of interrupting it.
            task.cancel(false);
            // Cleared so that startPolling can schedule again.
            pollTask = null;
        }
        // Drops every pending post on this handler, not only the ones from polling.
        handler.removeCallbacksAndMessages(null);
    }
}
