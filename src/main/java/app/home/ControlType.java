/*
 * Maps each climate control shown on the home screen to a stored key, a short label, a
 * description, the HVAC command it sends and its icon. It also converts between a list of controls
 * and the comma-separated key string used to save a selection, keeping at most five distinct
 * entries in order.
 */
package app.home;

import io.fennevia.luxhome.R;

import java.util.ArrayList;
import java.util.List;

public enum ControlType {
    AC("ac", "A/C", "Điều hoà A/C", HvacControl.AC, R.drawable.climate_snowflake),
    MAX_AC("max_ac", "MAX A/C", "Làm lạnh tối đa", HvacControl.MAX_AC, R.drawable.climate_snowflake),
    ION("ion", "ION", "Lọc ion", HvacControl.ION, R.drawable.mdi_air_filter),
    RECIRCULATION("recirculation", "LẤY GIÓ", "Lấy gió trong / ngoài", HvacControl.RECIRCULATION, R.drawable.climate_recirculation),
    FRONT_DEFOG("front_defog", "SẤY TRƯỚC", "Sấy kính trước", HvacControl.FRONT_DEFOG, R.drawable.mdi_car_defrost_front),
    SYNC("sync", "SYNC", "Đồng bộ hai vùng", HvacControl.SYNC, R.drawable.mdi_sync),
    DRIVER_AUTO("driver_auto", "AUTO LÁI", "AUTO bên lái", HvacControl.DRIVER_AUTO, R.drawable.climate_fan),
    PASSENGER_AUTO("passenger_auto", "AUTO PHỤ", "AUTO bên phụ", HvacControl.PASSENGER_AUTO, R.drawable.climate_fan);

    public final String key;
    public final String label;
    public final String description;
    public final HvacControl command;
    public final int iconRes;

    ControlType(String key, String label, String description, HvacControl command, int iconRes) {
        this.key = key;
        this.label = label;
        this.description = description;
        this.command = command;
        this.iconRes = iconRes;
    }

    /**
     * Splits on commas and matches keys exactly, with no trimming, so unknown or padded keys are
     * dropped. Duplicates and anything past the fifth match are skipped. A null input yields the
     * default AC and MAX_AC pair, and the result is unmodifiable.
     */
    public static List<ControlType> fromKeys(String raw) {
        if (raw == null) return List.of(AC, MAX_AC);
        List<ControlType> result = new ArrayList<>();
        for (String key : raw.split(",")) {
            for (ControlType type : values()) {
                if (type.key.equals(key) && result.size() < 5 && !result.contains(type)) result.add(type);
            }
        }
        return List.copyOf(result);
    }

    /**
     * Applies the same five-entry and duplicate limits, so "ac,ion,ac" is written as "ac,ion" and
     * fromKeys reads it back to the same list.
     */
    public static String toKeys(List<ControlType> types) {
        List<String> keys = new ArrayList<>();
        for (ControlType type : types) if (keys.size() < 5 && !keys.contains(type.key)) keys.add(type.key);
        return String.join(",", keys);
    }
}
