/*
 * Device status dialog showing RAM, internal storage, Wi-Fi, Bluetooth and cellular values in five
 * labelled rows. It also has buttons that run the supplied trim and permission tasks. refresh
 * reads the latest DeviceStatus held by the DeviceStatusMonitor behind info and rewrites each
 * value view. onStart posts refreshTask to a main-looper handler, and onStop removes any pending
 * post of it, so updates are tied to the dialog being visible. The constructor calls refresh once
 * so the rows show data before the first post runs.
 */
package app.home;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import io.fennevia.luxhome.HomeActivity;

public final class SystemInfoPanel extends BaseDialog {
  public final TextView bluetoothView;
  public final TextView simView;
  public final TextView storageView;
  public final ValueSupplier info;
  public final TextView ramView;
  public final PeriodicRunnable refreshTask;
  public final TextView wifiView;
  /**
   * Bound to the main looper, so refreshTask runs on the UI thread where the TextViews may be
   * changed.
   */
  public final Handler handler;

  public SystemInfoPanel(HomeActivity activity, ValueSupplier info, ActivityActionTask permissionAction, ActivityActionTask trimAction) {
    super(activity, AppUtils.createBackgroundLayout(activity));
    this.handler = new Handler(Looper.getMainLooper());
    this.refreshTask = new PeriodicRunnable(this, 0);
    this.info = info;
    LinearLayout root = AppUtils.createVerticalLayout(activity);
    root.setPadding(AppUtils.dpToPx(activity, 30.0F), AppUtils.dpToPx(activity, 24.0F), AppUtils.dpToPx(activity, 30.0F), AppUtils.dpToPx(activity, 22.0F));
    this.contentFrame.addView(root, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    root.addView(AppUtils.createHeaderRow(activity, "HỆ THỐNG  /  THIẾT BỊ", "Thông số & kết nối", new TargetAction(this, 6)));
    ScrollView scrollView = new ScrollView(activity);
    LinearLayout rows = AppUtils.createVerticalLayout(activity);
    scrollView.addView(rows);
    root.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0F));
    this.ramView = addInfoRow(activity, rows, "RAM đã dùng / tổng");
    this.storageView = addInfoRow(activity, rows, "Bộ nhớ trong đã dùng / tổng");
    this.wifiView = addInfoRow(activity, rows, "Wi-Fi");
    this.bluetoothView = addInfoRow(activity, rows, "Bluetooth");
    this.simView = addInfoRow(activity, rows, "SIM & sóng di động");
    TextView note = AppUtils.createTextView(activity, "Ảnh ẩn và bộ nhớ đệm không dùng được thu gọn khi rời launcher hoặc Android báo thiếu RAM. Bật/tắt thu gọn định kỳ tại Hiệu năng & bộ nhớ.", 13, -5325103);
    note.setPadding(AppUtils.dpToPx(activity, 6.0F), AppUtils.dpToPx(activity, 14.0F), AppUtils.dpToPx(activity, 6.0F), AppUtils.dpToPx(activity, 14.0F));
    rows.addView(note);
    rows.addView(AppUtils.createTextView(activity, "Android cần quyền vị trí chính xác và bật Dịch vụ vị trí để hiện tên Wi-Fi; quyền điện thoại để đọc trạng thái sóng và quyền Bluetooth trên Android 12 trở lên.", 12, -5325103));
    LinearLayout buttonRow = new LinearLayout(activity);
    buttonRow.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
    addActionButton(activity, buttonRow, "Thu gọn bộ nhớ đệm", trimAction);
    addActionButton(activity, buttonRow, "Cấp quyền kết nối", permissionAction);
    root.addView(buttonRow, AppUtils.createLayoutParams(activity, LinearLayout.LayoutParams.MATCH_PARENT, 64));
    // Runs only after all five value views are assigned; refresh writes to each of them.
    this.refresh();
  }

  /**
   * Same shape as the menu panel buttons but wider, at 220 dp, with a 12 dp left gap.
   */
  public static void addActionButton(HomeActivity activity, LinearLayout row, String text, Runnable action) {
    TextView button = AppUtils.createTextView(activity, text, 14, -854273);
    button.setGravity(Gravity.CENTER);
    AppUtils.applyRippleBackground(button, -1875623072, 12);
    LinearLayout.LayoutParams params = AppUtils.createLayoutParams(activity, 220, 48);
    params.leftMargin = AppUtils.dpToPx(activity, 12.0F);
    row.addView(button, params);
    button.setOnClickListener(new RunnableClickListener(action, 3));
  }

  /**
   * Title and value each take half the row through weight 1.0. Only the value view is returned,
   * holding "Chưa rõ" until refresh replaces it.
   */
  public static TextView addInfoRow(HomeActivity activity, LinearLayout rows, String title) {
    LinearLayout row = new LinearLayout(activity);
    row.setGravity(Gravity.CENTER_VERTICAL);
    row.setPadding(AppUtils.dpToPx(activity, 18.0F), AppUtils.dpToPx(activity, 12.0F), AppUtils.dpToPx(activity, 18.0F), AppUtils.dpToPx(activity, 12.0F));
    row.setBackground(AppUtils.createRoundedBackground(activity, -2145309112, 16, 1148096684));
    row.addView(AppUtils.createTextView(activity, title, 15, -854273), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
    TextView value = AppUtils.createTextView(activity, "Chưa rõ", 14, -8005377);
    value.setGravity(Gravity.RIGHT);
    row.addView(value, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
    LinearLayout.LayoutParams params = AppUtils.createLayoutParams(activity, LinearLayout.LayoutParams.MATCH_PARENT, 68);
    params.bottomMargin = AppUtils.dpToPx(activity, 8.0F);
    rows.addView(row, params);
    return value;
  }

  public final void refresh() {
    // info.source must be a DeviceStatusMonitor, or this cast throws ClassCastException.
    DeviceStatus status = ((DeviceStatusMonitor)this.info.source).latest;
    long ramAvailable = status.ramAvailable;
    int signalLevel = status.signalLevel;
    String operatorName = status.operatorName;
    long ramTotal = status.ramTotal;
    // The percent and usage formatters are both given the available and total amounts for RAM, in
    // the same order as for disk below.
    ramView.setText(DeviceStatus.formatUsagePercent(ramAvailable, ramTotal) + " · " + DeviceStatus.formatUsage(status.ramAvailable, ramTotal));
    long diskAvailable = status.diskAvailable;
    long diskTotal = status.diskTotal;
    storageView.setText(DeviceStatus.formatUsagePercent(diskAvailable, diskTotal) + " · " + DeviceStatus.formatUsage(diskAvailable, diskTotal));
    StringBuilder wifiText = (new StringBuilder()).append(status.describeWifi());
    String suffix;
    // Appends a note to the Wi-Fi text when the status says Android is hiding the network name.
    if (status.wifiSsidHidden) {
      suffix = " · Tên đang bị Android ẩn";
    } else {
      suffix = "";
    }

    wifiView.setText(wifiText.append(suffix).toString());
    this.bluetoothView.setText(status.describeBluetooth());
    String cellular = status.describeCellular();
    String operatorText;
    // An empty operator name adds nothing, so no stray separator is shown.
    if (operatorName.isEmpty()) {
      operatorText = "";
    } else {
      operatorText = " · ".concat(operatorName);
    }

    String signalText = "";
    // A negative level omits the signal part entirely; level 3 adds " · 3/4 vạch".
    if (signalLevel >= 0) {
      signalText = " · " + signalLevel + "/4 vạch";
    }

    simView.setText(cellular + operatorText + signalText);
  }

  @Override
  public final void onStart() {
    super.onStart();
    // Posts once when the dialog starts; any repeat comes from refreshTask itself.
    this.handler.post(this.refreshTask);
  }

  @Override
  public final void onStop() {
    // Removes pending posts before stopping so no refresh runs against a hidden dialog.
    this.handler.removeCallbacks(this.refreshTask);
    super.onStop();
  }
}
