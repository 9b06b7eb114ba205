/*
 * Builds the head-unit world before the activity (car values, HVAC module, apps, memory, storage),
 * then moves the paused main looper by hand and captures the screen and its texts.
 */
package io.fennevia.luxhome.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.usb.Ch340HvacModule;

import io.fennevia.luxhome.HomeActivity;
import io.fennevia.luxhome.HvacSerialService;
import io.fennevia.luxhome.embed.HeadUnitShell;
import io.fennevia.luxhome.embed.PaneSurfaceShadow;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The app's start on this machine: Robolectric plays the head unit (the host), launches
 * HomeActivity as the launcher at a landscape head-unit size, runs its main looper for a few
 * seconds of clock, saves the screen as target/home.png and prints the texts the dashboard shows.
 * The FYT CAN service stand-in sends a moving car (18 km/h, 1200 RPM, 13.8 V, ACC on), and the
 * CH340 HVAC module stand-in is plugged in, so the climate strip shows its temperatures. The
 * head unit's apps are installed and its shell side of the embed bridge is attached, so the map
 * pane opens the map app. The head unit has 4 GB of RAM (1.5 GB free) and 32 GB of storage (20 GB
 * free) for the app's data directory, which the status strip's rings show.
 * Run with: mvn -q test -Dtest=HomeStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi", shadows = PaneSurfaceShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FytServiceStandIn car = FytServiceStandIn.install(app);
        car.sendMovingCar();
        Ch340HvacModule module = Ch340HvacModule.plugIn(app);
        HeadUnitApps.install();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4_000_000_000L;
        memory.availMem = 1_500_000_000L;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        int totalBlocks = (int) (32_000_000_000L / ShadowStatFs.BLOCK_SIZE);
        int freeBlocks = (int) (20_000_000_000L / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(app.getDataDir(), totalBlocks, freeBlocks, freeBlocks);
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().visible().get();
        HeadUnitShell.start();
        // The launcher's first USB try is 12 s after start; the system's part of starting the
        // HVAC service it asks for is done here, as Robolectric only records the start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
        for (Intent started : shadowOf(app).getAllStartedServices()) {
            if (new ComponentName(app, HvacSerialService.class).equals(started.getComponent())) {
                Robolectric.buildService(HvacSerialService.class, started).create().startCommand(0, 1);
            }
        }
        // A moving car keeps sending its values (readings older than 5 s are dropped); the
        // module's frames arrive on real threads.
        car.sendMovingCar();
        // Robolectric's main looper stays paused unless idled, unlike a device's, which runs by
        // itself; each round sleeps 20 ms of real time for the module's threads, then runs 20 ms
        // of looper clock, about 3 s in all.
        for (int i = 0; i < 150; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        View root = activity.getWindow().getDecorView();
        save(root, new File("target/home.png"));
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("Lux Home shows:");
        for (String text : texts) System.out.println("  " + text);
        module.unplug();
    }

    static void save(View root, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved: " + file.getAbsolutePath() + " (" + root.getWidth() + "x" + root.getHeight() + ")");
    }

    /** Texts of the shown TextViews, in layout order. */
    static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView text && text.getText().length() > 0) {
            texts.add(text.getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), texts);
        }
    }
}
