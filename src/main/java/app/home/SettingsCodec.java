/*
 * Imports a JSON settings file into a SettingsBundle. parseBundle checks size, format and schema,
 * copies the settings object and the music and map widget slots, and passes the settings to
 * validate. validate keeps only keys in DEFAULTS, in DEFAULTS order, and throws
 * IllegalArgumentException on the first value that fails its rule. DEFAULTS is built once at class
 * load.
 */
package app.home;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SettingsCodec {
    public static final Map DEFAULTS = defaults();

    public static SettingsBundle parseBundle(String text) throws JSONException {
        // The limit counts characters and runs before parsing, so a longer file is refused without
        // building any JSON.
        if (text.length() > 262144) {
            throw new IllegalArgumentException("File quá lớn");
        }
        final JSONObject root = new JSONObject(text);
        // Schema must be stored as a JSON integer; getInt alone would also accept the string "1",
        // which the instanceof check refuses.
        if (!"LuxHome".equals(root.optString("format"))
            || !(root.opt("schema") instanceof Integer) || root.getInt("schema") != 1) {
            throw new IllegalArgumentException("Không đúng định dạng Lux Home phiên bản 1");
        }
        // The settings object is required; getJSONObject throws JSONException when it is absent or
        // not an object.
        JSONObject raw = root.getJSONObject("settings");
        Map settings = new LinkedHashMap();
        for (Iterator it = raw.keys(); it.hasNext();) {
            String key = (String) it.next();
            settings.put(key, raw.get(key));
        }
        Map widgets = new LinkedHashMap();
        // Widgets are optional; only the music and map slots are read, other keys are ignored, and
        // an absent slot is left out of the result.
        JSONObject rawWidgets = root.optJSONObject("widgets");
        if (rawWidgets != null) {
            Object[] slotNames = {"music", "map"};
            ArrayList slots = new ArrayList(2);
            for (int i = 0; i < 2; i++) {
                Object slotName = slotNames[i];
                Objects.requireNonNull(slotName);
                slots.add(slotName);
            }
            for (Iterator it = Collections.unmodifiableList(slots).iterator(); it.hasNext();) {
                String slot = (String) it.next();
                if (!rawWidgets.has(slot)) {
                    continue;
                }
                Object value = rawWidgets.get(slot);
                // A slot value must be a string, either empty or in package/class form such as
                // "a.b/a.b.C"; a number or "a b/c" is rejected.
                if (!(value instanceof String) || (!((String) value).isEmpty()
                    && !((String) value).matches("[a-zA-Z0-9_.$]+/[a-zA-Z0-9_.$]+"))) {
                    throw new IllegalArgumentException("Widget không hợp lệ");
                }
                widgets.put(slot, value);
            }
        }
        return new SettingsBundle(validate(settings), Collections.unmodifiableMap(widgets));
    }

    /**
     * validate reads only the keys of this map; each component and app-list key defaults to the
     * empty string.
     */
    private static Map defaults() {
        Map values = new LinkedHashMap();
        SplitLayout layout = SplitLayout.DEFAULT;
        values.put("pip_layout", layout.serialize());
        values.put("pip_custom_layout", layout.serialize());
        values.put("pip_scale_map", "medium");
        values.put("pip_scale_right", "medium");
        values.put("right_content", "camera");
        values.put("map_mode", "embedded");
        values.put("desktop_background", "vf_blue");
        values.put("vehicle_paint", "white");
        values.put("signature_clock_face", 0);
        values.put("climate_quick_actions", "ac,max_ac");
        Object[] componentKeys = {"map_component", "right_component", "camera_component", "music_component",
            "quick_launch_apps", "mini_desktop_apps"};
        ArrayList keys = new ArrayList(6);
        for (int i = 0; i < 6; i++) {
            Object componentKey = componentKeys[i];
            Objects.requireNonNull(componentKey);
            keys.add(componentKey);
        }
        for (Iterator it = Collections.unmodifiableList(keys).iterator(); it.hasNext();) {
            values.put((String) it.next(), "");
        }
        return Collections.unmodifiableMap(values);
    }

    /**
     * Input keys missing from DEFAULTS are dropped silently and absent keys are skipped, so an
     * empty input yields an empty map.
     */
    public static Map validate(Map input) {
        Map output = new LinkedHashMap();
        for (Iterator it = DEFAULTS.keySet().iterator(); it.hasNext();) {
            String key = (String) it.next();
            if (!input.containsKey(key)) {
                continue;
            }
            Object value = input.get(key);
            boolean valid;
            if (key.equals("signature_clock_face")) {
                // The clock face must be an Integer from 0 to 9; a value of any other numeric type
                // fails.
                valid = value instanceof Integer && (Integer) value >= 0 && (Integer) value < 10;
            } else if (!(value instanceof String) || ((String) value).length() > 4096) {
                valid = false;
            } else {
                switch (key) {
                    // Each parsed setting is accepted only when parsing and re-serializing
                    // reproduces the exact string, so any value the parser would rewrite is
                    // refused rather than normalized.
                    case "pip_layout", "pip_custom_layout" -> valid = SplitLayout.parse((String) value)
                        .serialize().equals(value);
                    case "pip_scale_map", "pip_scale_right" -> valid = ToStringBase.formatScale(
                        ToStringBase.parseScale((String) value)).equals(value);
                    case "map_mode" -> valid = value.equals("embedded") || value.equals("widget");
                    case "desktop_background" -> valid = ColorTheme.fromKey((String) value).key.equals(value);
                    case "vehicle_paint" -> valid = MetalFinish.fromKey((String) value).key.equals(value);
                    case "climate_quick_actions" -> valid = ControlType.toKeys(
                        ControlType.fromKeys((String) value)).equals(value);
                    case "mini_desktop_apps", "quick_launch_apps" -> valid = AppUtils.joinComponents(
                        AppUtils.parseComponentList((String) value)).equals(value);
                    case "right_content" -> valid = RightContent.fromValue((String) value).label.equals(value);
                    // The four component keys follow the widget-slot rule: empty, or package/class
                    // form.
                    default -> valid = ((String) value).isEmpty()
                        || ((String) value).matches("[a-zA-Z0-9_.$]+/[a-zA-Z0-9_.$]+");
                }
            }
            if (!valid) {
                throw new IllegalArgumentException("Giá trị không hợp lệ: " + key);
            }
            output.put(key, value);
        }
        return Collections.unmodifiableMap(output);
    }
}
