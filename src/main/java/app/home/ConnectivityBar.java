/*
 * Builds a horizontal status strip for the home screen and refreshes it from DeviceStatus
 * snapshots. The constructor creates a memory row with RAM and disk rings plus three columns, for
 * Wi-Fi, Bluetooth and cellular, each an icon cell above a one-line label. Views are kept in final
 * fields so bind() can update them in place; it sets text, tint and the signal gauge only when
 * their values change. The memory row and the whole strip send different codes to the same
 * DashboardButtonAction when tapped.
 */
package app.home;

import static app.home.AppUtils.createLayoutParams;
import static app.home.AppUtils.createRoundedBackground;
import static app.home.AppUtils.createTextView;
import static app.home.AppUtils.createTintedImage;
import static app.home.AppUtils.createVerticalLayout;
import static app.home.AppUtils.dpToPx;

import android.content.res.ColorStateList;
import android.graphics.drawable.RippleDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.fennevia.luxhome.HomeActivity;
import io.fennevia.luxhome.R;

/** Status strip with RAM/disk usage and Wi-Fi, Bluetooth and cellular indicators. */
public final class ConnectivityBar extends LinearLayout {
    /**
     * The constructor adds memoryRow to no parent; it is exposed as a field apart from the three
     * connectivity columns added to this strip.
     */
    public final LinearLayout memoryRow;
    public final UsageRingView ramBar;
    public final UsageRingView diskBar;
    public final ImageView wifiIcon;
    public final TextView wifiLabel;
    public final ImageView btIcon;
    public final TextView btLabel;
    public final SignalBarsView simGauge;
    public final TextView simLabel;

    public ConnectivityBar(HomeActivity activity, DashboardButtonAction action) {
        super(activity);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(dpToPx(activity, 2), 0, dpToPx(activity, 2), 0);
        // Below 1000 dp of screen width the rings and the Wi-Fi column are narrower: at 960 dp
        // each ring is 52 dp and Wi-Fi is 80 dp, at 1200 dp they are 56 and 92.
        boolean compact = activity.getResources().getConfiguration().screenWidthDp < 1000;

        memoryRow = new LinearLayout(activity);
        memoryRow.setOrientation(HORIZONTAL);
        memoryRow.setGravity(Gravity.CENTER_VERTICAL);
        ramBar = new UsageRingView(activity, "RAM", 0xff85d8ff);
        diskBar = new UsageRingView(activity, "DISK", 0xffb49af6);
        memoryRow.addView(ramBar, createLayoutParams(activity, compact ? 52 : 56, 50));
        memoryRow.addView(diskBar, createLayoutParams(activity, compact ? 52 : 56, 50));
        memoryRow.setFocusable(true);
        // Tapping the memory row sends code 0 to the action, while tapping the rest of the strip
        // sends code 1.
        memoryRow.setOnClickListener(new DashboardButtonClickListener(action, 0));
        // The ripple is drawn over a rounded background built from the given colour and radius 12,
        // so touch feedback keeps the rounded shape.
        memoryRow.setBackground(new RippleDrawable(
                ColorStateList.valueOf(0x2244c8f4),
                null,
                createRoundedBackground(activity, 0xffffffff, 12, 0)));

        LinearLayout wifiColumn = createVerticalLayout(activity);
        wifiColumn.setGravity(Gravity.CENTER);
        wifiIcon = createTintedImage(activity, R.drawable.mdi_wifi, 0xffaebed1);
        addIconCell(activity, wifiColumn, wifiIcon, 20);
        wifiLabel = createTextView(activity, "Wi-Fi ?", 11, 0xffaebed1);
        wifiLabel.setGravity(Gravity.CENTER);
        wifiLabel.setSingleLine();
        wifiLabel.setEllipsize(TextUtils.TruncateAt.END);
        wifiColumn.addView(wifiLabel, createLayoutParams(activity, LayoutParams.MATCH_PARENT, 14));
        addView(wifiColumn, createLayoutParams(activity, compact ? 80 : 92, 50));

        LinearLayout btColumn = createVerticalLayout(activity);
        btColumn.setGravity(Gravity.CENTER);
        btIcon = createTintedImage(activity, R.drawable.mdi_bluetooth, 0xffaebed1);
        addIconCell(activity, btColumn, btIcon, 20);
        btLabel = createTextView(activity, "BT ?", 9, 0xffaebed1);
        btLabel.setSingleLine();
        btLabel.setEllipsize(TextUtils.TruncateAt.END);
        btLabel.setGravity(Gravity.CENTER);
        btColumn.addView(btLabel, createLayoutParams(activity, LayoutParams.MATCH_PARENT, 14));
        // The Bluetooth column is only 28 dp wide, so its label uses the smallest text size and is
        // ellipsized at the end.
        addView(btColumn, createLayoutParams(activity, 28, 50));

        LinearLayout mobileColumn = createVerticalLayout(activity);
        mobileColumn.setGravity(Gravity.CENTER);
        simGauge = new SignalBarsView(activity);
        addIconCell(activity, mobileColumn, simGauge, 24);
        simLabel = createTextView(activity, "SIM ?", 10, 0xffaebed1);
        simLabel.setSingleLine();
        simLabel.setGravity(Gravity.CENTER);
        simLabel.setEllipsize(TextUtils.TruncateAt.END);
        mobileColumn.addView(simLabel, createLayoutParams(activity, LayoutParams.MATCH_PARENT, 14));
        addView(mobileColumn, createLayoutParams(activity, 60, 50));

        setFocusable(true);
        setOnClickListener(new DashboardButtonClickListener(action, 1));
        setBackground(new RippleDrawable(
                ColorStateList.valueOf(0x2244c8f4),
                null,
                createRoundedBackground(activity, 0xffffffff, 12, 0)));
        // Binding an unknown status at once replaces the "?" placeholder labels with the
        // unknown-state texts from DeviceStatus before the first real update.
        bind(DeviceStatus.unknown());
    }

