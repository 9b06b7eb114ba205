/*
 * Hosts another app's activity inside a SurfaceView tile, or shows a tappable placeholder icon
 * when no app is chosen or the embed connection is down. updateEmbed runs when the view is
 * attached, when the surface is created or changed, and from size and connection callbacks. It
 * picks a render size and density, resizes the surface if needed, and then queues an
 * EmbedOpenTask. Open, release and back commands go to a single-thread executor shared by every
 * view of the same slot kind, so they run in submission order. Each update, release and surface
 * loss increments generation, and commands carry surfaceToken, which releaseEmbed replaces.
 */
package app.home;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Matrix;
import android.os.Binder;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import io.fennevia.luxhome.HomeActivity;
import io.fennevia.luxhome.R;
import io.fennevia.luxhome.embed.EmbedConnection;
import io.fennevia.luxhome.embed.EmbedRenderSize;
import io.fennevia.luxhome.embed.EmbedRetryBudget;
import io.fennevia.luxhome.embed.EmbedSlot;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class EmbedSlotView extends FrameLayout implements SurfaceHolder.Callback {
    /**
     * One static single-thread executor per slot kind, so every view of that kind queues its work
     * in one order; slots other than MAP and RIGHT share cameraExecutor.
     */
    public static final ExecutorService mapExecutor = Executors.newSingleThreadExecutor();
    public static final ExecutorService cameraExecutor = Executors.newSingleThreadExecutor();
    public static final ExecutorService rightExecutor = Executors.newSingleThreadExecutor();
    public static final Binder ownerToken = new Binder();
    public final ExecutorService executor;
    public final EmbedSlot slot;
    public final ComponentName component;
    public final String componentLabel;
    public final String label;
    public final SurfaceView surfaceView;
    public final FrameLayout placeholder;
    public final EmbedRetryBudget retryBudget = new EmbedRetryBudget();
    public final RefreshTask retryRunnable = new RefreshTask(this, 0);
    /**
     * Replaced in releaseEmbed so commands queued afterwards refer to a new token, while the
     * release command keeps the old one.
     */
    public Binder surfaceToken = new Binder();
    public final RefreshTask connectionCallback = new RefreshTask(this, 1);
    /**
     * volatile so a write on one thread is seen by reads on another.
     */
    public volatile long generation;
    public volatile boolean attached;
    /**
     * -1 while nothing is rendered; sendBack acts only when this is 0 or more.
     */
    public int displayId = -1;
    public final Matrix transform = new Matrix();
    /**
     * Last size an open was queued with, set just before EmbedOpenTask is submitted.
     */
    public EmbedRenderSize renderSize;
    public final RefreshTask sizeRunnable = new RefreshTask(this, 0);
    public boolean paused;
    public boolean compactPerformance;
    /**
     * Expected to be 1, 2 or 3, which updateEmbed maps to scales 0.85, 1.0 and 1.2.
     */
    public int pipScale;

    public EmbedSlotView(
            HomeActivity activity,
            SharedPreferences preferences,
            EmbedSlot slot,
            Runnable onPick,
            Runnable onOptions) {
        // The short form uses the slot's own key as the preference key and picks the label by
        // whether the slot is MAP.
        this(activity, preferences, slot, slot.key, slot == EmbedSlot.MAP ? "Bản đồ" : "Camera", onPick, onOptions);
    }

    public EmbedSlotView(
            HomeActivity activity,
            SharedPreferences preferences,
            EmbedSlot slot,
            String preferenceKey,
            String label,
            Runnable onPick,
            Runnable onOptions) {
        super(activity);
        this.slot = slot;
        // MAP and RIGHT get their own executors; every other slot uses cameraExecutor.
        this.executor = slot == EmbedSlot.MAP ? mapExecutor : slot == EmbedSlot.RIGHT ? rightExecutor : cameraExecutor;
        this.label = label;
        this.compactPerformance = preferences.getBoolean("performance_compact", false);
        this.pipScale = ToStringBase.parseScale(preferences.getString(slot == EmbedSlot.MAP ? "pip_scale_map" : "pip_scale_right", null));
        setBackgroundColor(-1978590160);
        // A missing or empty saved value has no '/', so unflattenFromString gives null.
        ComponentName saved = ComponentName.unflattenFromString(preferences.getString(preferenceKey + "_component", ""));
        // Only the map slot falls back to the maps app's launch activity, and that choice is saved
        // under map_component.
        if (saved == null && slot == EmbedSlot.MAP) {
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.google.android.apps.maps");
            if (intent != null) {
                saved = intent.getComponent();
                preferences.edit().putString("map_component", saved.flattenToString()).apply();
            }
        }
        this.component = saved;
        String appLabel = label;
        // If the activity cannot be found, the label passed in is kept as the component label.
        if (this.component != null) {
            try {
                appLabel = activity.getPackageManager().getActivityInfo(this.component, 0).loadLabel(activity.getPackageManager()).toString();
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        this.componentLabel = appLabel;
        FrameLayout container = new FrameLayout(activity);
        this.surfaceView = new SurfaceView(activity);
        this.surfaceView.getHolder().addCallback(this);
        this.surfaceView.setContentDescription("Vùng ứng dụng " + this.label.toLowerCase(Locale.ROOT) + " thật");
        this.surfaceView.setOnTouchListener(new EmbedTouchListener(this, slot));
        container.addView(this.surfaceView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.placeholder = new FrameLayout(activity);
        ImageView icon = new ImageView(activity);
        icon.setImageResource(slot == EmbedSlot.MAP ? R.drawable.mdi_navigation_variant_outline
                : slot == EmbedSlot.RIGHT ? R.drawable.mdi_view_grid_outline : R.drawable.mdi_camera_outline);
        icon.setImageTintList(ColorStateList.valueOf(-5325103));
        icon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        // A 48 dp icon converted to pixels; at density 2.0 it is 96 px square.
        float iconSize = 48;
        this.placeholder.addView(icon, new FrameLayout.LayoutParams(
                Math.round(getResources().getDisplayMetrics().density * iconSize),
                Math.round(iconSize * getResources().getDisplayMetrics().density), Gravity.CENTER));
        this.placeholder.setBackgroundColor(-1978590160);
        this.placeholder.setFocusable(true);
        this.placeholder.setOnClickListener(new ClickHandler(this, onPick, onOptions, 1));
        this.placeholder.setContentDescription("Chạm để thiết lập " + this.label.toLowerCase(Locale.ROOT));
        container.addView(this.placeholder, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        FrameLayout.LayoutParams fill = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(container, fill);
    }

    /**
     * Does nothing while detached or paused. Otherwise it cancels a pending retry and increments
     * generation, and the new value is the one handed to the open task.
     */
    public final void updateEmbed() {
        if (attached && !paused) {
            removeCallbacks(retryRunnable);
            long generation = this.generation += 1L;
            // No app chosen: the placeholder prompts for a choice, and displayId is reset so
            // sendBack does nothing.
            if (this.component == null) {
                displayId = -1;
                placeholder.setContentDescription("Chọn ứng dụng " + this.label.toLowerCase(Locale.ROOT));
                placeholder.setVisibility(View.VISIBLE);
                return;
            }
            // Connection down: the placeholder prompts for connection setup instead of a choice.
            if (!EmbedConnection.connected()) {
                displayId = -1;
                placeholder.setContentDescription("Chạm để thiết lập kết nối "
                        + this.label.toLowerCase(Locale.ROOT));
                placeholder.setVisibility(View.VISIBLE);
                return;
            }
            // Only a valid surface of at least 64 px per side is handed to the embedded app.
            if (surfaceView.getHolder().getSurface().isValid() && surfaceView.getWidth() >= 64 && surfaceView.getHeight() >= 64) {
                String componentName = this.component.flattenToString();
                int width = surfaceView.getWidth();
                int height = surfaceView.getHeight();
                int densityDpi = getResources().getDisplayMetrics().densityDpi;
                // The map slot is capped at 160 dpi; other slots use the display density.
                int dpi = slot == EmbedSlot.MAP ? Math.min(densityDpi, 160) : densityDpi;
                float scale;
                // pipScale 1 gives 0.85, 2 gives 1.0 and 3 gives 1.2; any other value ends the
                // call with an exception.
                if (pipScale != 1) {
                    if (pipScale != 2) {
                        if (pipScale != 3) {
                            throw null;
                        }
                        scale = 1.2F;
                    } else {
                        scale = 1.0F;
                    }
                } else {
                    scale = 0.85F;
                }
                // The density passed is scale times dpi, clamped to 120..480. Example: a 320 dpi
                // display with pipScale 1 gives round(0.85 * 320) = 272 for a camera slot, while
                // the map is capped at 160 and gives 136.
                EmbedRenderSize size = EmbedRenderSize.of(width, height,
                        Math.max(120, Math.min(480, Math.round(scale * dpi))), compactPerformance);
                // getSurfaceFrame reports the buffer size, which differs from the view size until
                // a setFixedSize request has taken effect.
                if (surfaceView.getHolder().getSurfaceFrame().width() == size.width()
                        && surfaceView.getHolder().getSurfaceFrame().height() == size.height()) {
                    renderSize = size;
                    // generation and the current surfaceToken are passed in now, so the task keeps
                    // this call's values even if later calls change the fields.
                    executor.execute(new EmbedOpenTask(this, generation, surfaceToken, size.width(), size.height(), size.density(), componentName));
                    return;
                }
                // Resize the surface first; the embed is attached once the new size is reported.
                surfaceView.getHolder().setFixedSize(size.width(), size.height());
            }
        }
    }

    /**
     * Queues a back command for the current token only while something is rendered.
     */
    public final void sendBack() {
        // Queued only while something is rendered, which means displayId is 0 or more.
        if (displayId >= 0) {
            EmbedCommand task = new EmbedCommand(this, surfaceToken, 2);
            executor.execute(task);
        }
    }

    /**
     * Increments generation, marks nothing rendered and swaps in a new token before queuing the
     * release for the old one, so a later updateEmbed opens against the new token.
     */
    public final void releaseEmbed() {
        generation += 1L;
        displayId = -1;
        Binder oldToken = this.surfaceToken;
        this.surfaceToken = new Binder();
        executor.execute(new EmbedCommand(this, oldToken, 1));
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        EmbedConnection.listen(connectionCallback);
        updateEmbed();
    }

    @Override
    public final void onDetachedFromWindow() {
        attached = false;
        // Pending retry and size callbacks are dropped before the release is queued.
        removeCallbacks(retryRunnable);
        removeCallbacks(sizeRunnable);
        releaseEmbed();
        EmbedConnection.unlisten(connectionCallback);
        super.onDetachedFromWindow();
    }

    @Override
    public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Removing before posting leaves at most one pending size run, even when several size
        // changes come before it executes.
        removeCallbacks(sizeRunnable);
        post(sizeRunnable);
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        updateEmbed();
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        updateEmbed();
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        removeCallbacks(retryRunnable);
        generation += 1L;
        displayId = -1;
        // Unlike releaseEmbed the token is kept, so the updateEmbed after the next surfaceCreated
        // opens with the same token.
        executor.execute(new EmbedCommand(this, surfaceToken, 0));
    }
}
