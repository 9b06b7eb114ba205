package app.home;

import android.app.Activity;
import android.content.Context;
import android.graphics.Insets;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import io.fennevia.luxhome.HomeActivity;
import io.fennevia.luxhome.WalkAwaySettingsActivity;

/**
 * Pads a view by the system insets plus a fixed margin. Mode 0 expects a HomeActivity and any
 * other mode a WalkAwaySettingsActivity, so a mismatched activity fails the cast.
 */
public final class InsetsPaddingListener implements View.OnApplyWindowInsetsListener {
    public final Activity activity;
    public final int mode;

    public InsetsPaddingListener(Activity activity, int i) {
        this.mode = i;
        this.activity = activity;
    }

    @Override // android.view.View.OnApplyWindowInsetsListener
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        switch (this.mode) {
            case 0:
                HomeActivity homeActivity = (HomeActivity) this.activity;
                int i = HomeActivity.STATE_NONE;
                homeActivity.getClass();
                Insets systemInsets;
                // From API 30 the full system insets are used. Older releases use only the
                // cutout's safe area, and no cutout means zero inset.
                if (Build.VERSION.SDK_INT >= 30) {
                    systemInsets = AppUtils.getSystemInsets(windowInsets);
                } else {
                    // Older releases only account for the display cutout
                    DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                    if (displayCutout == null) {
                        systemInsets = Insets.NONE;
                    } else {
                        systemInsets = Insets.of(displayCutout.getSafeInsetLeft(), displayCutout.getSafeInsetTop(), displayCutout.getSafeInsetRight(), displayCutout.getSafeInsetBottom());
                    }
                }
                // Margins are 8 dp on the sides and bottom and 4 dp on top, each rounded to whole
                // pixels. At density 2.0 that is 16 px and 8 px.
                float f = ((Context) homeActivity).getResources().getDisplayMetrics().density;
                view.setPadding(systemInsets.left + Math.round(8.0f * f), systemInsets.top + Math.round(4.0f * f), systemInsets.right + Math.round(8.0f * f), systemInsets.bottom + Math.round(f * 8.0f));
                // The insets are returned unchanged, so dispatch continues with them.
                return windowInsets;
            default:
                WalkAwaySettingsActivity walkAwaySettingsActivity = (WalkAwaySettingsActivity) this.activity;
                int i2 = WalkAwaySettingsActivity.DEFAULT_MODE;
                walkAwaySettingsActivity.getClass();
                Insets systemInsets2 = AppUtils.getSystemInsets(windowInsets);
                // Settings uses wider margins: 24 dp on the sides and bottom and 20 dp on top,
                // converted by the activity's dp.
                view.setPadding(systemInsets2.left + walkAwaySettingsActivity.dp(24), systemInsets2.top + walkAwaySettingsActivity.dp(20), systemInsets2.right + walkAwaySettingsActivity.dp(24), systemInsets2.bottom + walkAwaySettingsActivity.dp(24));
                return windowInsets;
        }
    }
}
