/*
 * Immutable snapshot of device resources and connectivity: RAM and disk byte counts, Wi-Fi,
 * Bluetooth and cellular state, signal level, and operator and network strings. The static helpers
 * turn byte counts into display text and treat negative counts as unknown, which is the marker
 * unknown() uses. The describe methods map the state fields to short Vietnamese labels. equals and
 * hashCode cover all fourteen fields, and toString lists them in constructor order.
 */
package app.home;

import java.util.Locale;
import java.util.Objects;

public final class DeviceStatus extends ToStringBase {
    public final boolean ramLow;
    public final BluetoothState bluetoothState;
    public final CellularState cellularState;
    public final long ramAvailable;
    public final boolean wifiSsidHidden;
    public final boolean wifiConnected;
    public final long ramTotal;
    public final long diskTotal;
    public final long diskAvailable;
    /**
     * wifiEnabled is boxed, so it carries a third state: null. describeWifi checks for null first
     * and returns "Wi-Fi ?".
     */
    public final Boolean wifiEnabled;
    public final int signalLevel;
    public final String operatorName;
    public final String networkType;
    public final String wifiSsid;

    /**
     * Values are stored exactly as given, with no validation. describeWifi and describeCellular
     * call isEmpty on wifiSsid and networkType, so those two need to be non-null when those
     * methods reach them.
     */
    public DeviceStatus(long ramAvailable, long ramTotal, long diskAvailable, long diskTotal, boolean ramLow,
                        Boolean wifiEnabled, boolean wifiConnected, String wifiSsid, boolean wifiSsidHidden,
                        BluetoothState bluetoothState, CellularState cellularState, int signalLevel, String operatorName,
                        String networkType) {
        this.ramAvailable = ramAvailable;
        this.ramTotal = ramTotal;
        this.diskAvailable = diskAvailable;
        this.diskTotal = diskTotal;
        this.ramLow = ramLow;
        this.wifiEnabled = wifiEnabled;
        this.wifiConnected = wifiConnected;
        this.wifiSsid = wifiSsid;
        this.wifiSsidHidden = wifiSsidHidden;
        this.bluetoothState = bluetoothState;
        this.cellularState = cellularState;
        this.signalLevel = signalLevel;
        this.operatorName = operatorName;
        this.networkType = networkType;
    }

    /**
     * Units are decimal, with 1 MB equal to 1,000,000 bytes. For example, 512,300,000 gives "512
     * MB", 1,500,000,000 gives "1.5 GB" and 0 gives "0 MB". Locale.US keeps '.' as the decimal
     * separator whatever the device locale is.
     */
    public static String formatBytes(long bytes) {
        if (bytes < 0L) {
            return "Chưa rõ";
        }
        if (bytes < 1_000_000_000L) {
            return String.format(Locale.US, "%.0f MB", bytes / 1_000_000d);
        }
        return String.format(Locale.US, "%.1f GB", bytes / 1_000_000_000d);
    }

    /**
     * Every count and the signal level are -1, wifiEnabled is null and the strings are empty. The
     * formatters therefore give "Chưa rõ" or "?", and describeWifi gives "Wi-Fi ?".
     */
    public static DeviceStatus unknown() {
        return new DeviceStatus(-1, -1, -1, -1, false, null, false, "", false, BluetoothState.UNKNOWN, CellularState.UNKNOWN, -1, "", "");
    }

    public static String formatUsage(long available, long total) {
        // used is total minus available, with available capped at total so it never goes
        // negative. The unit is picked from total. For example, available 3e9 and total 8e9 give
        // "5.0/8.0 GB".
        long used = (available < 0 || total <= 0) ? -1 : total - Math.min(available, total);
        String unit;
        double divisor;
        if (used < 0) {
            return "Chưa rõ";
        } else {
            // The unit comes from total only, so used is shown in the same unit. For example,
            // total 2e12 selects TB.
            if (total >= 1000000000000L) {
                divisor = 1E12;
                unit = "TB";
            } else if (total >= 1000000000L) {
                divisor = 1E09;
                unit = "GB";
            } else {
                divisor = 1E06;
                unit = "MB";
            }
            // Because both numbers share the total's unit, a small used value can round to zero.
            // Used 40,000,000 of total 8e9 prints "0.0/8.0 GB".
            return String.format(Locale.US, "%.1f/%.1f %s", used / divisor, total / divisor, unit);
        }
    }

    public static String formatUsagePercent(long available, long total) {
        // Used share as a rounded percent. Available 2 and total 8 give 0.75, shown as "75%". A
        // negative available count or a total of zero or less gives "?".
        long used = (available < 0 || total <= 0) ? -1 : total - Math.min(available, total);
        // The division runs in double and the result is then narrowed to float. Available above
        // total caps used at 0, which gives "0%".
        float usedFraction = used < 0 ? -1 : (float) ((double) used / total);
        // Math.round on a float returns an int. For example, available 2 and total 3 give 1/3,
        // then 33.33, shown as "33%".
        return usedFraction < 0 ? "?" : Math.round(usedFraction * 100.0F) + "%";
    }

