/*
 * Saves a compound button's checked state under the given key and then runs the callback.
 */
package app.home;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

public final class PrefToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final SharedPreferences prefs;
    public final String key;
    public final ActivityActionTask callback;

    public PrefToggleListener(SharedPreferences prefs, String key, ActivityActionTask callback) {
        this.prefs = prefs;
        this.key = key;
        this.callback = callback;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        // apply updates the in-memory preferences at once and writes to disk later, so the
        // callback already reads the new value.
        prefs.edit().putBoolean(key, checked).apply();
        callback.run();
    }
}
