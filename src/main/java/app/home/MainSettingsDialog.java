/*
 * Settings dialog built entirely in code. The constructor lays out a header, a section navigator
 * and a scrolling content panel, choosing a side column or a horizontal strip from the screen
 * width, and then calls refresh(). refresh() highlights the selected section button and rebuilds
 * the panel through addSection, addItemRow and addChoiceRow, taking live subtitles from
 * valueProvider and restoring the scroll offset afterwards. Taps are reported by key through
 * StringActionListener, with kind 1 for item rows and kind 0 for choice buttons, while section
 * items use SettingsClick.
 */
package app.home;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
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
public final class MainSettingsDialog extends BaseDialog {
    
    /**
     * Every view in the dialog is created from this context through the builder helpers.
     */
    public final Context context;
    /**
     * Within this class, it is only attached to the brand text's click listener.
     */
    public final HomeCallback actionHandler;
    /**
     * Called on every refresh(), so a subtitle shows the provider's value from the last time its
     * section was rebuilt.
     */
    public final SettingSummary valueProvider;
    /**
     * Its offset is saved before each rebuild and restored after it.
     */
    public final ScrollView scrollView;
    /**
     * The only container that refresh() and the add methods write rows into.
     */
    public final LinearLayout contentLayout;
    /**
     * Section buttons in section order, so position i belongs to section i. refresh() expects
     * child 0 of each to be the ImageView and child 1 the TextView.
     */
    public final ArrayList sectionButtons = new ArrayList();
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
    /**
     * Drawable ids shown beside each title, in the same order.
     */
    public static final int[] sectionIcons = {
        R.drawable.mdi_view_grid_outline,
        R.drawable.mdi_car_outline,
        R.drawable.mdi_signal,
        R.drawable.mdi_cog_outline
    };

