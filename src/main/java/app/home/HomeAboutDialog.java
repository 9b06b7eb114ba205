/*
 * Builds an about dialog entirely in code, with two parts: an about card holding the logo,
 * version, license text, QR image and link rows, and a support column holding a refresh button and
 * a catalog container. On screens 850 dp wide or more the two sit side by side; otherwise they
 * stack inside one scroll view. onStart calls refresh, which submits one catalog load to
 * CatalogLoader's executor unless a load is running or the dialog was dismissed. Sub-dialogs such
 * as the license viewer go through showDialog, which hands them to the supplied callback and
 * restyles their window.
 */
package app.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import io.fennevia.luxhome.R;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * About dialog with a support column. Its CatalogLoader is stopped on dismiss, so refresh never
 * starts a load after that.
 */
public final class HomeAboutDialog extends BaseDialog {
    /**
     * Used for every view, asset and intent here, and also the context given to the loader.
     */
    public final Activity activity;
    /**
     * Receives every sub-dialog in showDialog before its window is styled.
     */
    public final HomeCallback dialogCallback;
    public final TextView refreshButton;
    /**
     * Owns the loading and stopped flags that refresh checks and dismiss sets.
     */
    public final CatalogLoader loader;
    /**
     * Container for catalog entries under the support text; the constructor leaves it empty.
     */
    public final LinearLayout catalogGrid;
    public String shownRevision = "";
    public boolean dismissed;

