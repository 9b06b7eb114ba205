/*
 * Tests for the settings backup codec: validate checks each known key against its own allowed
 * forms, drops unknown keys and caps value length, while parseBundle checks the raw text size, the
 * format and schema header and the widgets map before anything is returned. A rejected value
 * raises IllegalArgumentException whose message names the offending key, and a missing settings
 * object surfaces as JSONException. Each bad value is checked on its own in a single-key map, so
 * one failure cannot hide another.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The backup file rules: each key's check, the size limits, unknown keys, format and widgets. */
@RunWith(RobolectricTestRunner.class)
public class SettingsCodecTest {

    /**
     * A mutable HashMap, so a test can add more keys to it before validating.
     */
    static Map<String, Object> one(String key, Object value) {
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    @Test
    public void eachKeyAcceptsItsOwnFormsOnly() {
        // The defaults must pass unchanged, so validation never rejects or rewrites a value the
        // app ships with.
        assertEquals(SettingsCodec.DEFAULTS, SettingsCodec.validate(SettingsCodec.DEFAULTS));
        Map<String, Object> good = new LinkedHashMap<>();
        good.put("pip_layout", "2500,5000");
        good.put("pip_scale_map", "small");
        good.put("pip_scale_right", "large");
        good.put("right_content", "desktop");
        good.put("map_mode", "widget");
        good.put("desktop_background", "aurora");
        good.put("vehicle_paint", "red");
        good.put("signature_clock_face", 9);
        good.put("climate_quick_actions", "ion,ac,sync,max_ac,front_defog");
        // Component lists are newline-separated package/class pairs.
        good.put("quick_launch_apps", "a.b/a.b.C\nc.d/c.d.E");
        good.put("map_component", "a.b/a.b.Map");
        assertEquals(good, SettingsCodec.validate(good));
        // The first of each pair is the key, the second a value that must fail: a space after the
        // comma, dividers at 1% and 2%, labels in place of codes, an out-of-range face 10 or a
        // face given as a string, a duplicated or over-long action list, an empty list line, a
        // component with no slash, and a number where text belongs.
        Object[][] bad = {
            {"pip_layout", "2500, 5000"}, {"pip_layout", "100,200"},
            {"pip_scale_map", "Vừa"}, {"pip_scale_right", "2"},
            {"right_content", "Camera"}, {"map_mode", "fullscreen"},
            {"desktop_background", "white"}, {"vehicle_paint", "vf_blue"},
            {"signature_clock_face", 10}, {"signature_clock_face", "1"},
            {"climate_quick_actions", "ac,ac"}, {"climate_quick_actions", "ac,max_ac,ion,recirculation,front_defog,sync"},
            {"mini_desktop_apps", "a.b/a.b.C\n\nc.d/c.d.E"}, {"camera_component", "a.b"}, {"music_component", 5},
        };
        for (Object[] entry : bad) {
            IllegalArgumentException error = assertThrows(entry[0] + "=" + entry[1], IllegalArgumentException.class,
                    () -> SettingsCodec.validate(one((String) entry[0], entry[1])));
            // The message is built from the key alone, so it never echoes the rejected value.
            assertEquals("Giá trị không hợp lệ: " + entry[0], error.getMessage());
        }
        // fromKeys keeps only the first five of six actions, while validate rejects the same six.
        assertEquals(5, ControlType.fromKeys("ac,max_ac,ion,recirculation,front_defog,sync").size());
    }

    @Test
    public void unknownKeysDropAndSizesAreLimited() throws Exception {
        Map<String, Object> input = one("wallpaper_uri", "x");
        input.put("vehicle_paint", "black");
        // The unknown key is dropped without an error while the known one survives.
        assertEquals(one("vehicle_paint", "black"), SettingsCodec.validate(input));
        // "a/" plus 4094 characters gives 4096 in all, the longest component accepted; one more
        // character is rejected.
        String longest = "a/" + "b".repeat(4094);
        assertEquals(longest, SettingsCodec.validate(one("map_component", longest)).get("map_component"));
        assertThrows(IllegalArgumentException.class, () -> SettingsCodec.validate(one("map_component", longest + "b")));
        // JSON would ignore the trailing spaces, so the rejection shows that the size check runs
        // on the raw text before parsing.
        String padded = "{\"format\":\"LuxHome\",\"schema\":1,\"settings\":{}}" + " ".repeat(262144);
        assertEquals("File quá lớn", assertThrows(IllegalArgumentException.class,
                () -> SettingsCodec.parseBundle(padded)).getMessage());
        // The same document without padding parses, with an empty settings map.
        assertTrue(SettingsCodec.parseBundle(padded.trim()).settings.isEmpty());
    }

    @Test
    public void bundleNeedsFormatSchemaAndWellFormedWidgets() throws Exception {
        // The format name is compared exactly, and schema must be the number 1, not the string "1"
        // and not 2.
        for (String head : new String[] {"\"format\":\"Lux\",\"schema\":1", "\"format\":\"LuxHome\",\"schema\":\"1\"",
                "\"format\":\"LuxHome\",\"schema\":2"}) {
            assertThrows(head, IllegalArgumentException.class, () -> SettingsCodec.parseBundle("{" + head + ",\"settings\":{}}"));
        }
        // A missing settings object is not turned into IllegalArgumentException but left as the
        // JSON library's error.
        assertThrows(JSONException.class, () -> SettingsCodec.parseBundle("{\"format\":\"LuxHome\",\"schema\":1}"));
        String head = "{\"format\":\"LuxHome\",\"schema\":1,\"settings\":{},\"widgets\":";
        assertEquals("Widget không hợp lệ", assertThrows(IllegalArgumentException.class,
                () -> SettingsCodec.parseBundle(head + "{\"map\":\"com.w\"}}")).getMessage());
        // An empty value clears a slot and is kept, while the unknown "clock" slot is dropped.
        SettingsBundle bundle = SettingsCodec.parseBundle(head + "{\"music\":\"com.z/com.z.W\",\"map\":\"\",\"clock\":\"x\"}}");
        assertEquals(Map.of("music", "com.z/com.z.W", "map", ""), bundle.widgets);
    }
}
