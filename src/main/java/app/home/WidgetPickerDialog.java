/*
 * Builds a picker over a list of widget providers. The constructor turns each provider into a
 * sorted WidgetEntry, then lays out a header, a count and search bar, and a grid with an overlaid
 * empty message, and finally shows every entry. applyFilter rebuilds filtered from entries and
 * refreshes the count, the empty message and the adapter. bindPreview applies a loaded preview and
 * icon to a card. dismiss stops the background worker, drops pending main-thread posts and empties
 * the thumbnail cache before closing.
 */
package app.home;

import android.appwidget.AppWidgetProviderInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.fennevia.luxhome.HomeActivity;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Bộ chọn widget có ảnh xem trước và ô tìm kiếm. */
public final class WidgetPickerDialog extends BaseDialog {
    public WidgetPickerDialog(
            HomeActivity host,
            ArrayList<AppWidgetProviderInfo> providers,
            String title,
            String preferredPackage,
            AppWidgetProviderInfo currentProvider,
            ResultDispatcher onPicked) {
        // Field initializers run right after this super call and before the rest of the body, so
        // entries, filtered, the worker, the handler and the cache already exist below even though
        // they are declared after the constructor.
        super(host, AppUtils.createBackgroundLayout(host));
        this.activity = host;
        // Uses the same profile:component format as each entry's key. It is empty when no widget
        // is bound yet.
        this.currentKey =
                currentProvider == null
                        ? ""
                        : currentProvider.getProfile()
                                + ":"
                                + currentProvider.provider.flattenToString();

        final PackageManager packageManager = host.getPackageManager();
        for (final AppWidgetProviderInfo provider : providers) {
            final String packageName = provider.provider.getPackageName();
            // If the package cannot be looked up, the package name itself stays as the app name
            // that is shown and searched.
            String appName = packageName;
            try {
                final ApplicationInfo appInfo =
                        packageManager.getApplicationInfo(packageName, 0);
                appName = packageManager.getApplicationLabel(appInfo).toString();
            } catch (PackageManager.NameNotFoundException ignored) {
            }
            entries.add(
                    new WidgetEntry(
                            provider,
                            provider.loadLabel(packageManager),
                            appName,
                            provider.getProfile() + ":" + provider.provider.flattenToString()));
        }
        // Sorted by the ForeignPackageCounter key for the preferred package, then by
        // FieldGetter(0) and FieldGetter(1), both case-insensitive.
        entries.sort(
                Comparator.comparingInt(new ForeignPackageCounter(preferredPackage))
                        .thenComparing(new FieldGetter(0), String.CASE_INSENSITIVE_ORDER)
                        .thenComparing(new FieldGetter(1), String.CASE_INSENSITIVE_ORDER));

        final LinearLayout content = AppUtils.createVerticalLayout(host);
        content.setPadding(
                AppUtils.dpToPx(host, 30),
                AppUtils.dpToPx(host, 24),
                AppUtils.dpToPx(host, 30),
                AppUtils.dpToPx(host, 22));
        contentFrame.addView(
                content,
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        content.addView(
                AppUtils.createHeaderRow(host, "LUX HOME  /  WIDGET", title,
                        new TargetAction(this, 19)));

        final LinearLayout commandBar = new LinearLayout(host);
        commandBar.setGravity(Gravity.CENTER_VERTICAL);
        countLabel =
                AppUtils.createTextView(host, "", 14, -5325103);
        commandBar.addView(
                countLabel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        final EditText search = new EditText(host);
        search.setSingleLine(true);
        search.setTextSize(15f);
        search.setTextColor(-854273);
        search.setHintTextColor(-5325103);
        search.setHint("Tìm widget hoặc ứng dụng…");
        search.setContentDescription("Tìm widget");
        search.setPadding(
                AppUtils.dpToPx(host, 16), 0, AppUtils.dpToPx(host, 16), 0);
        search.setBackground(
                AppUtils.createRoundedBackground(
                        host, -1875623072, 14, 1148096684));
        // The search field's first size is half the screen width in dp, capped at 340: a 600 dp
        // screen gives 300 and a 1280 dp screen gives 340.
        commandBar.addView(
                search,
                AppUtils.createLayoutParams(
                        host,
                        Math.min(340, host.getResources().getConfiguration().screenWidthDp / 2),
                        48));
        content.addView(commandBar);

        final FrameLayout pickerBody = new FrameLayout(host);
        final LinearLayout.LayoutParams bodyParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f);
        bodyParams.topMargin = AppUtils.dpToPx(host, 18);
        content.addView(pickerBody, bodyParams);
        final GridView grid = new GridView(host);
        // Gives about one column per 300 dp after a 60 dp allowance, never fewer than two: 1280 dp
        // gives 1220 / 300 = 4, while 600 dp gives 1, which is raised to 2.
        final int columns = Math.max(2, (host.getResources().getConfiguration().screenWidthDp - 60) / 300);
        grid.setNumColumns(columns);
        grid.setHorizontalSpacing(AppUtils.dpToPx(host, 16));
        grid.setVerticalSpacing(AppUtils.dpToPx(host, 16));
        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        grid.setPadding(0, 0, 0, AppUtils.dpToPx(host, 16));
        grid.setClipToPadding(false);
        grid.setSelector(
                AppUtils.createRoundedBackground(host, 0x2244C8F4, 20, Color.TRANSPARENT));
        pickerBody.addView(
                grid,
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The empty label sits in the same frame as the grid and covers it; applyFilter shows it
        // only when nothing matches.
        emptyLabel =
                AppUtils.createTextView(host, "Không tìm thấy widget", 18, -5325103);
        emptyLabel.setGravity(Gravity.CENTER);
        pickerBody.addView(
                emptyLabel,
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        adapter = new PickerAdapter(this, 1);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(
                new ItemClickListener(this, onPicked, 1));
        search.addTextChangedListener(
                new InputWatcher(this, 1));
        // Focusing the container means the search field does not start with focus.
        content.setFocusableInTouchMode(true);
        content.requestFocus();
        // This must run last because it uses countLabel, emptyLabel and adapter; an empty query
        // matches every entry, so all of them are shown at first.
        applyFilter("");
    }

    public final ArrayList<WidgetEntry> entries = new ArrayList<>();

    public final HomeActivity activity;

    public final PickerAdapter adapter;

    public final TextView countLabel;

    public final TextView emptyLabel;

    /**
     * A single thread runs submitted tasks one at a time in submission order; dismiss shuts it
     * down.
     */
    public final ExecutorService worker = Executors.newSingleThreadExecutor();

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public final BitmapCache thumbCache = new BitmapCache(6 * 1024 * 1024);

    public final String currentKey;

    public final java.util.ArrayList<WidgetEntry> filtered = new java.util.ArrayList<>();

    /**
     * Volatile, so the value set by dismiss is visible to any thread that reads it.
     */
    public volatile boolean dismissed;

    /**
     * NFD splits accented letters into a base letter plus combining marks, which are then removed.
     * đ and Đ have no such split, so they are mapped by hand: "Điều hòa" becomes "dieu hoa".
     */
    public static String normalizeText(String value) {
        return Normalizer.normalize(value, Normalizer.Form.NFD)
                .replaceAll("\\p{M}+", "")
                .replace('đ', 'd')
                .replace('Đ', 'D')
                .toLowerCase(Locale.ROOT);
    }

    /**
     * A null bitmap means no preview: the icon and notice are shown instead. The shape label is
     * set only for available previews on cards whose tag differs from currentKey. A ratio of 2 or
     * more is horizontal, below 0.77 is vertical, and anything else is block. For example, 400x150
     * gives 2.67, which is horizontal.
     */
    public void bindPreview(WidgetCardView card, BitmapEntry loaded) {
        final ImageView preview = card.previewView;
        final TextView notice = card.noticeView;
        final ImageView appIcon = card.appIconView;
        final Bitmap bitmap = loaded.bitmap;
        preview.setImageBitmap(bitmap);
        final boolean unavailable = bitmap == null;
        // A card whose tag equals currentKey keeps its footer text, and so does any card without a
        // bitmap.
        if (!unavailable && !this.currentKey.equals(card.getTag())) {
            final float ratio = bitmap.getWidth() / (float) bitmap.getHeight();
            final String type;
            if (ratio >= 2f) {
                type = "D\u1EA1ng ngang";
            } else {
                type = ratio < 0.77f ? "D\u1EA1ng d\u1ECDc" : "D\u1EA1ng kh\u1ED1i";
            }
            card.footerView.setText(type + " \u00B7 Ch\u1EA1m \u0111\u1EC3 th\u00EAm");
        }
        appIcon.setImageDrawable(loaded.icon);
        // The app icon and the notice are shown or hidden together, and only when there is no
        // preview.
        appIcon.setVisibility(unavailable ? View.VISIBLE : View.GONE);
        notice.setText("\u1EE8ng d\u1EE5ng kh\u00F4ng cung c\u1EA5p \u1EA3nh xem tr\u01B0\u1EDBc");
        notice.setVisibility(unavailable ? View.VISIBLE : View.GONE);
    }

    public void applyFilter(String query) {
        // The query is normalized the same way as the entry text, so accents and case do not
        // matter: "hoa" finds "Hòa".
        final String normalizedQuery = normalizeText(query.trim());
        filtered.clear();
        for (final WidgetEntry entry : entries) {
            // Label and app name are joined with a space, so a query can match either one, or the
            // end of the label together with the start of the app name.
            final String searchText = normalizeText(entry.label + " " + entry.appName);
            if (searchText.contains(normalizedQuery)) {
                filtered.add(entry);
            }
        }
        countLabel.setText(filtered.size() + " mẫu widget · Chạm hình để thêm");
        emptyLabel.setVisibility(filtered.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void dismiss() {
        // The flag is set first. shutdownNow then interrupts a running task and drops queued ones,
        // and removeCallbacksAndMessages(null) clears everything pending on mainHandler, so
        // nothing already posted there runs after closing.
        this.dismissed = true;
        this.worker.shutdownNow();
        this.mainHandler.removeCallbacksAndMessages(null);
        this.thumbCache.evictAll();
        super.dismiss();
    }

}
