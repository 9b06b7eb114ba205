/*
 * Builds an eight-slot editor dialog for quick-launch shortcuts, with titles and hints for either
 * the left menu or the mini desktop. The constructor copies the current shortcuts into items, lays
 * out the header, hint, scrolling grid and three-button row, then calls refreshGrid. refreshGrid
 * rebuilds every cell from items each time it runs, so any change to items must be followed by
 * another refreshGrid call before it shows. Cell taps, remove buttons, drag reordering and the
 * footer buttons are handed to separate task objects built with this panel and a slot index or
 * list.
 */
package app.home;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import io.fennevia.luxhome.R;

import java.util.ArrayList;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

public final class LauncherMenuPanel extends BaseDialog {
  public final GridLayout gridLayout;
  /**
   * Always holds exactly eight entries after construction, with null marking an empty slot, so
   * slot index equals list index.
   */
  public final ArrayList<ShortcutItem> items = new ArrayList<>();
  public final BiConsumer onPick;
  public final Context context;
  public final boolean desktopMode;
  public final TextView hintText;

  public LauncherMenuPanel(Context context, int mode, ArrayList<ShortcutItem> current, ArrayList<ShortcutItem> defaults, Consumer onApply, BiConsumer onPick) {
    super(context, AppUtils.createBackgroundLayout(context));
    this.context = context;
    // Only mode 2 selects mini-desktop texts; every other mode value gets the left-menu wording.
    this.desktopMode = mode == 2;
    this.onPick = onPick;

    // always eight slots, empty ones hold null
    for(int slot = 0; slot < 8; ++slot) {
      // Shortcuts past the eighth in current are dropped, and missing ones are padded with null.
      this.items.add(slot < current.size() ? current.get(slot) : null);
    }

    LinearLayout root = AppUtils.createVerticalLayout(context);
    root.setPadding(AppUtils.dpToPx(context, 30.0F), AppUtils.dpToPx(context, 24.0F), AppUtils.dpToPx(context, 30.0F), AppUtils.dpToPx(context, 22.0F));
    this.contentFrame.addView(root, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

    String title = "CÁ NHÂN HOÁ  /  MENU TRÁI";
    if (desktopMode) {
      title = "CÁ NHÂN HOÁ  /  DESKTOP MINI";
    }

    String subtitle = "Ứng dụng mở nhanh";
    if (desktopMode) {
      subtitle = "Ứng dụng Desktop mini";
    }

    root.addView(AppUtils.createHeaderRow(context, title, subtitle, new TargetAction(this, 10)));
    this.hintText = AppUtils.createTextView(context, "", 14, -5325103);
    this.hintText.setPadding(0, 0, 0, AppUtils.dpToPx(context, 18.0F));
    root.addView(this.hintText);
    ScrollView scrollView = new ScrollView(context);
    root.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0F));
    this.gridLayout = new GridLayout(context);
    int screenWidthDp = context.getResources().getConfiguration().screenWidthDp;
    // Column count follows the screen width in dp: 800 gives 2, 1000 gives 3, and 1200 gives 4.
    int columns = 2;
    if (screenWidthDp >= 1100) {
      columns = 4;
    } else if (screenWidthDp >= 900) {
      columns = 3;
    }

