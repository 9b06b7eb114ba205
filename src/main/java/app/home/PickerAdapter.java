/*
 * Serves as one list adapter for two pickers, chosen by type. Type 0 reads ShortcutItems from an
 * UpdateDialog's install list and builds shortcut tiles. Any other type reads WidgetEntry items
 * from a WidgetPickerDialog's filtered list and fills WidgetCardView cards. Every method casts
 * source to the picker its type implies, so source and type must match. Shortcut tiles are built
 * once and then rebound through their child indexes. Widget cards use a cached thumbnail, or else
 * queue a preview load on the picker's worker.
 */
package app.home;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public final class PickerAdapter extends BaseAdapter {
    public final int type;
    public final BaseDialog source;

    public PickerAdapter(BaseDialog source, int type) {
        this.type = type;
        this.source = source;
    }

    @Override
    public int getCount() {
        switch (type) {
            case 0:
                UpdateDialog shortcutPicker = (UpdateDialog) source;
                return ((ArrayList<ShortcutItem>) shortcutPicker.install).size();
            default:
                WidgetPickerDialog widgetPicker = ((WidgetPickerDialog) source);
                return widgetPicker.filtered.size();
        }
    }

    @Override public Object getItem(int position) {
        switch (type) {
            case 0:
                UpdateDialog shortcutPicker = (UpdateDialog) source;
                return ((ArrayList<ShortcutItem>) shortcutPicker.install).get(position);
            default:
                WidgetPickerDialog widgetPicker = ((WidgetPickerDialog) source);
                return widgetPicker.filtered.get(position);
        }
    }
    /**
     * The id is the position in both branches, so an item's id changes whenever items before it
     * are added or removed.
     */
    @Override public long getItemId(int position) {
        switch (type) {
            case 0:
                return position;
            default:
                return position;
        }
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        switch (type) {
            case 0: {
                UpdateDialog shortcutPicker = (UpdateDialog) source;
                ShortcutItem item = ((ArrayList<ShortcutItem>) shortcutPicker.install).get(position);
                LinearLayout card;
        // A recycled LinearLayout is reused as is. Only a fresh card gets its children built, in
        // the order the binding below depends on: the icon host (icon, then badge) at index 0 and
        // the label at index 1.
        if (convertView instanceof LinearLayout) card = (LinearLayout) convertView;
        else {
            card = AppUtils.createVerticalLayout((Context) shortcutPicker.updater);
            card.setGravity(Gravity.CENTER_HORIZONTAL);
            card.setPadding(AppUtils.dpToPx((Context) shortcutPicker.updater, 8), AppUtils.dpToPx((Context) shortcutPicker.updater, 16), AppUtils.dpToPx((Context) shortcutPicker.updater, 8), AppUtils.dpToPx((Context) shortcutPicker.updater, 8));
            FrameLayout iconHost = new FrameLayout((Context) shortcutPicker.updater);
            ImageView icon = new ImageView((Context) shortcutPicker.updater);
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iconHost.addView(icon, new FrameLayout.LayoutParams(AppUtils.dpToPx((Context) shortcutPicker.updater, 58), AppUtils.dpToPx((Context) shortcutPicker.updater, 58), Gravity.CENTER));
            // The check-mark badge sits in the icon host's bottom-right corner. Binding shows it
            // only for the chosen shortcut.
            TextView badge = AppUtils.createTextView((Context) shortcutPicker.updater, "✓", 12, 0xFF030D13); badge.setGravity(Gravity.CENTER);
            badge.setBackground(AppUtils.createRoundedBackground((Context) shortcutPicker.updater, 0xFF85D8FF, 9, Color.TRANSPARENT)); iconHost.addView(badge,
                    new FrameLayout.LayoutParams(AppUtils.dpToPx((Context) shortcutPicker.updater, 18), AppUtils.dpToPx((Context) shortcutPicker.updater, 18), Gravity.BOTTOM | Gravity.RIGHT));
            card.addView(iconHost, AppUtils.createLayoutParams((Context) shortcutPicker.updater, 68, 64));
            TextView label = AppUtils.createTextView((Context) shortcutPicker.updater, "", 14, 0xFFF2F6FF); label.setGravity(Gravity.CENTER);
            label.setMaxLines(2);
            label.setEllipsize(TextUtils.TruncateAt.END);
            label.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            LinearLayout.LayoutParams labelParams = AppUtils.createLayoutParams((Context) shortcutPicker.updater,
                    ViewGroup.LayoutParams.MATCH_PARENT, 40); labelParams.topMargin = AppUtils.dpToPx((Context) shortcutPicker.updater, 10); card.addView(label, labelParams);
            // Every tile has a fixed 148 dp height in the list, and its label is capped at two
            // lines ending in an ellipsis.
            AbsListView.LayoutParams tile = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx((Context) shortcutPicker.updater, 148)); card.setLayoutParams(tile);
        }
        // A shortcut counts as chosen when its flattened component string equals feedUrl. That
        // drives the background, the border, the badge and the spoken label.
        boolean active = shortcutPicker.feedUrl.equals(item.component.flattenToString());
        card.setBackground(AppUtils.createRoundedBackground((Context) shortcutPicker.updater,
                active ? 0xA335668C : 0x60405272, 20, active ? 0xFF85D8FF : 0x386E90AC));
        // The children are fetched by index, so this step relies on the build order above.
        FrameLayout iconHost = (FrameLayout) card.getChildAt(0);
        ((ImageView) iconHost.getChildAt(0)).setImageDrawable(item.icon);
        iconHost.getChildAt(1).setVisibility(active ? View.VISIBLE : View.GONE);
        ((TextView) card.getChildAt(1)).setText(item.label);
        // The spoken description gets the chosen marker only for the active tile.
        card.setContentDescription(item.label + (active ? ", đang chọn" : ""));
                return card;
            }
            default: {
                WidgetPickerDialog widgetPicker = ((WidgetPickerDialog) source);
                WidgetEntry entry = widgetPicker.filtered.get(position);
                // A new card is built only when the recycled view is not an WidgetCardView.
                WidgetCardView card = convertView instanceof WidgetCardView ? (WidgetCardView) convertView : new WidgetCardView(widgetPicker);
        // The tag is overwritten with the key of the entry this card is now bound to, including
        // when the card is reused.
        card.setTag(entry.key);
        // currentKey is dereferenced here, so it must be non-null while widget cards are bound.
        boolean selected = widgetPicker.currentKey.equals(entry.key);
        card.setBackground(AppUtils.createRoundedBackground(widgetPicker.activity, selected ?
                0xA335668C : 0x60405272, 20, selected ? 0xFF85D8FF : 0x446E90AC));
        card.titleView.setText(entry.label);
        card.subtitleView.setText(entry.appName);
        // Shape is judged from the widget's minimum width and height.
        String shape = entry.info.minWidth >= entry.info.minHeight * 2 ? "Dạng ngang" :
                entry.info.minHeight > entry.info.minWidth * 1.3 ? "Dạng dọc" : "Dạng khối";
        // For the shape text, minWidth 300 and minHeight 100 give the horizontal label (300 ≥
        // 200). 100 by 140 gives vertical (140 > 130). 200 by 180 gives block. A selected card
        // shows the in-use text instead of the shape.
        card.footerView.setText(selected ? "✓ Đang sử dụng" : shape.concat(" · Chạm để thêm"));
        card.setContentDescription("Thêm widget " + entry.label + " · " +
                entry.appName + (selected ? " · đang sử dụng" : ""));
        // Reset reused views before their asynchronous bitmap lands to avoid stale previews.
        card.previewView.setImageDrawable(null); card.appIconView.setImageDrawable(null); card.appIconView.setVisibility(View.GONE);
        // Every bind starts from the loading state, whether or not a cached preview follows.
        card.noticeView.setText("Đang tải hình xem trước…"); card.noticeView.setVisibility(View.VISIBLE);
        // On a cache hit, the preview is bound at once. On a miss, a kind-6 ThreeArgTask carrying
        // the entry and the card is queued on the worker. If the picker is dismissed, nothing is
        // queued and the card keeps the loading notice.
        BitmapEntry cached = widgetPicker.thumbCache.get(entry.key);
        if (cached != null) widgetPicker.bindPreview(card, cached);
        else if (!widgetPicker.dismissed) widgetPicker.worker.execute(new ThreeArgTask(widgetPicker, entry, card, 6));
                return card;
            }
        }
    }
}
