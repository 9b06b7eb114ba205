/*
 * Builds one of two full-screen dialogs, chosen by the constructor and recorded in kind: an update
 * screen driven by UpdateManager, or a searchable app picker. Both screens reuse the same untyped
 * fields with different contents, so every cast in applyFilter and refreshState depends on the
 * screen that was built. On the update screen, buttons hand numbered actions to UpdateDialogAction
 * and TwoArgTask, and refreshState redraws status and button states; it runs at construction and,
 * while the dialog is started, whenever the manager calls its listeners. On the picker screen,
 * typing in the search field re-runs applyFilter, which fills the list the grid adapter shows, and
 * a tap passes the chosen item to the caller and dismisses.
 */
package app.home;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;
import android.widget.TextView;

import io.fennevia.luxhome.R;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Locale;
import java.util.function.Consumer;

public final class UpdateDialog extends BaseDialog {
    /** 1 for the update screen, 0 for the app picker. */
    public final int kind;
    // The remaining fields are shared by both screens. In the app picker, updater holds the
    // context, download the full app list, install the filtered list, feedUrl the pick hint,
    // listener the grid adapter, status the result count and check the empty-result label.
    public final Object updater;
    public final TextView status;
    public final TextView check;
    public final Object download;
    public final Object install;
    public final Object feedUrl;
    public final Object listener;

