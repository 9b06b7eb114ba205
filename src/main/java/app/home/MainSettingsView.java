package app.home;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;

import io.fennevia.luxhome.R;

import java.util.ArrayList;

/**
 * Settings dialog with four sections: a list of section buttons plus a scrolling panel that
 * refresh() rebuilds for the selected section.
 */
public final class MainSettingsView extends BaseDialog {
    
    public final Context context;
    public final HomeCallback actionHandler;
    public final SettingSummary valueProvider;
    public final ScrollView scrollView;
    public final LinearLayout contentLayout;
    /**
     * Section buttons in section order, so position i belongs to section i. refresh() expects
     * child 0 of each to be the ImageView and child 1 the TextView.
     */
    public final ArrayList rowViews = new ArrayList();
    /**
     * Indexes sectionTitles, the descriptions in refresh() and its switch, so it must stay in
     * 0..3. Any other value throws at the title lookup.
     */
    public int selectedIndex = 0;

    /**
     * Parallel to sectionIcons and the descriptions in refresh(). The constructor loop and the
     * switch both assume exactly four entries.
     */
    public static final String[] sectionTitles = {
        "Ứng dụng & widget",
        "Giao diện",
        "Xe & kết nối",
        "Hệ thống"
    };
    public static final int[] sectionIcons = {
        R.drawable.mdi_view_grid_outline,
        R.drawable.mdi_car_outline,
        R.drawable.mdi_signal,
        R.drawable.mdi_cog_outline
    };

