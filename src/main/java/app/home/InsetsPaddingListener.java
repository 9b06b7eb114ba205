/*
 * Pads a view by the system insets plus a fixed margin. Mode 0 uses the home screen layout and any
 * other mode the walk-away settings layout. Both return the insets unchanged, so child views still
 * receive them.
 */
package app.home;

import android.app.Activity;
import android.graphics.Insets;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import io.fennevia.luxhome.HomeActivity;
import io.fennevia.luxhome.WalkAwaySettingsActivity;

public final class InsetsPaddingListener implements View.OnApplyWindowInsetsListener {
    public final Activity activity;
    public final int mode;

    public InsetsPaddingListener(Activity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override // android.view.View.OnApplyWindowInsetsListener
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        switch (this.mode) {
            case 0:
                HomeActivity home = (HomeActivity) this.activity;
                home.getClass();
                Insets systemInsets;
                // From API 30 the shared AppUtils helper supplies the insets.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    systemInsets = AppUtils.getSystemInsets(windowInsets);
                } else {
                    // Older releases only account for the display cutout
                    DisplayCutout cutout = windowInsets.getDisplayCutout();
                    if (cutout == null) {
                        systemInsets = Insets.NONE;
                    } else {
                        systemInsets = Insets.of(cutout.getSafeInsetLeft(), cutout.getSafeInsetTop(), cutout.getSafeInsetRight(), cutout.getSafeInsetBottom());
                    }
                }
                float density = home.getResources().getDisplayMetrics().density;
                // Margins are 8 dp on the left, right and bottom and 4 dp on top, converted with
                // the display density. At density 2.0, a 10 px left inset becomes 10 + 16 = 26 px.
                view.setPadding(systemInsets.left + Math.round(8.0f * density), systemInsets.top + Math.round(4.0f * density), systemInsets.right + Math.round(8.0f * density), systemInsets.bottom + Math.round(density * 8.0f));
                return windowInsets;
            default:
                WalkAwaySettingsActivity settings = (WalkAwaySettingsActivity) this.activity;
                settings.getClass();
                Insets settingsInsets = AppUtils.getSystemInsets(windowInsets);
                // Margins are 24 dp on the left, right and bottom and 20 dp on top, converted by
                // the activity's dp helper.
                view.setPadding(settingsInsets.left + settings.dp(24), settingsInsets.top + settings.dp(20), settingsInsets.right + settings.dp(24), settingsInsets.bottom + settings.dp(24));
                return windowInsets;
        }
    }
}