    public MainSettingsDialog(Context context, SettingSummary valueProvider, HomeCallback actionHandler) {
        // AppUtils builds the dialog's background layout before any field here is set.
        super(context, AppUtils.createBackgroundLayout(context));
        this.context = context;
        this.valueProvider = valueProvider;
        this.actionHandler = actionHandler;
        
        LinearLayout root = AppUtils.createVerticalLayout(context);
        // Pads the whole layout by 28dp at the sides and 24dp at the top and bottom.
        root.setPadding(AppUtils.dpToPx(context, 28), AppUtils.dpToPx(context, 24), AppUtils.dpToPx(context, 28), AppUtils.dpToPx(context, 24));
        
        // The content fills the dialog in both directions.
        contentFrame.addView(root, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        
        // The header's action is a TargetAction on this dialog with code 14.
        LinearLayout header = AppUtils.createHeaderRow(context, "LUX HOME  /  CÁ NHÂN HÓA", "Cài đặt", new TargetAction(this, 14));
        root.addView(header);
        // Read only once, so the wide or narrow choice is fixed for this dialog. For example, 700
        // dp selects the side column and 600 dp the strip.
        int screenWidth = context.getResources().getConfiguration().screenWidthDp;
        // Wide screens show the section list as a side column, narrow ones as a horizontal strip
        final boolean wide = screenWidth >= 700;
        LinearLayout body = new LinearLayout(context);
        // Horizontal orientation puts navigation and content side by side, and vertical
        // orientation stacks them.
        body.setOrientation(wide ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        // Zero height with weight 1 gives the body all the height left under the header.
        root.addView(body, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
        LinearLayout navColumn = AppUtils.createVerticalLayout(context);

        // Top padding is 6dp in both modes, and the 24dp right padding is added only in the wide
        // column, to keep it apart from the content.
        navColumn.setPadding(0, AppUtils.dpToPx(context, 6), AppUtils.dpToPx(context, wide ? 24 : 0), 0);
        // Wide: a 236 dp column filling the height. Narrow: full width, wrapping its content.
        body.addView(navColumn, AppUtils.createLayoutParams(context, wide ? 236 : LinearLayout.LayoutParams.MATCH_PARENT, wide ? LinearLayout.LayoutParams.MATCH_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT));
        
        // When narrow, items go into a new LinearLayout, which is horizontal by default. The
        // HorizontalScrollView then scrolls that strip sideways.
        ViewGroup navigationBox = wide ? navColumn : new LinearLayout(context);
        // The scroller wraps only the narrow strip. In wide mode the items go straight into
        // navColumn.
        if (!wide) {
            HorizontalScrollView scroller = new HorizontalScrollView(context);

            // The strip scrolls by touch without a visible bar.
            scroller.setHorizontalScrollBarEnabled(false);
            scroller.addView(navigationBox);
            navColumn.addView(scroller);
        }

        for (int i = 0; i < 4; i++) {
            LinearLayout item = new LinearLayout(context);
            
            // Centres the icon and label vertically in the 58 dp item.
            item.setGravity(Gravity.CENTER_VERTICAL);
            item.setPadding(AppUtils.dpToPx(context, 14), 0, AppUtils.dpToPx(context, 14), 0);
            
            // Icons and labels start in the inactive colour, and refresh() recolours them once
            // selectedIndex is known.
            ImageView icon = AppUtils.createTintedImage(context, sectionIcons[i], -5325103);
            
            item.addView(icon, AppUtils.createLayoutParams(context, 24, 24));
            
            TextView label = AppUtils.createTextView(context, sectionTitles[i], 15, -5325103);
            
            LinearLayout.LayoutParams labelParams = AppUtils.createLayoutParams(context, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            
            // Leaves a 12dp gap between the icon and the label.
            labelParams.leftMargin = AppUtils.dpToPx(context, 12);
            item.addView(label, labelParams);
            
            // Wide items span the column. Narrow items are 206 dp each, so four of them plus 8 dp
            // gaps usually need the strip to scroll.
            LinearLayout.LayoutParams navParams = AppUtils.createLayoutParams(context, wide ? LinearLayout.LayoutParams.MATCH_PARENT : 206, 58);
            // Every item gets 8dp below it, and narrow items also get 8dp on the right to space
            // them along the strip.
            navParams.bottomMargin = AppUtils.dpToPx(context, 8);
            navParams.rightMargin = AppUtils.dpToPx(context, wide ? 0 : 8);
            navigationBox.addView(item, navParams);
            
            // Each item's listener holds its section index i, with kind 1.
            item.setOnClickListener(new SettingsClick(this, i, 1));
            
            // Gives accessibility services one label for the whole item.
            item.setContentDescription(sectionTitles[i]);
            // Added in loop order, which keeps list position equal to section index for the
            // highlight in refresh().
            sectionButtons.add(item);
        }
        
        // Only the wide layout adds the spacer and the brand text at the foot of the column.
        if (wide) {
            // The weighted Space takes the spare column height and pushes the brand text to the
            // bottom.
            navColumn.addView(new Space(context), new LinearLayout.LayoutParams(1, 0, 1.0f));

            // The same version text appears in the "diagnostics" row in refresh(), so the two must
            // be changed together.
            TextView brand = AppUtils.createTextView(context, "LUX HOME\nPhiên bản 0.3.48", 11, -5325103);

            // Adds 6 dp of line spacing between the two lines of the brand text.
            brand.setLineSpacing(AppUtils.dpToPx(context, 6), 1.0f);
            navColumn.addView(brand);
            brand.setPadding(0, AppUtils.dpToPx(context, 12), 0, AppUtils.dpToPx(context, 12));
            brand.setContentDescription("Giới thiệu Lux Home");
            // Brand taps go straight to actionHandler with code 1 rather than through a key.
            brand.setOnClickListener(new ViewClickListener(actionHandler, 1));
        }
        this.scrollView = new ScrollView(context);
        // fillViewport stretches contentLayout to at least the visible height when a section is
        // short.
        this.scrollView.setFillViewport(true);
        // With clipping off, rows scroll through the 8 dp bottom padding instead of being cut at
        // its edge.
        this.scrollView.setClipToPadding(false);
        // The 8dp bottom padding leaves a gap under the last row when scrolled to the end.
        this.scrollView.setPadding(0, 0, 0, AppUtils.dpToPx(context, 8));
        this.scrollView.setVerticalScrollBarEnabled(false);
        // Wide: takes the remaining width beside the column. Narrow: takes the remaining height
        // below the strip.
        body.addView(this.scrollView, wide ? new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f) : new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
        
        this.contentLayout = AppUtils.createVerticalLayout(context);
        // The 24dp left padding in wide mode keeps the panel off the navigation column, and the
        // narrow layout needs no side gap under the strip.
        this.contentLayout.setPadding(AppUtils.dpToPx(context, wide ? 24 : 0), AppUtils.dpToPx(context, 8), AppUtils.dpToPx(context, 4), 0);
        // contentLayout is the scroller's only child, since a ScrollView hosts just one.
        this.scrollView.addView(this.contentLayout);
        // Must follow the creation of scrollView and contentLayout, because refresh() reads both.
        refresh();
    }

    /**
     * Appends a small, letter-spaced caption to contentLayout. Calls run in order, so each caption
     * sits above the rows added after it.
     */
    public final void addSection(String title) {
        // Captions use the inactive colour at size 11, against 16 for row titles.
        TextView label = AppUtils.createTextView(context, title, 11, -5325103);
        
        label.setLetterSpacing(0.12f);
        // 12dp of padding above and below sets each caption apart from the rows around it.
        label.setPadding(AppUtils.dpToPx(context, 4), AppUtils.dpToPx(context, 12), 0, AppUtils.dpToPx(context, 12));
        contentLayout.addView(label);
    }

    /**
     * keys and labels are parallel. labels needs at least keys.length entries or the loop throws,
     * and an empty keys array still adds an empty row.
     */
    public final void addChoiceRow(String[] keys, String[] labels) {
        LinearLayout row = new LinearLayout(context);
        
        row.setGravity(Gravity.CENTER_VERTICAL);
        for (int index = 0; index < keys.length; index++) {
            final String key = keys[index];
            
            // Button labels use size 12 and the colour also used for row icons and the active
            // navigation icon.
            TextView button = AppUtils.createTextView(context, labels[index], 12, -8005377);
            
            button.setGravity(Gravity.CENTER);
            // 8dp of side padding keeps label text off the button edges.
            button.setPadding(AppUtils.dpToPx(context, 8), 0, AppUtils.dpToPx(context, 8), 0);
            AppUtils.applyRippleBackground(button, 0, 12);
            
            // Zero width with weight 1 splits the row evenly, e.g. three keys give each button a
            // third of the width. Each button is 48 dp tall.
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(0, AppUtils.dpToPx(context, 48), 1.0f);
            
            row.addView(button, buttonParams);
            // Kind 0 marks a choice button, while item rows use kind 1 of the same listener class.
            button.setOnClickListener(new StringActionListener(this, key, 0));
        }
        
        // The row is appended at the current end of contentLayout, after whatever was added before
        // it.
        contentLayout.addView(row);
    }

    /**
     * Restyles the section buttons and rebuilds the whole panel for selectedIndex. It does nothing
     * if contentLayout has not been assigned yet.
     */
    public final void refresh() {
        if (contentLayout == null) {
            return;
        }

        // On the constructor's call, the list already holds all four items, because refresh() runs
        // after the loop that fills it.
        for (int index = 0; index < sectionButtons.size(); index++) {
            final LinearLayout button = (LinearLayout) sectionButtons.get(index);
            final boolean active = index == this.selectedIndex;
            
            // Only the button at selectedIndex gets the highlight colours. All others are reset
            // each time, so exactly one shows as selected.
            AppUtils.applyRippleBackground(button, active ? -1556781428 : 0, 14);
            
            ((ImageView) button.getChildAt(0)).setColorFilter(active ? -8005377 : -5325103);
            
            ((TextView) button.getChildAt(1)).setTextColor(active ? -854273 : -5325103);
            // Icon tint, label colour and selected state all follow active, so each item is
            // recoloured as a whole.
            button.setSelected(active);
        }

        // Remember the scroll position so it can be restored after rebuilding the content
        final int scrollY = scrollView.getScrollY();

        // The offset has to be read before this point, because emptying the panel shrinks it and
        // moves the scroll back.
        contentLayout.removeAllViews();

        // An index outside 0..3 throws here, before any new rows are added, which leaves the panel
        // empty after removeAllViews.
        TextView heading = AppUtils.createTextView(context, sectionTitles[this.selectedIndex], 26, -854273);
        
        heading.setTypeface(null, Typeface.BOLD);
        // The heading comes first, then the description, then the section's rows below them.
        contentLayout.addView(heading);

        // One description per section, in sectionTitles order.
        final String[] descs = {"Chọn ứng dụng và sắp xếp nội dung trên màn hình chính.", "Tạo không gian hiển thị theo sở thích của bạn.", "Điều hoà, camera và kết nối với xe.", "Màn hình chính, cài đặt thiết bị và thông tin ứng dụng."};

        TextView desc = AppUtils.createTextView(context, descs[this.selectedIndex], 14, -5325103);

        // Leaves 22dp under the description before the first section caption.
        desc.setPadding(0, AppUtils.dpToPx(context, 8), 0, AppUtils.dpToPx(context, 22));
        contentLayout.addView(desc);
        
        // There is no default case, because a valid index is always handled and an invalid one has
        // already thrown above.
        switch (this.selectedIndex) {
            case 0:
                // Each case adds captions and rows in display order, and the panel shows them top
                // to bottom as they were added.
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
                // Some rows carry fixed subtitles instead of provider values, so those rows never
                // change between refreshes.
                addItemRow("pip_layout", R.drawable.mdi_view_grid_outline, "Bố cục PiP", "Kéo kích thước · Bố cục lưu sẵn");
                addSection("DIỆN MẠO");
                addItemRow("wallpaper", R.drawable.vinfast_emblem, "Hình nền launcher", (String) this.valueProvider.apply("wallpaper"));
                addItemRow("paint", R.drawable.mdi_car_outline, "Màu xe hiển thị", (String) this.valueProvider.apply("paint"));
 
                // Builds a preview card with no click listener. The text column takes the spare
                // width by weight, and the tinted emblem sits at 52 dp on the right.
                LinearLayout preview = new LinearLayout(context);
               
                preview.setGravity(Gravity.CENTER_VERTICAL);
                preview.setPadding(AppUtils.dpToPx(context, 20), AppUtils.dpToPx(context, 20), AppUtils.dpToPx(context, 20), AppUtils.dpToPx(context, 20));
                preview.setBackground(AppUtils.createRoundedBackground(context, -2144058272, 22, 1148096684));
                
                LinearLayout text = AppUtils.createVerticalLayout(context);
                
                TextView title = AppUtils.createTextView(context, "LIQUID GLASS", 15, -854273);
                
                text.addView(title);
                
                TextView sub = AppUtils.createTextView(context, "Kính trong suốt · Viền sáng dịu", 12, -5325103);
                
                sub.setPadding(0, AppUtils.dpToPx(context, 8), 0, 0);
                text.addView(sub);
                preview.addView(text, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
                preview.addView(AppUtils.createTintedImage(context, R.drawable.vinfast_emblem, -8005377), AppUtils.createLayoutParams(context, 52, 52));
                LinearLayout.LayoutParams previewParams = AppUtils.createLayoutParams(context, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // A 4 dp top margin separates the card from the row above it.
                previewParams.topMargin = AppUtils.dpToPx(context, 4);
                contentLayout.addView(preview, previewParams);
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
                // This row's subtitle is read from the provider key camera_mode.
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
        scrollView.post(new BackgroundTask(this, scrollY, 3));
    }

    /**
     * Adds one tappable row; key identifies the row to the click listener.
     */
    public final void addItemRow(final String key, int icon, String title, String subtitle) {
        // Each row is built as icon, text column and arrow, then appended at the end of
        // contentLayout.
        LinearLayout row = new LinearLayout(context);
        
        row.setGravity(Gravity.CENTER_VERTICAL);
        // Pads the row by 16dp at the sides and 14dp at the top and bottom.
        row.setPadding(AppUtils.dpToPx(context, 16), AppUtils.dpToPx(context, 14), AppUtils.dpToPx(context, 16), AppUtils.dpToPx(context, 14));
        AppUtils.applyRippleBackground(row, -2145309112, 16);
        
        ImageView iconView = AppUtils.createTintedImage(context, icon, -8005377);
        
        iconView.setBackground(AppUtils.createRoundedBackground(context, -2143136142, 14, 0));
        // 10dp of padding inside the 44dp box leaves 24dp for the image, the same size as the
        // navigation icons.
        iconView.setPadding(AppUtils.dpToPx(context, 10), AppUtils.dpToPx(context, 10), AppUtils.dpToPx(context, 10), AppUtils.dpToPx(context, 10));
        row.addView(iconView, AppUtils.createLayoutParams(context, 44, 44));
        LinearLayout text = AppUtils.createVerticalLayout(context);
        
        TextView titleView = AppUtils.createTextView(context, title, 16, -854273);
        
        // Only the title gets the medium sans-serif face.
        titleView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        text.addView(titleView);
        
        TextView subtitleView = AppUtils.createTextView(context, subtitle, 12, -5325103);
        
        // Long subtitles are cut to two lines ending in an ellipsis.
        subtitleView.setMaxLines(2);
        subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        // A MATCH_PARENT width makes the two-line limit measure against the full text column.
        LinearLayout.LayoutParams subtitleParams = AppUtils.createLayoutParams(context, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        
        subtitleParams.topMargin = AppUtils.dpToPx(context, 7);
        // Leaves 7dp between the title and the subtitle.
        text.addView(subtitleView, subtitleParams);
        
        // Zero width with weight 1 lets the text take all the width between the icon and the
        // arrow, less the 16dp and 12dp margins.
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        
        textParams.leftMargin = AppUtils.dpToPx(context, 16);
        textParams.rightMargin = AppUtils.dpToPx(context, 12);
        row.addView(text, textParams);
        // Adds a trailing 20 dp arrow in the same colour as inactive navigation labels.
        row.addView(AppUtils.createTintedImage(context, R.drawable.mdi_arrow_right, -5325103), AppUtils.createLayoutParams(context, 20, 20));
        LinearLayout.LayoutParams rowParams = AppUtils.createLayoutParams(context, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        
        // Leaves an 8dp gap below every row.
        rowParams.bottomMargin = AppUtils.dpToPx(context, 8);
        contentLayout.addView(row, rowParams);
        // Rows are at least 82 dp tall even when the subtitle is short.
        row.setMinimumHeight(AppUtils.dpToPx(context, 82));
        // Kind 1 marks an item row. key is the row's click key, which can differ from the provider
        // key used for its subtitle.
        row.setOnClickListener(new StringActionListener(this, key, 1));
        // A null subtitle shows up as "null" in this text through string concatenation.
        row.setContentDescription(title + ", " + subtitle);
    }
}