    public HomeAboutDialog(Activity activity, HomeCallback dialogCallback) {
        // BaseDialog receives the background layout; all content below is added to its
        // contentFrame.
        super(activity, AppUtils.createBackgroundLayout(activity));
        this.activity = activity;
        this.dialogCallback = dialogCallback;
        loader = new CatalogLoader(activity);

        LinearLayout root = AppUtils.createVerticalLayout(activity);
        root.setPadding(AppUtils.dpToPx(activity, 28), AppUtils.dpToPx(activity, 24),
                AppUtils.dpToPx(activity, 28), AppUtils.dpToPx(activity, 24));
        contentFrame.addView(root, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        // The header's action is an AboutDialogAction with code 1, the same class the link rows
        // use with other codes.
        root.addView(AppUtils.createHeaderRow(activity, "LUX HOME  /  KESTREL WORKS", "Giới thiệu Lux Home",
                new AboutDialogAction(this, 1)));

        ScrollView scroll = new ScrollView(activity);
        scroll.setFillViewport(true);
        scroll.setVerticalScrollBarEnabled(false);
        // Height 0 with weight 1 lets the scroll area take whatever height the header row leaves.
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout main = new LinearLayout(activity);
        // A width of 850 dp or more switches to a two-column layout; narrower screens stack the
        // about card above the support column.
        boolean desktop = activity.getResources().getConfiguration().screenWidthDp >= 850;
        main.setOrientation(desktop ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        scroll.addView(main);

        LinearLayout about = AppUtils.createVerticalLayout(activity);
        about.setPadding(AppUtils.dpToPx(activity, 22), AppUtils.dpToPx(activity, 22),
                AppUtils.dpToPx(activity, 22), AppUtils.dpToPx(activity, 22));
        about.setBackground(AppUtils.createRoundedBackground(activity, 0xA5213047, 22, 0x446E90AC));
        // In two-column mode the about card has a fixed width of 320; when stacked it spans the
        // full width.
        main.addView(about, AppUtils.createLayoutParams(activity,
                desktop ? 320 : LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout logoRow = new LinearLayout(activity);
        logoRow.setGravity(Gravity.CENTER_VERTICAL);
        ImageView logo = new ImageView(activity);
        logo.setImageResource(R.drawable.fennevia_studio);
        logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        logoRow.addView(logo, AppUtils.createLayoutParams(activity, 64, 64));
        LinearLayout title = AppUtils.createVerticalLayout(activity);
        title.setPadding(AppUtils.dpToPx(activity, 14), 0, 0, 0);
        title.addView(AppUtils.createTextView(activity, "Kestrel", 29, 0xFFF2F6FF));
        TextView studio = AppUtils.createTextView(activity, "WORKS", 11, 0xFF85D8FF);
        studio.setLetterSpacing(0.25f);
        title.addView(studio);
        logoRow.addView(title);
        about.addView(logoRow);

        TextView greeting = AppUtils.createTextView(activity, "Phát triển bởi Kestrel Works", 16, 0xFFF2F6FF);
        greeting.setTypeface(null, Typeface.BOLD);
        greeting.setPadding(0, AppUtils.dpToPx(activity, 20), 0, AppUtils.dpToPx(activity, 10));
        about.addView(greeting);
        about.addView(AppUtils.createTextView(activity, "Lux Home 0.3.48 · Android 10+", 12, 0xFFAEBED1));

        TextView intro = AppUtils.createTextView(activity,
                "Một món quà nhỏ cho cộng đồng yêu xe. Cảm ơn bạn đã sử dụng và góp ý để Lux Home tốt hơn mỗi ngày.",
                14, 0xFFAEBED1);
        intro.setLineSpacing(AppUtils.dpToPx(activity, 3), 1f);
        intro.setPadding(0, AppUtils.dpToPx(activity, 18), 0, AppUtils.dpToPx(activity, 18));
        about.addView(intro);

        TextView license = AppUtils.createTextView(activity,
                "Miễn phí cho người dùng cá nhân. Kinh doanh, bán lại, cài đặt thu phí hoặc cài sẵn để kinh doanh cần Kestrel cho phép bằng văn bản.",
                13, 0xFFF2F6FF);
        license.setLineSpacing(AppUtils.dpToPx(activity, 3), 1f);
        about.addView(license);
        addLinkRow(about, "Điều khoản sử dụng", new AboutDialogAction(this, 2));

        LinearLayout qrSection = new LinearLayout(activity);
        qrSection.setGravity(Gravity.CENTER);
        qrSection.setPadding(0, AppUtils.dpToPx(activity, 20), 0, AppUtils.dpToPx(activity, 10));
        ImageView qr = new ImageView(activity);
        qr.setImageResource(R.drawable.fennevia_catalog_qr);
        qr.setScaleType(ImageView.ScaleType.FIT_CENTER);
        qrSection.addView(qr, AppUtils.createLayoutParams(activity, 150, 150));
        about.addView(qrSection);

        TextView qrCaption = AppUtils.createTextView(activity,
                "Quét để khám phá game & app\ntrên điện thoại của bạn",
                12, 0xFFAEBED1);
        qrCaption.setGravity(Gravity.CENTER);
        qrCaption.setLineSpacing(AppUtils.dpToPx(activity, 3), 1f);
        about.addView(qrCaption);
        addLinkRow(about, "Website Kestrel", new AboutDialogAction(this, 3));
        addLinkRow(about, "Liên hệ cấp phép", new AboutDialogAction(this, 4));

        LinearLayout support = AppUtils.createVerticalLayout(activity);
        // Two-column mode gives the support column width 0 and weight 1, so it fills whatever
        // remains beside the 320-wide card; stacked mode uses the full width.
        LinearLayout.LayoutParams supportParams = desktop
                ? new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1)
                : AppUtils.createLayoutParams(activity, LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        // The gap goes to the side in two-column mode (24 dp left) and above in stacked mode (22
        // dp top).
        supportParams.leftMargin = AppUtils.dpToPx(activity, desktop ? 24 : 0);
        supportParams.topMargin = AppUtils.dpToPx(activity, desktop ? 0 : 22);
        main.addView(support, supportParams);

        LinearLayout header = new LinearLayout(activity);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView supportTitle = AppUtils.createTextView(activity, "Ủng hộ Kestrel", 26, 0xFFF2F6FF);
        supportTitle.setTypeface(null, Typeface.BOLD);
        header.addView(supportTitle, new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        refreshButton = AppUtils.createTextView(activity, "Làm mới", 13, 0xFF85D8FF);
        refreshButton.setGravity(Gravity.CENTER);
        AppUtils.applyRippleBackground(refreshButton, 0x90344360, 12);
        // Disabled by refresh at each load request.
        header.addView(refreshButton, AppUtils.createLayoutParams(activity, 96, 44));
        // Clicks go to an AboutDialogClickListener with code 1; the notice link below uses code 0.
        refreshButton.setOnClickListener(new AboutDialogClickListener(this, 1));
        support.addView(header);

        TextView supportText = AppUtils.createTextView(activity,
                "Một lượt tải, một lời giới thiệu — thêm động lực để studio tiếp tục làm những sản phẩm chỉn chu.",
                14, 0xFFAEBED1);
        supportText.setLineSpacing(AppUtils.dpToPx(activity, 4), 1f);
        supportText.setPadding(0, AppUtils.dpToPx(activity, 10), 0, AppUtils.dpToPx(activity, 18));
        support.addView(supportText);

        catalogGrid = AppUtils.createVerticalLayout(activity);
        support.addView(catalogGrid);

        TextView linkNote = AppUtils.createTextView(activity,
                "Chọn app để quét mã tải trên điện thoại. Nền tảng hiển thị theo link cửa hàng hiện có.",
                12, 0xFFAEBED1);
        linkNote.setPadding(0, AppUtils.dpToPx(activity, 12), 0, AppUtils.dpToPx(activity, 14));
        support.addView(linkNote);

        LinearLayout footer = new LinearLayout(activity);
        support.addView(footer);
        // Weight 1 pushes the notice link to the right end of the footer.
        footer.addView(AppUtils.createTextView(activity, "© 2026 Kestrel Works", 12, 0xFFAEBED1),
                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        TextView noticeLink = AppUtils.createTextView(activity, "Thành phần & giấy phép", 12, 0xFF85D8FF);
        noticeLink.setPadding(AppUtils.dpToPx(activity, 10), AppUtils.dpToPx(activity, 10),
                AppUtils.dpToPx(activity, 10), AppUtils.dpToPx(activity, 10));
        AppUtils.applyRippleBackground(noticeLink, Color.TRANSPARENT, 10);
        noticeLink.setOnClickListener(new AboutDialogClickListener(this, 0));
        footer.addView(noticeLink);
    }

    /**
     * Appends a full-width ripple text row 44 high with 10 dp above it; taps run the given
     * Runnable through RunnableClickListener.
     */
    public final void addLinkRow(LinearLayout parent, String label, Runnable runnable) {
        TextView link = AppUtils.createTextView(activity, label, 13, 0xFF85D8FF);
        link.setGravity(Gravity.CENTER);
        AppUtils.applyRippleBackground(link, 0x60364860, 12);
        LinearLayout.LayoutParams params = AppUtils.createLayoutParams(activity,
                LinearLayout.LayoutParams.MATCH_PARENT, 44);
        params.topMargin = AppUtils.dpToPx(activity, 10);
        parent.addView(link, params);
        link.setOnClickListener(new RunnableClickListener(runnable, 0));
    }

    /**
     * onStart calls this with force false; force is passed through unchanged to the load task.
     */
    public final void refresh(boolean force) {
        // The button is disabled before the checks, so this happens even when no load is
        // submitted.
        refreshButton.setEnabled(false);
        CategoryGridBinder callback = new CategoryGridBinder(this, 0);
        // Only one load at a time, and none after the dialog was dismissed.
        if (!loader.loading && !loader.stopped) {
            // loading is set on this thread before submission, so a second refresh made before the
            // task starts is already skipped.
            loader.loading = true;
            CatalogLoader.executor.execute(new CatalogLoadTask(loader, callback, force));
        }
    }

    /**
     * Shows the asset's text in a scrollable AlertDialog with the given title; if the asset cannot
     * be opened or read, a fixed notice pointing to the online terms is shown instead.
     */
    public final void showLicense(String title, String asset) {
        String body = "Xem điều khoản tại https://docs.example/license/";
        try {
            InputStream in = activity.getAssets().open(asset);
            // The asset bytes are decoded as UTF-8, with a cap of 49152 bytes passed to
            // readLimited.
            body = new String(CatalogLoader.readLimited(in, 49152), StandardCharsets.UTF_8);
        } catch (IOException ignored) {
        }
        TextView text = AppUtils.createTextView(activity, body, 14, 0xFFF2F6FF);
        text.setLineSpacing(AppUtils.dpToPx(activity, 4), 1f);
        text.setPadding(AppUtils.dpToPx(activity, 24), AppUtils.dpToPx(activity, 16),
                AppUtils.dpToPx(activity, 24), AppUtils.dpToPx(activity, 16));
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(text);
        // A null listener on the positive button leaves the platform default of dismissing the
        // dialog.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(scroll)
                .setPositiveButton("Đóng", null)
                .create();
        // The dialog is routed through showDialog for the shared styling rather than shown here
        // directly.
        showDialog(dialog);
    }

    /**
     * Any RuntimeException from parsing or starting the view intent, including when no app handles
     * it, becomes a long toast instead of a crash.
     */
    public final void openLink(String value) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(value)));
        } catch (RuntimeException error) {
            android.widget.Toast.makeText(activity,
                    "Không mở được liên kết; bạn có thể quét mã bằng điện thoại",
                    android.widget.Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final void dismiss() {
        // Both flags are set before super.dismiss; loader.stopped makes every later refresh skip
        // the load.
        dismissed = true;
        loader.stopped = true;
        super.dismiss();
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Every start requests a non-forced load, subject to the loading and stopped checks in
        // refresh.
        refresh(false);
    }

    public final void showDialog(AlertDialog dialog) {
        // The callback gets the dialog first; the window background and system-bar hiding are
        // applied only when getWindow is non-null.
        dialogCallback.accept(dialog);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(AppUtils.createRoundedBackground(
                    activity, 0xF51A2A3D, 24, 0x446E90AC));
            AppUtils.hideSystemBars(dialog.getWindow());
        }
    }
}
