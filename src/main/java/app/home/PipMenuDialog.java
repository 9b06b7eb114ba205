/*
 * Dialog that shows grouped menu items as a tabbed, scrollable list placed near an anchor view.
 * The constructor builds the whole view tree (title with close button, optional footer, tab strip,
 * scroll list) and then selects the clamped starting tab. selectTab restyles the tabs, rebuilds
 * one group's rows and reports the index to onSelected. onCreate installs the prebuilt root, and
 * onStart sizes the window and positions it from the anchor's screen location and maxHeight.
 */
package app.home;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import io.fennevia.luxhome.R;

import java.util.List;
import java.util.Locale;

/**
 * Popup placed at the top right below the anchor, with one tab per group and one 54dp row per
 * item.
 */
public final class PipMenuDialog extends AlertDialog {
  /**
   * items is a copy made with List.copyOf, so later changes to the caller's list never alter the
   * tabs; the copy also throws on a null group.
   */
  public final View anchor; public final List<ItemGroup> items; public final PipTabListener onSelected;
  /**
   * maxHeight is in pixels and is read again in onStart to keep the panel above the bottom edge.
   */
  public final int maxHeight; public final LinearLayout root, tabRow, listContainer; public final ScrollView scrollView;
  public PipMenuDialog(Context context, FrameLayout anchor, List<ItemGroup> items, int selected, String footer, PipTabListener onSelected) {
    // Touching outside the panel cancels the dialog.
    super(context, android.R.style.Theme_Material_NoActionBar_Fullscreen); this.anchor = anchor; setCanceledOnTouchOutside(true);
    // Height is capped at 520dp or at the screen height minus 40dp, whichever is smaller.
    this.items = List.copyOf(items); this.onSelected = onSelected; maxHeight = Math.min(AppUtils.dpToPx(context, 520), context.getResources().getDisplayMetrics().heightPixels - AppUtils.dpToPx(context, 40));
    root = AppUtils.createVerticalLayout(context); root.setPadding(AppUtils.dpToPx(context, 12), AppUtils.dpToPx(context, 10), AppUtils.dpToPx(context, 12), AppUtils.dpToPx(context, 10));
    // Diagonal gradient background with 20dp corners and a 1dp outline; onStart makes the window
    // itself transparent so these corners show.
    GradientDrawable panel = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[] { 0xff2c4058, 0xfa142238 }); panel.setCornerRadius(AppUtils.dpToPx(context, 20));
    panel.setStroke(AppUtils.dpToPx(context, 1), 0x446e90ac); root.setBackground(panel);
    LinearLayout titleRow = new LinearLayout(context); titleRow.setGravity(Gravity.CENTER_VERTICAL);
    TextView titleView = AppUtils.createTextView(context, "Ứng dụng PiP", 17, 0xfff2f6ff); titleView.setTypeface(null, Typeface.BOLD);
    titleRow.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    // The close button only dismisses and does not call onSelected.
    titleRow.addView(AppUtils.createCloseButton(context, R.drawable.mdi_close, "Đóng chọn ứng dụng", this::dismiss), AppUtils.createLayoutParams(context, 44, 44));
    root.addView(titleRow, AppUtils.createLayoutParams(context, LinearLayout.LayoutParams.MATCH_PARENT, 48));
    // The footer must be non-null. An empty footer adds no line and reserves 30dp less below.
    if (!footer.isEmpty()) { TextView foot = AppUtils.createTextView(context, footer, 12, 0xff85d8ff); foot.setPadding(AppUtils.dpToPx(context, 6), 0, 0, AppUtils.dpToPx(context, 8)); root.addView(foot, AppUtils.createLayoutParams(context, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)); }
    tabRow = new LinearLayout(context); tabRow.setPadding(AppUtils.dpToPx(context, 4), AppUtils.dpToPx(context, 4), AppUtils.dpToPx(context, 4), AppUtils.dpToPx(context, 4)); tabRow.setBackground(AppUtils.createRoundedBackground(context, 0x90344360, 14, Color.TRANSPARENT));
    // Each tab gets equal width through weight 1, and index is copied into a final local so each
    // click lambda keeps its own value.
    for (int i = 0; i < items.size(); i++) { TextView tab = AppUtils.createTextView(context, items.get(i).name, 14, 0xffaebed1); tab.setGravity(Gravity.CENTER); tab.setTypeface(null, Typeface.BOLD); tab.setContentDescription("Tab " + items.get(i).name); final int index = i; tab.setOnClickListener(v -> selectTab(index)); tabRow.addView(tab, new LinearLayout.LayoutParams(0, AppUtils.dpToPx(context, 40), 1)); }
    root.addView(tabRow, AppUtils.createLayoutParams(context, LinearLayout.LayoutParams.MATCH_PARENT, 48));
    listContainer = AppUtils.createVerticalLayout(context); scrollView = new ScrollView(context); scrollView.setVerticalScrollBarEnabled(false); scrollView.addView(listContainer);
    // The tallest group sets the preferred height. For example, 10 rows need 540dp; with a 520dp
    // cap and no footer, 396dp is available.
    int preferred = items.stream().mapToInt(group -> group.items.size() * 54).max().orElse(0), available = maxHeight - AppUtils.dpToPx(context, footer.isEmpty() ? 124 : 154);
    // The scroll area takes the smaller of preferred and available, so short groups leave no empty
    // space and tall ones scroll. 124dp is the title row 48, tab row 48, vertical padding 10+10
    // and the 8dp top margin. Because preferred comes from the tallest group, switching tabs never
    // resizes the list.
    LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Math.min(AppUtils.dpToPx(context, preferred), available)); scrollParams.topMargin = AppUtils.dpToPx(context, 8); root.addView(scrollView, scrollParams);
    // The selection is clamped into range, which needs at least one group. This call also fires
    // onSelected during construction.
    selectTab(Math.max(0, Math.min(selected, items.size() - 1)));
  }
  /**
   * Switches to the group at index, which must be within items or get throws. It restyles every
   * tab, rebuilds the rows, and calls onSelected last, even when the same tab is chosen again.
   */
  public void selectTab(int index) {
    Context context = getContext(); ItemGroup group = items.get(index);
    // Tab children are in the same order as items, so the child index equals the group index.
    for (int i = 0; i < tabRow.getChildCount(); i++) { TextView tab = (TextView) tabRow.getChildAt(i); tab.setSelected(i == index); tab.setTextColor(i == index ? 0xfff2f6ff : 0xffaebed1); AppUtils.applyRippleBackground(tab, i == index ? 0xa335668c : Color.TRANSPARENT, 11); }
    // Rows are rebuilt for every switch, and the list scrolls back to the top.
    listContainer.removeAllViews(); scrollView.scrollTo(0, 0);
    for (MenuItem item : group.items) {
      // Selected items get the highlight background, the accent tint on the badge and a trailing
      // check mark; the rest stay transparent.
      LinearLayout row = new LinearLayout(context); row.setGravity(Gravity.CENTER_VERTICAL); row.setPadding(AppUtils.dpToPx(context, 12), 0, AppUtils.dpToPx(context, 10), 0); AppUtils.applyRippleBackground(row, item.selected ? 0xa335668c : Color.TRANSPARENT, 12);
      // The tinted badge is used only when the item has no icon drawable.
      ImageView icon = item.icon == null ? AppUtils.createTintedImage(context, item.iconRes, item.selected ? 0xff85d8ff : 0xffaebed1) : new ImageView(context); if (item.icon != null) { icon.setImageDrawable(item.icon); icon.setScaleType(ImageView.ScaleType.FIT_CENTER); }
      // Labels stay on one line and are cut with an ellipsis, so every row keeps its fixed 54dp
      // height.
      row.addView(icon, AppUtils.createLayoutParams(context, 28, 28)); TextView text = AppUtils.createTextView(context, item.label, 15, 0xfff2f6ff); text.setSingleLine(true); text.setEllipsize(TextUtils.TruncateAt.END);
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1); params.leftMargin = AppUtils.dpToPx(context, 14); row.addView(text, params);
      if (item.selected) row.addView(AppUtils.createTextView(context, "✓", 18, 0xff85d8ff), AppUtils.createLayoutParams(context, 24, 24));
      // Clicking a row dismisses the dialog, then runs the action.
      row.setContentDescription("Chuyển " + group.name.toLowerCase(Locale.ROOT) + ": " + item.label + (item.selected ? ", đang chọn" : "")); row.setOnClickListener(new ActionClickListener(this, item, 7)); listContainer.addView(row, AppUtils.createLayoutParams(context, LinearLayout.LayoutParams.MATCH_PARENT, 54));
    }
    // Runs after the rows exist, so the callback sees the new list in place; during construction
    // it runs before the dialog is shown.
    onSelected.accept(index);
  }
  /**
   * The root layout is the whole content, including the tabs and the list.
   */
  @Override public void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState); setContentView(root); }
  /**
   * Runs on each start, so the position follows the anchor's current screen location.
   */
  @Override public void onStart() {
    // With no window there is nothing to size or place, so the rest is skipped.
    super.onStart(); Window window = getWindow(); if (window == null) return;
    Context context = getContext(); window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    // Width is 360dp, or the screen width minus 32dp on narrow screens.
    window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); window.setLayout(Math.min(AppUtils.dpToPx(context, 360), context.getResources().getDisplayMetrics().widthPixels - AppUtils.dpToPx(context, 32)), WindowManager.LayoutParams.WRAP_CONTENT);
    // With gravity TOP|RIGHT, x is measured from the right edge. Example at density 1 with an
    // 800px screen and maxHeight 520: an anchor at y=100 and 60 tall gives min(166, 268) = 166,
    // while one at y=400 gives min(466, 268) = 268.
    int[] location = new int[2]; anchor.getLocationOnScreen(location); WindowManager.LayoutParams params = window.getAttributes(); params.gravity = Gravity.TOP | Gravity.RIGHT; params.x = AppUtils.dpToPx(context, 12);
    // Sits 6dp below the anchor, but is lifted so maxHeight still fits 12dp above the bottom. It
    // never goes above 12dp from the top.
    params.y = Math.max(AppUtils.dpToPx(context, 12), Math.min(location[1] + anchor.getHeight() + AppUtils.dpToPx(context, 6), context.getResources().getDisplayMetrics().heightPixels - maxHeight - AppUtils.dpToPx(context, 12))); window.setAttributes(params); AppUtils.hideSystemBars(window);
  }
  /**
   * Regaining focus can bring the system bars back, so they are hidden again here.
   */
  @Override public void onWindowFocusChanged(boolean hasFocus) { super.onWindowFocusChanged(hasFocus); if (hasFocus && getWindow() != null) AppUtils.hideSystemBars(getWindow()); }
}
