/*
 * Predicate over ResolveInfo values that is true for this app's own activities and for activities
 * their package does not export. Any other argument type throws ClassCastException at the cast.
 */
package app.home;

import android.content.pm.ResolveInfo;

import io.fennevia.luxhome.HomeActivity;

import java.util.function.Predicate;

/** Matches activities of this app itself or ones that are not exported. */
public final class HiddenAppFilter implements Predicate {
    public final HomeActivity activity;

    public HiddenAppFilter(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean test(Object value) {
        ResolveInfo resolve = (ResolveInfo) value;
        // Own-package activities match even when exported; activities of other packages match only
        // when not exported.
        boolean ownPackage = activity.getPackageName().equals(resolve.activityInfo.packageName);
        return ownPackage || !resolve.activityInfo.exported;
    }
}