    public void bind(DeviceStatus status) {
        // The RAM ring takes its low flag straight from status.ramLow, while the disk flag below
        // is computed here from the byte counts.
        ramBar.setUsage(status.ramAvailable, status.ramTotal, status.ramLow);
        // The disk ring is fed from diskAvailable and diskTotal. The fraction is clamped to 0..1, and it
        // is -1 when available is negative or total is 0, so no flag is set. Available 5 of 100 gives 0.05,
        // which is below 0.08, so the flag is set.
        float diskFreeFraction = status.diskAvailable >= 0L && status.diskTotal > 0L
                ? Math.min(1.0f, Math.max(0.0f, (float) ((double) status.diskAvailable / status.diskTotal)))
                : -1.0f;
        diskBar.setUsage(status.diskAvailable, status.diskTotal, diskFreeFraction >= 0.0f && diskFreeFraction < 0.08f);
        String wifiText = status.describeWifi();
        // contentEquals compares with the CharSequence already shown, so an unchanged label is not
        // set again and no relayout is requested.
        if (!wifiText.contentEquals(wifiLabel.getText())) wifiLabel.setText(wifiText);
        int wifiColor = status.wifiConnected ? 0xff85d8ff : 0xffaebed1;
        wifiIcon.setColorFilter(wifiColor);
        // UNSUPPORTED gets a fixed dash label, but the content description below still uses
        // describeBluetooth() for every state.
        String bluetoothText = status.bluetoothState == BluetoothState.UNSUPPORTED
                ? "BT —"
                : status.describeBluetooth();
        if (!bluetoothText.contentEquals(btLabel.getText())) btLabel.setText(bluetoothText);
        // Only the ON state gets the highlight tint; every other Bluetooth state, UNSUPPORTED
        // included, uses the grey tint.
        int bluetoothColor = status.bluetoothState == BluetoothState.ON ? 0xff85d8ff : 0xffaebed1;
        btIcon.setColorFilter(bluetoothColor);
        String cellularText = status.describeCellular();
        if (!cellularText.contentEquals(simLabel.getText())) simLabel.setText(cellularText);
        CellularState cellularState = status.cellularState;
        int signalLevel = status.signalLevel;
        // The gauge fields are written and the view is redrawn only when the cellular state or the
        // level differs from what it last drew.
        if (simGauge.cellularState != cellularState || simGauge.level != signalLevel) {
            simGauge.cellularState = cellularState;
            simGauge.level = signalLevel;
            simGauge.invalidate();
        }

        // Percent and value strings come from the same available and total pairs as the rings, so
        // the spoken description matches the drawn usage.
        String ramPercent = DeviceStatus.formatUsagePercent(status.ramAvailable, status.ramTotal);
        String ramValue = DeviceStatus.formatUsage(status.ramAvailable, status.ramTotal);
        String diskPercent = DeviceStatus.formatUsagePercent(status.diskAvailable, status.diskTotal);
        String diskValue = DeviceStatus.formatUsage(status.diskAvailable, status.diskTotal);
        // Both content descriptions are rebuilt on every bind, even when no visible text changed.
        memoryRow.setContentDescription("Bộ nhớ thiết bị: RAM đã dùng " + ramPercent
                + ", " + ramValue
                + ", DISK đã dùng " + diskPercent
                + ", " + diskValue
                + ". Chạm để xem thông tin");
        // The description also appends status.operatorName, which the visible cellular label does
        // not show.
        setContentDescription("Kết nối thiết bị: Wi-Fi " + status.describeWifi()
                + ", Bluetooth " + status.describeBluetooth()
                + ", di động " + status.describeCellular() + " " + status.operatorName
                + ". Chạm để xem thông tin và cấp quyền kết nối");
    }

    /**
     * The icon is centered in a full-width cell 36 dp tall at a fixed height of 20 dp, and only
     * its width varies: 20 dp for Wi-Fi and Bluetooth, 24 dp for the signal gauge.
     */
    public static void addIconCell(HomeActivity activity, LinearLayout parent, View icon, int iconWidth) {
        FrameLayout cell = new FrameLayout(activity);
        cell.addView(icon, new FrameLayout.LayoutParams(
                dpToPx(activity, iconWidth),
                dpToPx(activity, 20),
                Gravity.CENTER));
        parent.addView(cell, createLayoutParams(activity, LayoutParams.MATCH_PARENT, 36));
    }
}