    public final String describeBluetooth() {
        // Labels follow ordinal order, so reordering BluetoothState constants changes the text. A fifth
        // constant throws IncompatibleClassChangeError.
        int ordinal = bluetoothState.ordinal();
        if (ordinal == 0) {
            return "Bật";
        } else if (ordinal == 1) {
            return "Tắt";
        } else if (ordinal == 2) {
            return "BT ?";
        } else if (ordinal == 3) {
            return "Không có";
        }
        throw new IncompatibleClassChangeError();
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof DeviceStatus) {
            DeviceStatus other = (DeviceStatus) obj;
            // The primitive and long fields are compared with ==. The reference fields go through
            // Objects.equals, so two nulls count as equal.
            return (ramLow == other.ramLow && wifiConnected == other.wifiConnected && wifiSsidHidden == other.wifiSsidHidden
                    && signalLevel == other.signalLevel && ramAvailable == other.ramAvailable && ramTotal == other.ramTotal
                    && diskAvailable == other.diskAvailable && diskTotal == other.diskTotal && Objects.equals(wifiEnabled, other.wifiEnabled)
                    && Objects.equals(wifiSsid, other.wifiSsid) && Objects.equals(bluetoothState, other.bluetoothState)
                    && Objects.equals(cellularState, other.cellularState) && Objects.equals(operatorName, other.operatorName)
                    && Objects.equals(networkType, other.networkType));
        }
        return false;
    }

    public final String describeCellular() {
        // Mapped by CellularState ordinal like describeBluetooth. Case 6 shows the network type, so networkType
        // must be non-null.
        return switch (cellularState.ordinal()) {
            case 0 -> "Không modem";
            case 1 -> "Không SIM";
            case 2 -> "Khoá SIM";
            case 3 -> "Mất sóng";
            case 4 -> "Khẩn cấp";
            case 5 -> "Tắt sóng";
            case 6 -> networkType.isEmpty() ? "SIM" : networkType;
            case 7 -> "SIM ?";
            default -> throw new IncompatibleClassChangeError();
        };
    }

    @Override
    public final int hashCode() {
        // Fields are folded with the multiplier 31 in the same order equals checks them. Nullable
        // references hash to 0 through Objects.hashCode.
        int result = Boolean.hashCode(ramLow);
        result = result * 31 + Boolean.hashCode(wifiConnected);
        result = result * 31 + Boolean.hashCode(wifiSsidHidden);
        result = result * 31 + signalLevel;
        result = result * 31 + Long.hashCode(ramAvailable);
        result = result * 31 + Long.hashCode(ramTotal);
        result = result * 31 + Long.hashCode(diskAvailable);
        result = result * 31 + Long.hashCode(diskTotal);
        result = result * 31 + Objects.hashCode(wifiEnabled);
        result = result * 31 + Objects.hashCode(wifiSsid);
        result = result * 31 + Objects.hashCode(bluetoothState);
        result = result * 31 + Objects.hashCode(cellularState);
        result = result * 31 + Objects.hashCode(operatorName);
        result = result * 31 + Objects.hashCode(networkType);
        return result;
    }

    /**
     * The checks run in this order: unknown, disabled, not connected, then name. Only a connected,
     * enabled radio shows the SSID.
     */
    public final String describeWifi() {
        Boolean enabled = wifiEnabled;
        if (enabled == null) {
            return "Wi-Fi ?";
        }
        if (!enabled) {
            return "Wi-Fi tắt";
        }
        if (!wifiConnected) {
            return "Chưa nối";
        }
        // The hidden-name label depends only on an empty wifiSsid; wifiSsidHidden is not read
        // here.
        return wifiSsid.isEmpty() ? "Wi-Fi · Ẩn tên" : wifiSsid;
    }

    @Override
    public final String toString() {
        String[] names;
        // This order matches the constructor parameters and is paired by index with the fourteen
        // labels below.
        Object[] values = {Long.valueOf(ramAvailable), Long.valueOf(ramTotal), Long.valueOf(diskAvailable), Long.valueOf(diskTotal),
                Boolean.valueOf(ramLow), wifiEnabled, Boolean.valueOf(wifiConnected), wifiSsid, Boolean.valueOf(wifiSsidHidden),
                bluetoothState, cellularState, Integer.valueOf(signalLevel), operatorName, networkType};
        int index = 0;
        if ("a;b;c;d;e;f;g;h;i;j;k;l;m;n".length() == 0) {
            names = new String[0];
        } else {
            names = "a;b;c;d;e;f;g;h;i;j;k;l;m;n".split(";");
        }
        StringBuilder builder = new StringBuilder();
        appendClassName(DeviceStatus.class, builder, "[");
        while (index < names.length) {
            builder.append(names[index]);
            builder.append("=");
            builder.append(values[index]);
            // No separator is added after the final pair.
            if (index != names.length - 1) {
                builder.append(", ");
            }
            index++;
        }
        builder.append("]");
        return builder.toString();
    }
}