    public MainSettingsView(Context ctx, SettingSummary vp, HomeCallback ah) {
        super(ctx, AppUtils.createBackgroundLayout(ctx));
        this.context = ctx;
        this.valueProvider = vp;
        this.actionHandler = ah;
        
        LinearLayout r = AppUtils.createVerticalLayout(ctx);
        r.setPadding(AppUtils.dpToPx(ctx, 28), AppUtils.dpToPx(ctx, 24), AppUtils.dpToPx(ctx, 28), AppUtils.dpToPx(ctx, 24));
        
        // -1 is MATCH_PARENT, so the content fills the dialog in both directions.
        contentFrame.addView(r, new FrameLayout.LayoutParams(-1, -1));
        
        LinearLayout h = AppUtils.createHeaderRow(ctx, "LUX HOME  /  CÁ NHÂN HÓA", "Cài đặt", new DeferredAction2(this, 14));
        r.addView(h);
        int sw = ctx.getResources().getConfiguration().screenWidthDp;
        // Wide screens show the section list as a side column, narrow ones as a horizontal strip
        final boolean wide = sw >= 700;
        LinearLayout b = new LinearLayout(ctx);
        b.setOrientation(wide ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        // Zero height with weight 1 gives the body all the height left under the header.
        r.addView(b, new LinearLayout.LayoutParams(-1, 0, 1.0f));
        LinearLayout sn = AppUtils.createVerticalLayout(ctx);

        sn.setPadding(0, AppUtils.dpToPx(ctx, 6), AppUtils.dpToPx(ctx, wide ? 24 : 0), 0);
        // Wide: a 236 dp column filling the height. Narrow: full width, wrapping its content.
        b.addView(sn, AppUtils.createLayoutParams(ctx, wide ? 236 : -1, wide ? -1 : -2));
        
        // When narrow, items go into a new LinearLayout, which is horizontal by default. The
        // HorizontalScrollView then scrolls that strip sideways.
        ViewGroup navigationBox = wide ? (ViewGroup) sn : new LinearLayout(ctx);
        if (!wide) {
            HorizontalScrollView scroller = new HorizontalScrollView(ctx);

            scroller.setHorizontalScrollBarEnabled(false);
            scroller.addView(navigationBox);
            sn.addView(scroller);
        }

        for (int i = 0; i < 4; i++) {
            final int index = i;
            LinearLayout item = new LinearLayout(ctx);
            
            // 16 is Gravity.CENTER_VERTICAL.
            item.setGravity(16);
            item.setPadding(AppUtils.dpToPx(ctx, 14), 0, AppUtils.dpToPx(ctx, 14), 0);
            
            ImageView icon = AppUtils.createTintedImage(ctx, sectionIcons[i], -5325103);
            
            item.addView(icon, AppUtils.createLayoutParams(ctx, 24, 24));
            
            TextView label = AppUtils.createTextView(ctx, sectionTitles[i], 15, -5325103);
            
            LinearLayout.LayoutParams ll = AppUtils.createLayoutParams(ctx, -2, -2);
            
            ll.leftMargin = AppUtils.dpToPx(ctx, 12);
            item.addView(label, ll);
            
            // Wide items span the column. Narrow items are 206 dp each, so four of them plus 8 dp
            // gaps usually need the strip to scroll.
            LinearLayout.LayoutParams navParams = AppUtils.createLayoutParams(ctx, wide ? -1 : 206, 58);
            navParams.bottomMargin = AppUtils.dpToPx(ctx, 8);
            navParams.rightMargin = AppUtils.dpToPx(ctx, wide ? 0 : 8);
            navigationBox.addView(item, navParams);
            
            item.setOnClickListener(new SettingsClick(this, index, 1));
            
            item.setContentDescription(sectionTitles[i]);
            // Added in loop order, which keeps list position equal to section index for the
            // highlight in refresh().
            rowViews.add(item);
        }
        
        if (wide) {
            // The weighted Space takes the spare column height and pushes the brand text to the
            // bottom.
            sn.addView(new Space(ctx), new LinearLayout.LayoutParams(1, 0, 1.0f));

            // The same version text appears in the "diagnostics" row in refresh(), so the two must
            // be changed together.
            TextView brand = AppUtils.createTextView(ctx, "LUX HOME\nPhiên bản 0.3.48", 11, -5325103);

            brand.setLineSpacing(AppUtils.dpToPx(ctx, 6), 1.0f);
            sn.addView(brand);
            brand.setPadding(0, AppUtils.dpToPx(ctx, 12), 0, AppUtils.dpToPx(ctx, 12));
            brand.setContentDescription("Giới thiệu Lux Home");
            brand.setOnClickListener(new ViewClickListener(actionHandler, 1));
        }
        this.scrollView = new ScrollView(ctx);
        this.scrollView.setFillViewport(true);
        // With clipping off, rows scroll through the 8 dp bottom padding instead of being cut at
        // its edge.
        this.scrollView.setClipToPadding(false);
        this.scrollView.setPadding(0, 0, 0, AppUtils.dpToPx(ctx, 8));
        this.scrollView.setVerticalScrollBarEnabled(false);
        // Wide: takes the remaining width beside the column. Narrow: takes the remaining height
        // below the strip.
        b.addView(this.scrollView, wide ? new LinearLayout.LayoutParams(0, -1, 1.0f) : new LinearLayout.LayoutParams(-1, 0, 1.0f));
        
        this.contentLayout = AppUtils.createVerticalLayout(ctx);
        this.contentLayout.setPadding(AppUtils.dpToPx(ctx, wide ? 24 : 0), AppUtils.dpToPx(ctx, 8), AppUtils.dpToPx(ctx, 4), 0);
        this.scrollView.addView(this.contentLayout);
        // Must follow the creation of scrollView and contentLayout, because refresh() reads both.
        refresh();
    }

    public final void addSection(String t) {
        Context c = this.context;
        TextView l = AppUtils.createTextView(c, t, 11, -5325103);
        
        l.setLetterSpacing(0.12f);
        l.setPadding(AppUtils.dpToPx(c, 4), AppUtils.dpToPx(c, 12), 0, AppUtils.dpToPx(c, 12));
        contentLayout.addView(l);
    }

    /**
     * keys and labels are parallel. labels needs at least keys.length entries or the loop throws,
     * and an empty keys array still adds an empty row.
     */
    public final void addChoiceRow(String[] keys, String[] labels) {
        Context c = this.context;
        LinearLayout row = new LinearLayout(c);
        
        row.setGravity(16);
        for (int index = 0; index < keys.length; index++) {
            final String key = keys[index];
            
            TextView b = AppUtils.createTextView(c, labels[index], 12, -8005377);
            
            b.setGravity(17);
            b.setPadding(AppUtils.dpToPx(c, 8), 0, AppUtils.dpToPx(c, 8), 0);
            AppUtils.applyRippleBackground(b, 0, 12);
            
            // Zero width with weight 1 splits the row evenly, e.g. three keys give each button a
            // third of the width. Each button is 48 dp tall.
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(0, AppUtils.dpToPx(c, 48), 1.0f);
            
            row.addView(b, ll);
            b.setOnClickListener(new StringActionListener(this, key, 0));
        }
        
        contentLayout.addView(row);
    }

    /**
     * Restyles the section buttons and rebuilds the whole panel for selectedIndex. It does nothing
     * if contentLayout has not been assigned yet.
     */
    public final void refresh() {
        final ViewGroup content = this.contentLayout;

        if (content == null) {
            return;
        }

        for (int index = 0; index < rowViews.size(); index++) {
            final LinearLayout row = (LinearLayout) rowViews.get(index);
            final boolean active = index == this.selectedIndex;
            
            // Only the button at selectedIndex gets the highlight colours. All others are reset
            // each time, so exactly one shows as selected.
            AppUtils.applyRippleBackground(row, active ? -1556781428 : 0, 14);
            
            ((ImageView) row.getChildAt(0)).setColorFilter(active ? -8005377 : -5325103);
            
            ((TextView) row.getChildAt(1)).setTextColor(active ? -854273 : -5325103);
            row.setSelected(active);
        }

        final View scroll = this.scrollView;

        // Remember the scroll position so it can be restored after rebuilding the content
        final int scrollY = scroll.getScrollY();

        // The offset has to be read before this point, because emptying the panel shrinks it and
        // moves the scroll back.
        content.removeAllViews();

        final Context c = this.context;
        
        TextView h = AppUtils.createTextView(c, sectionTitles[this.selectedIndex], 26, -854273);
        
        // Style 1 is Typeface.BOLD.
        h.setTypeface(null, 1);
        content.addView(h);

        // One description per section, in sectionTitles order.
        final String[] descs = {"Chọn ứng dụng và sắp xếp nội dung trên màn hình chính.", "Tạo không gian hiển thị theo sở thích của bạn.", "Điều hoà, camera và kết nối với xe.", "Màn hình chính, cài đặt thiết bị và thông tin ứng dụng."};

        TextView desc = AppUtils.createTextView(c, descs[this.selectedIndex], 14, -5325103);

        desc.setPadding(0, AppUtils.dpToPx(c, 8), 0, AppUtils.dpToPx(c, 22));
        content.addView(desc);
        
        switch (this.selectedIndex) {
            case 0:
                addSection("MENU TRÁI");
                // The first argument is the click key and the provider is asked with its own key,
                // which can differ ("map_app" vs "map"). A provider result that is not a String
                // throws here.
                addItemRow("quick_launch", R.drawable.mdi_view_grid_outline, "Ứng dụng mở nhanh", (String) this.valueProvider.apply("quick_launch"));
                addSection("ỨNG DỤNG MẶC ĐỊNH");
                addItemRow("map_app", R.drawable.mdi_navigation_variant_outline, "Bản đồ", (String) this.valueProvider.apply("map"));
                addItemRow("camera_app", R.drawable.mdi_camera_outline, "Camera 360", (String) this.valueProvider.apply("camera"));
                addItemRow("music_app", R.drawable.mdi_music_note_outline, "Âm nhạc", (String) this.valueProvider.apply("music"));
                addSection("Ô HIỂN THỊ BÊN PHẢI");
                addItemRow("right_content", R.drawable.mdi_view_grid_outline, "Nội dung ô bên phải", (String) this.valueProvider.apply("right_content"));
                addItemRow("right_app", R.drawable.mdi_play_pause, "Ứng dụng thay camera", (String) this.valueProvider.apply("right"));
                addItemRow("mini_desktop", R.drawable.mdi_view_grid_outline, "Ứng dụng Desktop mini", (String) this.valueProvider.apply("mini_desktop"));
                addSection("WIDGET TRÊN MÀN HÌNH CHÍNH");
                addItemRow("music_widget", R.drawable.mdi_music_note_outline, "Widget âm nhạc", (String) this.valueProvider.apply("music_widget"));
                addItemRow("map_widget", R.drawable.mdi_compass_outline, "Widget bản đồ", (String) this.valueProvider.apply("map_widget"));
                addChoiceRow(new String[]{"remove_music_widget", "remove_map_widget"}, new String[]{"Gỡ widget nhạc", "Gỡ widget bản đồ"});
                break;
 
            case 1:
                addSection("BỐ CỤC & Ô ỨNG DỤNG");
                addItemRow("pip_layout", R.drawable.mdi_view_grid_outline, "Bố cục PiP", "Kéo kích thước · Bố cục lưu sẵn");
                addSection("DIỆN MẠO");
                addItemRow("wallpaper", R.drawable.vinfast_emblem, "Hình nền launcher", (String) this.valueProvider.apply("wallpaper"));
                addItemRow("paint", R.drawable.mdi_car_outline, "Màu xe hiển thị", (String) this.valueProvider.apply("paint"));
 
                LinearLayout preview = new LinearLayout(c);
               
                preview.setGravity(16);
                preview.setPadding(AppUtils.dpToPx(c, 20), AppUtils.dpToPx(c, 20), AppUtils.dpToPx(c, 20), AppUtils.dpToPx(c, 20));
                preview.setBackground(AppUtils.createRoundedBackground(c, -2144058272, 22, 1148096684));
                
                LinearLayout text = AppUtils.createVerticalLayout(c);
                
                TextView title = AppUtils.createTextView(c, "LIQUID GLASS", 15, -854273);
                
                text.addView(title);
                
                TextView sub = AppUtils.createTextView(c, "Kính trong suốt · Viền sáng dịu", 12, -5325103);
                
                sub.setPadding(0, AppUtils.dpToPx(c, 8), 0, 0);
                text.addView(sub);
                preview.addView(text, new LinearLayout.LayoutParams(0, -2, 1.0f));
                preview.addView(AppUtils.createTintedImage(c, R.drawable.vinfast_emblem, -8005377), AppUtils.createLayoutParams(c, 52, 52));
                LinearLayout.LayoutParams pp = AppUtils.createLayoutParams(c, -1, -2);
                pp.topMargin = AppUtils.dpToPx(c, 4);
                content.addView(preview, pp);
                addSection("XEM TRƯỚC GIAO DIỆN");
                addItemRow("demo", R.drawable.mdi_play_pause, "Dữ liệu mô phỏng", (String) this.valueProvider.apply("demo"));
                addItemRow("scenarios", R.drawable.mdi_car_outline, "Tình huống mô phỏng", "Đỗ xe, di chuyển và lùi xe");
                break;
 
            case 2:
                addSection("ĐIỀU HOÀ & XE");
                addItemRow("vehicle_settings", R.drawable.mdi_car_outline, "Thiết lập xe", "Đèn, mở khoá, gương, sạc · Đang đối chiếu");
                addItemRow("climate_buttons", R.drawable.mdi_air_conditioner, "Tuỳ chỉnh nút điều hoà", (String) this.valueProvider.apply("climate_buttons"));
                addItemRow("hvac", R.drawable.mdi_air_conditioner, "Điều hoà theo xe · Kết nối USB", (String) this.valueProvider.apply("hvac"));
                addItemRow("walkaway", R.drawable.mdi_car_outline, "Tự khoá khi rời xe", "Chờ xác minh tín hiệu cửa, chìa và kính");
                addSection("HIỂN THỊ CAMERA & BẢN ĐỒ");
                addItemRow("camera_source", R.drawable.mdi_camera_outline, "Nguồn camera", (String) this.valueProvider.apply("camera_mode"));
                addItemRow("camera_navigation", R.drawable.mdi_home_outline, "Nút Quay lại / Về Lux Home", (String) this.valueProvider.apply("camera_navigation"));
                addItemRow("embedded_map", R.drawable.mdi_navigation_variant_outline, "Bản đồ trong ô", "Hiển thị ứng dụng đã chọn ở cột trái");
                addItemRow("bridge", R.drawable.mdi_signal, "Kết nối ứng dụng", "Thiết lập cầu nối hiển thị");
                addChoiceRow(new String[]{"map_fullscreen", "camera_fullscreen", "map_back"}, new String[]{"Mở bản đồ", "Mở camera", "Quay lại bản đồ"});
                break;
         
            case 3:
                addSection("THIẾT BỊ");
                addItemRow("home", R.drawable.mdi_home_outline, "Đặt làm màn hình chính", "Mở Lux Home khi bấm nút Home");
                addItemRow("android", R.drawable.mdi_cog_outline, "Cài đặt Android", "Wi-Fi, Bluetooth và cài đặt thiết bị");
                addItemRow("device_status", R.drawable.mdi_signal, "Thông số & kết nối", "RAM, bộ nhớ trống, Wi-Fi, Bluetooth và SIM");
                addItemRow("performance", R.drawable.mdi_sync, "Hiệu năng & bộ nhớ", (String) this.valueProvider.apply("performance"));
                addItemRow("launcher", R.drawable.mdi_view_grid_outline, "Ứng dụng màn hình chính", "Chọn launcher mặc định");
                addSection("CẤU HÌNH CÁ NHÂN");
                addItemRow("backup", R.drawable.mdi_view_grid_outline, "Sao lưu & khôi phục", "Bố cục, ứng dụng, widget và giao diện");
                addSection("CẬP NHẬT");
                addItemRow("update", R.drawable.mdi_sync, "Cập nhật Lux Home", (String) this.valueProvider.apply("update"));
                addSection("THÔNG TIN");
                addItemRow("about", R.drawable.mdi_view_grid_outline, "Giới thiệu & ủng hộ", "Phát triển bởi Acme Apps · Game & app");
                addItemRow("diagnostics", R.drawable.mdi_signal, "Thông tin Lux Home", "Phiên bản 0.3.48 · Thiết bị và tích hợp");
                break;
        }
        
        // Posted rather than applied now, so the saved offset is used only after this call returns
        // and the new rows can be laid out.
        scroll.post(new BackgroundTask(this, scrollY, 3));
    }

    /**
     * Adds one tappable row; key identifies the row to the click listener.
     */
    public final void addItemRow(final String key, int icon, String title, String subtitle) {
        Context c = this.context;
        LinearLayout row = new LinearLayout(c);
        
        row.setGravity(16);
        row.setPadding(AppUtils.dpToPx(c, 16), AppUtils.dpToPx(c, 14), AppUtils.dpToPx(c, 16), AppUtils.dpToPx(c, 14));
        AppUtils.applyRippleBackground(row, -2145309112, 16);
        
        ImageView iv = AppUtils.createTintedImage(c, icon, -8005377);
        
        iv.setBackground(AppUtils.createRoundedBackground(c, -2143136142, 14, 0));
        iv.setPadding(AppUtils.dpToPx(c, 10), AppUtils.dpToPx(c, 10), AppUtils.dpToPx(c, 10), AppUtils.dpToPx(c, 10));
        row.addView(iv, AppUtils.createLayoutParams(c, 44, 44));
        LinearLayout text = AppUtils.createVerticalLayout(c);
        
        TextView t1 = AppUtils.createTextView(c, title, 16, -854273);
        
        // Style 0 is Typeface.NORMAL.
        t1.setTypeface(Typeface.create("sans-serif-medium", 0));
        text.addView(t1);
        
        TextView t2 = AppUtils.createTextView(c, subtitle, 12, -5325103);
        
        // Long subtitles are cut to two lines ending in an ellipsis.
        t2.setMaxLines(2);
        t2.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams tp = AppUtils.createLayoutParams(c, -1, -2);
        
        tp.topMargin = AppUtils.dpToPx(c, 7);
        text.addView(t2, tp);
        
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
        
        textParams.leftMargin = AppUtils.dpToPx(c, 16);
        textParams.rightMargin = AppUtils.dpToPx(c, 12);
        row.addView(text, textParams);
        row.addView(AppUtils.createTintedImage(c, R.drawable.mdi_arrow_right, -5325103), AppUtils.createLayoutParams(c, 20, 20));
        LinearLayout.LayoutParams rp = AppUtils.createLayoutParams(c, -1, -2);
        
        rp.bottomMargin = AppUtils.dpToPx(c, 8);
        contentLayout.addView(row, rp);
        // Rows are at least 82 dp tall even when the subtitle is short.
        row.setMinimumHeight(AppUtils.dpToPx(c, 82));
        row.setOnClickListener(new StringActionListener(this, key, 1));
        // A null subtitle shows up as "null" in this text through string concatenation.
        row.setContentDescription(title + ", " + subtitle);
    }
}
