/*
 * Builds an AttributionSource for the calling uid with the shell package name set; on API 31 and
 * later the caller chains createBuilder, setShellPackage and then build.
 */
package io.fennevia.luxhome.embed;

import android.content.AttributionSource;

/** Builds the shell's AttributionSource on Android 12 and later. */
public abstract class AttributionHelper {
    public static void init() {}

    public static AttributionSource.Builder createBuilder(int uid) {
        return new AttributionSource.Builder(uid);
    }

    public static AttributionSource.Builder setShellPackage(AttributionSource.Builder builder) {
        return builder.setPackageName("com.android.shell");
    }
}