    /**
     * Builds the update screen, with kind 1. Here updater is the UpdateManager, check, download
     * and install are the three action buttons, and feedUrl is the URL field; refreshState runs
     * last so the status and button states are set before the dialog first shows.
     */
    public UpdateDialog(Activity owner) {
        super(owner, AppUtils.createBackgroundLayout(owner));
        kind = 1;
        // This Runnable is the object onStart registers with the manager and onStop removes, so it
        // must be the same instance both times.
        listener = (Runnable) this::refreshState;
        updater = UpdateManager.getInstance(owner);

        LinearLayout panel = AppUtils.createVerticalLayout(owner);
        panel.setPadding(AppUtils.dpToPx(owner, 28), AppUtils.dpToPx(owner, 24),
                AppUtils.dpToPx(owner, 28), AppUtils.dpToPx(owner, 24));
        contentFrame.addView(panel, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        panel.addView(AppUtils.createHeaderRow(owner, "HỆ THỐNG  /  PHIÊN BẢN", "Cập nhật Lux Home",
                this::dismiss));

        ScrollView scroll = new ScrollView(owner);
        LinearLayout content = AppUtils.createVerticalLayout(owner);
        scroll.addView(content);
        // Height 0 with weight 1 lets the scroll area take whatever height is left under the
        // header row.
        panel.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        status = AppUtils.createTextView(owner, "", 17, 0xfff2f6ff);
        status.setPadding(AppUtils.dpToPx(owner, 20), AppUtils.dpToPx(owner, 18),
                AppUtils.dpToPx(owner, 20), AppUtils.dpToPx(owner, 18));
        status.setBackground(AppUtils.createRoundedBackground(owner, 0x90344360, 16,
                0x446e90ac));
        content.addView(status, AppUtils.createLayoutParams(owner, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout actions = new LinearLayout(owner);
        content.addView(actions, AppUtils.createLayoutParams(owner, LinearLayout.LayoutParams.MATCH_PARENT,
                68));
        // The numbers passed to UpdateDialogAction and TwoArgTask select which action runs; the
        // install button also calls refreshState straight after its task so the button states
        // follow at once.
        check = makeButton(owner, actions, "Kiểm tra", new UpdateDialogAction(this, 2));
        download = makeButton(owner, actions, "Tải APK", new UpdateDialogAction(this, 3));
        install = makeButton(owner, actions, "Cài cập nhật", () -> {
            new TwoArgTask(this, owner, 13).run();
            refreshState();
        });

        TextView feedLabel = AppUtils.createTextView(owner, "Máy chủ cập nhật (URL file JSON)", 14,
                0xffaebed1);
        feedLabel.setPadding(0, AppUtils.dpToPx(owner, 20), 0, AppUtils.dpToPx(owner, 8));
        content.addView(feedLabel);
        EditText feedInput = new EditText(owner);
        feedUrl = feedInput;
        feedInput.setSingleLine(true);
        feedInput.setTextColor(0xfff2f6ff);
        feedInput.setHintTextColor(0xffaebed1);
        feedInput.setTextSize(14);
        feedInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        feedInput.setHint("https://…/lux-home/stable.json");
        // The field starts with the saved "feed" preference, or a built-in default URL when none
        // is saved; the "Lưu máy chủ" button below saves it through action 4.
        feedInput.setText(((UpdateManager) updater).prefs.getString("feed",
                "https://feed.example/updates/stable.json"));
        feedInput.setContentDescription("Máy chủ cập nhật");
        content.addView(feedInput, AppUtils.createLayoutParams(owner, LinearLayout.LayoutParams.MATCH_PARENT,
                56));
        LinearLayout feedRow = new LinearLayout(owner);
        content.addView(feedRow, AppUtils.createLayoutParams(owner, LinearLayout.LayoutParams.MATCH_PARENT,
                60));
        makeButton(owner, feedRow, "Lưu máy chủ",
                new UpdateDialogAction(this, 4));

        TextView note = AppUtils.createTextView(owner,
                "Tự kiểm tra khi launcher hoạt động, tối đa mỗi 6 giờ. Chỉ tải khi bạn chọn. "
                        + "APK được kiểm tra SHA-256, đúng ứng dụng và chữ ký trước khi Android hỏi cài đặt.\n\n"
                        + "Nên cài khi xe đang đỗ; launcher sẽ được khởi động lại sau cập nhật.",
                13, 0xffaebed1);
        note.setPadding(0, AppUtils.dpToPx(owner, 18), 0, AppUtils.dpToPx(owner, 12));
        content.addView(note);
        refreshState();
    }

    /**
     * Adds an equal-width button to a horizontal row: width 0 with weight 1 splits the row evenly,
     * so three buttons each get a third. The view is returned so callers can keep it and change
     * its enabled state later.
     */
    public static TextView makeButton(Activity owner, LinearLayout parent, String label, Runnable action) {
        TextView button = AppUtils.createTextView(owner, label, 15, 0xfff2f6ff);
        button.setTypeface(null, Typeface.BOLD);
        button.setGravity(Gravity.CENTER);
        AppUtils.applyRippleBackground(button, 0x90344360, 14);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.MATCH_PARENT, 1);
        params.setMargins(AppUtils.dpToPx(owner, 4), AppUtils.dpToPx(owner, 6),
                AppUtils.dpToPx(owner, 4), AppUtils.dpToPx(owner, 6));
        parent.addView(button, params);
        button.setOnClickListener(view -> action.run());
        return button;
    }

    /** Strips accents (including đ/Đ) and lower-cases, so searches ignore diacritics. */
    public static String normalize(String text) {
        // NFD splits accented letters into a base letter plus combining marks, which \p{M}+
        // removes; đ and Đ have no decomposition, so they are replaced by hand. Locale.ROOT keeps
        // lower-casing the same on every device locale. Example: "Bản Đồ" becomes "ban do".
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}+", "").replace('đ', 'd')
                .replace('Đ', 'D').toLowerCase(Locale.ROOT);
    }

    /**
     * Picker screen only: download holds the full app list and install the filtered list the
     * adapter reads. An app matches when its normalized label, or its lower-cased package name,
     * contains the normalized query; package names are not stripped of accents. An empty query
     * matches every app, because every string contains "".
     */
    public void applyFilter(String query) {
        String needle = normalize(query.trim());
        ArrayList filtered = (ArrayList) install;
        filtered.clear();
        ArrayList apps = (ArrayList) download;
        int size = apps.size();
        for (int index = 0; index < size; index++) {
            ShortcutItem entry = (ShortcutItem) apps.get(index);
            if (normalize(entry.label).contains(needle)
                    || entry.component.getPackageName().toLowerCase(Locale.ROOT).contains(needle)) {
                filtered.add(entry);
            }
        }
        // The count text gets the tap hint only when a non-empty pick hint was given. The
        // empty-result label is shown only when nothing matched, covering the grid.
        status.setText(filtered.size() + " ứng dụng"
                + (((String) feedUrl).isEmpty() ? "" : "  ·  Chạm để chọn"));
        check.setVisibility(filtered.isEmpty() ? View.VISIBLE : View.GONE);
        ((PickerAdapter) listener).notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        // Only the update screen subscribes to the manager. addIfAbsent keeps a repeated start
        // from registering the listener twice, and refreshState then shows any change made while
        // the dialog was stopped.
        if (kind == 1) {
            super.onStart();
            ((UpdateManager) updater).listeners.addIfAbsent((Runnable) listener);
            refreshState();
            return;
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        // The listener is removed before the superclass stop, pairing with onStart, so the manager
        // stops calling back into a dialog that is no longer started.
        if (kind == 1) {
            ((UpdateManager) updater).listeners.remove(listener);
            super.onStop();
            return;
        }
        super.onStop();
    }

    /**
     * Update screen only, where install and download are buttons and updater is the manager. The
     * status shows the manager's status text, or a not-configured message when the saved feed is
     * empty, and adds version, size and notes only for a compatible manifest.
     */
    public void refreshState() {
        TextView installButton = (TextView) install;
        TextView downloadButton = (TextView) download;
        UpdateManager manager = (UpdateManager) updater;
        StringBuilder text = new StringBuilder("Đang dùng 0.3.48 (51)\n\n")
                .append(manager.prefs.getString("feed", "https://feed.example/updates/stable.json").isEmpty()
                        ? "Chưa cấu hình máy chủ cập nhật" : manager.statusText);
        UpdateInfo manifest = manager.manifest;
        if (manifest != null && manifest.isCompatible()) {
            text.append("\n\nPhiên bản ").append(manifest.versionName)
                    .append(" · ").append(DeviceStatus.formatBytes(manifest.sizeBytes))
                    .append("\n").append(manifest.notes);
        }
        status.setText(text.toString());

        // Checking is blocked while a check runs or a download is pending. While a download is
        // pending, the download button turns into a cancel button and stays enabled; otherwise it
        // needs a compatible manifest, no running check and no update already ready to install.
        // Install needs a ready update and no running check.
        boolean canCheck = !manager.checking && !manager.hasPendingDownload();
        check.setEnabled(canCheck);
        downloadButton.setText(manager.hasPendingDownload() ? "Huỷ tải" : "Tải APK");
        downloadButton.setEnabled(manager.hasPendingDownload() || (manager.manifest != null
                && manager.manifest.isCompatible() && !manager.checking
                && !manager.isReadyToInstall()));
        installButton.setEnabled(manager.isReadyToInstall() && !manager.checking);
        // Disabled buttons are dimmed to 40% opacity so their state shows at a glance.
        for (View button : new View[] {check, downloadButton, installButton}) {
            button.setAlpha(button.isEnabled() ? 1f : 0.4f);
        }
    }

    /**
     * Builds the app picker, with kind 0. apps is kept as the full source list, and install starts
     * as an empty list that applyFilter fills. The grid adapter and the click handler both read
     * that filtered list, so a grid position indexes it directly.
     */
    public UpdateDialog(Context context, ArrayList apps, String title, String pickHint, Consumer onPick) {
        super(context, AppUtils.createBackgroundLayout(context));
        kind = 0;
        install = new ArrayList<>();
        updater = context;
        download = apps;
        feedUrl = pickHint;
        LinearLayout panel = AppUtils.createVerticalLayout(context);
        panel.setPadding(AppUtils.dpToPx(context, 30), AppUtils.dpToPx(context, 24),
                AppUtils.dpToPx(context, 30), AppUtils.dpToPx(context, 22));
        contentFrame.addView(panel, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        panel.addView(AppUtils.createHeaderRow(context, "LUX HOME  /  KHÔNG GIAN ỨNG DỤNG", title,
                this::dismiss));

        LinearLayout searchRow = new LinearLayout(context);
        searchRow.setGravity(Gravity.CENTER_VERTICAL);
        status = AppUtils.createTextView(context, "", 14, 0xffaebed1);
        searchRow.addView(status, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        EditText search = new EditText(context);
        search.setSingleLine(true);
        search.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        search.setTextColor(0xfff2f6ff);
        search.setHintTextColor(0xffaebed1);
        search.setHint("Tìm ứng dụng…");
        search.setContentDescription("Tìm ứng dụng");
        search.setPadding(AppUtils.dpToPx(context, 16), 0, AppUtils.dpToPx(context, 16), 0);
        search.setBackgroundColor(Color.TRANSPARENT);
        search.setInputType(InputType.TYPE_CLASS_TEXT);
        search.setImeOptions(EditorInfo.IME_ACTION_DONE);
        LinearLayout searchBox = new LinearLayout(context);
        searchBox.setGravity(Gravity.CENTER_VERTICAL);
        searchBox.setBackground(AppUtils.createRoundedBackground(context, 0x80405272, 14, 0x446e90ac));
        searchBox.addView(search, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        ImageView clear = AppUtils.createCloseButton(context, R.drawable.mdi_close, "Xoá tìm kiếm",
                () -> search.setText(""));
        // The clear button starts hidden and is handed to SearchTextWatcher along with this
        // dialog.
        clear.setVisibility(View.INVISIBLE);
        searchBox.addView(clear, AppUtils.createLayoutParams(context, 44, 44));
        searchRow.addView(searchBox, AppUtils.createLayoutParams(context,
                Math.min(320, context.getResources().getConfiguration().screenWidthDp / 2), 48));
        panel.addView(searchRow);

        ViewGroup results = new FrameLayout(context);
        LinearLayout.LayoutParams resultsLayout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
        resultsLayout.topMargin = AppUtils.dpToPx(context, 20);
        panel.addView(results, resultsLayout);
        GridView grid = new GridView(context);
        // One column per 148 dp after a 60 dp allowance, never fewer than 3: 1024 dp gives (1024 −
        // 60) / 148 = 6 columns, and 400 dp gives 2, which is raised to 3.
        grid.setNumColumns(Math.max(3, (context.getResources().getConfiguration().screenWidthDp - 60) / 148));
        grid.setHorizontalSpacing(AppUtils.dpToPx(context, 12));
        grid.setVerticalSpacing(AppUtils.dpToPx(context, 16));
        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        grid.setClipToPadding(false);
        grid.setPadding(0, 0, 0, AppUtils.dpToPx(context, 12));
        grid.setSelector(AppUtils.createRoundedBackground(context, 0x2244c8f4, 20, 0));
        grid.setDrawSelectorOnTop(true);
        results.addView(grid, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // On this screen check is the empty-result label. It shares the frame with the grid, on
        // top of it, and applyFilter shows it only when nothing matches.
        check = AppUtils.createTextView(context, "Không tìm thấy ứng dụng", 18, 0xffaebed1);
        check.setGravity(Gravity.CENTER);
        results.addView(check, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        listener = new PickerAdapter(this, 0);
        grid.setAdapter((ListAdapter) listener);
        grid.setOnItemClickListener((parent, item, position, id) -> {
            // The item comes from the filtered list, not the full one, so it is the app the grid
            // shows at that position.
            onPick.accept(((ArrayList) install).get(position));
            dismiss();
        });
        search.addTextChangedListener(new SearchTextWatcher(this, clear));
        // Giving the panel focus keeps the search field from taking focus when the dialog opens.
        panel.setFocusableInTouchMode(true);
        panel.requestFocus();
        // An empty filter fills the grid with every app and sets the first count text.
        applyFilter("");
    }
}
