/*
 * Registers apps in Robolectric's package manager, each a package with one exported, enabled
 * activity matched by a MAIN/LAUNCHER intent filter. Widget providers are added to Robolectric's
 * widget manager, with their minimum size converted from dp to pixels using the current display
 * density. zingWidgetViews builds a view tree whose ids are generated at runtime.
 */
package io.fennevia.luxhome.host;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Plain stand-in for the third-party apps a head unit has installed (maps, video, music, browser)
 * and the widget providers they ship, which cannot run here: each app is a package with one
 * exported MAIN/LAUNCHER activity in Robolectric's package manager, each provider an entry in
 * Robolectric's widget manager. The launcher finds them the way it finds real ones.
 */
public final class HeadUnitApps {
    public static final String MAPS = "com.google.android.apps.maps/com.google.android.apps.maps.MainActivity";
    public static final String YOUTUBE = "com.google.android.youtube/com.google.android.youtube.MainActivity";
    public static final String ZING = "com.zing.mp3/com.zing.mp3.MainActivity";
    public static final String CHROME = "com.android.chrome/com.android.chrome.MainActivity";
    public static final String VIETMAP = "vn.vietmap.live/vn.vietmap.live.MainActivity";
    public static final String ZING_WIDGET = "com.zing.mp3/com.zing.mp3.ui.appwidget.ZibaAppWidget";

    private HeadUnitApps() {}

    /** The apps the launcher expects (maps, YouTube, Zing MP3, Chrome, Vietmap) and the Zing MP3 widget. */
    public static void install() {
        installApp(MAPS, "Maps");
        installApp(YOUTUBE, "YouTube");
        installApp(ZING, "Zing MP3");
        installApp(CHROME, "Chrome");
        installApp(VIETMAP, "Vietmap Live");
        installWidget(ZING_WIDGET, "Zing MP3", 180, 88);
    }

    /** Installs a package whose launcher activity is {@code component} ("package/class"). */
    public static void installApp(String component, String label) {
        ComponentName name = ComponentName.unflattenFromString(component);
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = name.getPackageName();
        app.nonLocalizedLabel = label;
        app.enabled = true;
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = name.getPackageName();
        activity.name = name.getClassName();
        activity.nonLocalizedLabel = label;
        activity.exported = true;
        activity.enabled = true;
        activity.applicationInfo = app;
        PackageInfo info = new PackageInfo();
        info.packageName = name.getPackageName();
        info.applicationInfo = app;
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).installPackage(info);
        shadowOf(context.getPackageManager()).addOrUpdateActivity(activity);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(name, launcher);
    }

    /** Offers a widget provider ("package/class") with the given minimum size in dp. */
    public static void installWidget(String provider, String label, int widthDp, int heightDp) {
        Context context = RuntimeEnvironment.getApplication();
        float density = context.getResources().getDisplayMetrics().density;
        ComponentName name = ComponentName.unflattenFromString(provider);
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = name;
        info.minWidth = Math.round(widthDp * density);
        info.minHeight = Math.round(heightDp * density);
        ActivityInfo receiver = new ActivityInfo();
        receiver.packageName = name.getPackageName();
        receiver.name = name.getClassName();
        receiver.nonLocalizedLabel = label;
        receiver.applicationInfo = new ApplicationInfo();
        receiver.applicationInfo.packageName = name.getPackageName();
        info.providerInfo = receiver;
        shadowOf(AppWidgetManager.getInstance(context)).addInstalledProvider(info);
    }

    /**
     * The Zing MP3 music widget's views as its update puts them in the host view, with the ids the
     * app's resources give the names imgThumb, bg, tvTitle, tvArtist and buttons.
     */
    public static View zingWidgetViews(Context context) {
        Map<String, Integer> ids = new HashMap<>();
        // Only id lookups in the com.zing.mp3 package resolve here, and they resolve to the
        // generated view ids recorded by named. Any other resource type or package, or a name not
        // yet recorded, gives 0.
        ShadowPackageManager.resources.put("com.zing.mp3", new Resources(new AssetManager(), null, null) {
            @Override
            public int getIdentifier(String name, String type, String packageName) {
                return "id".equals(type) && "com.zing.mp3".equals(packageName) ? ids.getOrDefault(name, 0) : 0;
            }
        });
        FrameLayout content = new FrameLayout(context);
        content.addView(named(new ImageView(context), "bg", ids));
        content.addView(named(new ImageView(context), "imgThumb", ids), new FrameLayout.LayoutParams(120, 120));
        RelativeLayout text = new RelativeLayout(context);
        text.setPadding(12, 12, 12, 12);
        content.addView(text);
        text.addView(named(new TextView(context), "tvTitle", ids), new RelativeLayout.LayoutParams(-1, -2));
        RelativeLayout.LayoutParams below = new RelativeLayout.LayoutParams(-1, -2);
        below.addRule(RelativeLayout.BELOW, ids.get("tvTitle"));
        text.addView(named(new TextView(context), "tvArtist", ids), below);
        RelativeLayout.LayoutParams row = new RelativeLayout.LayoutParams(-1, -2);
        row.addRule(RelativeLayout.BELOW, ids.get("tvArtist"));
        text.addView(named(new LinearLayout(context), "buttons", ids), row);
        return content;
    }

    static View named(View view, String name, Map<String, Integer> ids) {
        view.setId(View.generateViewId());
        ids.put(name, view.getId());
        return view;
    }
}