    this.gridLayout.setColumnCount(columns);
    scrollView.addView(this.gridLayout);
    LinearLayout buttonRow = new LinearLayout(context);
    // The buttons line up at the right end.
    buttonRow.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
    addMenuButton(context, buttonRow, "Mặc định", new TwoArgTask(this, defaults, 11));
    addMenuButton(context, buttonRow, "Huỷ", new TargetAction(this, 10));
    addMenuButton(context, buttonRow, "Áp dụng", new TwoArgTask(this, onApply, 12));
    root.addView(buttonRow, AppUtils.createLayoutParams(context, LinearLayout.LayoutParams.MATCH_PARENT, 64));
    // Runs last because it writes to hintText and gridLayout, which must already be assigned.
    this.refreshGrid();
  }

  /**
   * Adds a 128 x 48 dp text button with a 10 dp left gap, so neighbouring buttons in the row stay
   * spaced apart.
   */
  public static void addMenuButton(Context context, LinearLayout row, String text, Runnable action) {
    TextView button = AppUtils.createTextView(context, text, 14, -854273);
    button.setGravity(Gravity.CENTER);
    AppUtils.applyRippleBackground(button, -1875623072, 12);
    LinearLayout.LayoutParams params = AppUtils.createLayoutParams(context, 128, 48);
    params.leftMargin = AppUtils.dpToPx(context, 10.0F);
    row.addView(button, params);
    button.setOnClickListener(new RunnableClickListener(action, 6));
  }

  public final void refreshGrid() {
    // Cleared first so repeated calls replace the cells rather than appending a second set.
    gridLayout.removeAllViews();
    // shared by all cells so they can be reordered by dragging among themselves
    Object dragGroup = new Object();
    StringBuilder hint = (new StringBuilder()).append("Đang chọn ");
    // The count is the number of entries PresenceFilter(1) accepts, shown against the fixed total
    // of 8.
    hint = hint.append(items.stream().filter(new PresenceFilter(1)).count()).append(" / 8 ứng dụng · Chạm để thay, nhấn giữ kéo để đổi thứ tự");
    String suffix;
    if (desktopMode) {
      suffix = " · Dùng × để gỡ";
    } else {
      suffix = " · Home, Tất cả ứng dụng và Cài đặt luôn có sẵn";
    }

    this.hintText.setText(hint.append(suffix).toString());

    for(int index = 0; index < items.size(); ++index) {
      ShortcutItem item = items.get(index);
      LinearLayout cell = AppUtils.createVerticalLayout(context);
      cell.setGravity(Gravity.CENTER);
      cell.setPadding(AppUtils.dpToPx(context, 12.0F), AppUtils.dpToPx(context, 10.0F), AppUtils.dpToPx(context, 12.0F), AppUtils.dpToPx(context, 12.0F));
      AppUtils.applyRippleBackground(cell, -2145309112, 18);
      LinearLayout topRow = new LinearLayout(context);
      topRow.setGravity(Gravity.CENTER_VERTICAL);
      int number = index + 1;
      TextView slotLabel = AppUtils.createTextView(context, "Ô " + number, 11, -5325103);
      topRow.addView(slotLabel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
      // An empty slot gets a blank View of the same 44 dp size, which keeps the slot label aligned
      // across filled and empty cells.
      View removeButton;
      if (item != null) {
        String removeLabel = "Gỡ mở nhanh ô ";
        if (desktopMode) {
          removeLabel = "Gỡ Desktop mini ô ";
        }
        // The task gets the slot index, so the remove action is tied to this cell's position at
        // the time of this rebuild.
        removeButton = AppUtils.createCloseButton(context, R.drawable.mdi_close, removeLabel + number, new BackgroundTask(this, index, 2));
      } else {
        removeButton = new View(context);
      }
      topRow.addView(removeButton, AppUtils.createLayoutParams(context, 44, 44));
      cell.addView(topRow, AppUtils.createLayoutParams(context, LinearLayout.LayoutParams.MATCH_PARENT, 40));
      ImageView iconView;
      // Empty slots show a tinted grid placeholder icon; filled slots show the shortcut's own icon
      // scaled to fit 42 dp.
      if (item == null) {
        iconView = AppUtils.createTintedImage(context, R.drawable.mdi_view_grid_outline, -8005377);
      } else {
        iconView = new ImageView(context);
      }

      if (item != null) {
        iconView.setImageDrawable(item.icon);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
      }

      cell.addView(iconView, AppUtils.createLayoutParams(context, 42, 42));

      String labelText;
      if (item == null) {
        labelText = "Thêm ứng dụng";
      } else {
        labelText = item.label;
      }
      TextView labelView = AppUtils.createTextView(context, labelText, 15, -854273);
      labelView.setGravity(Gravity.CENTER);
      labelView.setSingleLine();
      labelView.setEllipsize(TextUtils.TruncateAt.END);
      LinearLayout.LayoutParams labelParams = AppUtils.createLayoutParams(context, LinearLayout.LayoutParams.MATCH_PARENT, 32);
      labelParams.topMargin = AppUtils.dpToPx(context, 10.0F);
      cell.addView(labelView, labelParams);

      String descriptionPrefix = "Desktop mini ô ";
      StringBuilder description = new StringBuilder();
      if (!desktopMode) {
        descriptionPrefix = "Mở nhanh ô ";
      }
      // Slot numbers shown to the user are one-based: in mini-desktop mode an empty third slot
      // (index 2) reads "Desktop mini ô 3: Trống".
      String slotPrefix = descriptionPrefix + number + ": ";

      String slotName;
      if (item == null) {
        slotName = "Trống";
      } else {
        slotName = item.label;
      }

      cell.setContentDescription(description.append(slotPrefix).append(slotName).toString());
      cell.setOnClickListener(new ClickAction(this, item, index, 2));
      GridLayout.LayoutParams cellParams = new GridLayout.LayoutParams();
      // Zero width combined with a column weight of 1.0 makes the cells share each row's width
      // equally. Integer.MIN_VALUE is GridLayout.UNDEFINED, so each cell is auto-placed in order.
      cellParams.width = 0;
      cellParams.height = AppUtils.dpToPx(context, 172.0F);
      cellParams.columnSpec = GridLayout.spec(Integer.MIN_VALUE, 1.0F);
      cellParams.setMargins(AppUtils.dpToPx(context, 5.0F), AppUtils.dpToPx(context, 5.0F), AppUtils.dpToPx(context, 5.0F), AppUtils.dpToPx(context, 5.0F));
      // Gets the slot index and the total slot count together with the shared drag group.
      AppUtils.setupLayoutListeners(cell, dragGroup, index, items.size(), new CategoryGridBinder(this, 1));
      gridLayout.addView(cell, cellParams);
    }
  }

}
