/*
 * Builds, in code, a settings screen for the walk-away lock option: a header, a row with a switch
 * for walkaway_requested, four delay options and a note. Both values live in the lux_home
 * preferences. The switch and the option clicks go to listener classes that receive this activity,
 * and updateDelaySelection repaints the options from the stored delay. prefs, statusText and
 * updateDelaySelection are public, so code outside this class can reach them. System bars are
 * hidden on resume and again whenever focus returns.
 */
package io.fennevia.luxhome;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import app.home.AppUtils;
import app.home.CheckChangeListener;
import app.home.InsetsPaddingListener;
import app.home.SettingsClick;
import app.home.ViewClickListener;

/**
 * The "Tự khoá khi rời xe" screen. It only stores the request (walkaway_requested) and the delay
 * (walkaway_delay_ms); no lock command is sent, since the door, key and window signals are not
 * verified yet.
 */
public final class WalkAwaySettingsActivity extends Activity {
    public static final int DEFAULT_MODE = 0;
    public SharedPreferences prefs;
    public TextView statusText;
    /** Holds one option per delay, each tagged with its minutes. */
    private LinearLayout delayRow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("lux_home", MODE_PRIVATE);
        FrameLayout root = AppUtils.createBackgroundLayout(this);
        root.setOnApplyWindowInsetsListener(new InsetsPaddingListener(this, 1));
        LinearLayout content = AppUtils.createVerticalLayout(this);
        root.addView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        LinearLayout header = AppUtils.createHeaderRow(this, "XE & KẾT NỐI  /  AN TOÀN", "Tự khoá khi rời xe", null);
        // The close button is the header's last child; it finishes this screen.
        header.getChildAt(header.getChildCount() - 1).setOnClickListener(new ViewClickListener(this, 3));
        content.addView(header);

        LinearLayout row = new LinearLayout(this);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(dp(18), dp(14), dp(18), dp(14));
        row.setBackground(AppUtils.createRoundedBackground(this, 0x80212E48, 16, 0x446E90AC));
        LinearLayout text = AppUtils.createVerticalLayout(this);
        text.addView(AppUtils.createTextView(this, "Tự khoá khi rời xe", 16, 0xFFF2F6FF));
        // Read once; the status line and the switch both start from this value, which is false
        // when the key is missing.
        boolean requested = prefs.getBoolean("walkaway_requested", false);
        statusText = AppUtils.createTextView(this, requested
                ? "Đã lưu yêu cầu bật · Chờ xác minh module" : "Đang tắt · Chưa kích hoạt khoá tự động", 12, 0xFFAEBED1);
        // The right padding keeps the status text off the switch beside it.
        statusText.setPadding(0, dp(6), dp(16), 0);
        text.addView(statusText);
        // A width of 0 with weight 1 lets the text column take all the width the switch leaves.
        row.addView(text, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        Switch toggle = new Switch(this);
        toggle.setContentDescription("Tự khoá khi rời xe");
        // Set before the listener is attached, so the initial value writes nothing back.
        toggle.setChecked(requested);
        toggle.setThumbTintList(ColorStateList.valueOf(0xFFF2F6FF));
        toggle.setTrackTintList(new ColorStateList(new int[][]{new int[]{android.R.attr.state_checked}, new int[0]}, new int[]{0xFF258B95, 0xFF47556B}));
        row.addView(toggle);
        toggle.setOnCheckedChangeListener(new CheckChangeListener(this, 1));
        // Clicks anywhere on the row get a listener built around the switch.
        row.setOnClickListener(new ViewClickListener(toggle, 0));
        content.addView(row, AppUtils.createLayoutParams(this, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView delayLabel = AppUtils.createTextView(this, "Thời gian chờ trước khi khoá", 14, 0xFFF2F6FF);
        delayLabel.setPadding(0, dp(22), 0, dp(10));
        content.addView(delayLabel);
        delayRow = new LinearLayout(this);
        // The options are laid out in this order, and weight 1 gives each an equal share of the
        // row.
        for (int minutes : new int[]{1, 3, 5, 10}) {
            TextView option = AppUtils.createTextView(this, minutes + " phút", 14, 0xFFF2F6FF);
            option.setGravity(Gravity.CENTER);
            // The tag is the minute count as an Integer. updateDelaySelection unboxes it, so every
            // child of delayRow must carry one.
            option.setTag(minutes);
            option.setOnClickListener(new SettingsClick(this, minutes, 2));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, dp(40), 1f);
            params.setMargins(dp(4), 0, dp(4), 0);
            delayRow.addView(option, params);
        }
        content.addView(delayRow, AppUtils.createLayoutParams(this, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Runs after all options exist, so the stored delay shows on first draw.
        updateDelaySelection();

        TextView note = AppUtils.createTextView(this,
                "Cửa/chìa/kính: chưa xác minh tín hiệu. Không gửi lệnh CAN để khoá cửa hoặc nâng kính; lựa chọn chỉ được lưu lại.",
                12, 0xFFAEBED1);
        note.setLineSpacing(dp(3), 1f);
        note.setPadding(0, dp(22), 0, 0);
        content.addView(note);
        setContentView(root);
    }

    /** dp to px, rounded, the same formula as AppUtils.dpToPx. */
    public int dp(int dp) {
        // For example, 18 dp at density 2.0 gives 36 px, and at 1.5 it gives 27.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /** Highlights the option whose minutes match the stored delay (default 5 minutes). */
    public void updateDelaySelection() {
        // 300000 ms is 5 × 60000, which matches the 5-minute option.
        long delay = prefs.getLong("walkaway_delay_ms", 300000L);
        for (int i = 0; i < delayRow.getChildCount(); i++) {
            TextView option = (TextView) delayRow.getChildAt(i);
            // Trace: tag 3 gives 180000, which misses the default 300000; only tag 5 matches it. A
            // stored value other than 60000, 180000, 300000 or 600000 leaves no option selected.
            boolean selected = (Integer) option.getTag() * 60000L == delay;
            option.setSelected(selected);
            // Colors and background are set on every pass, so a previously selected option is
            // repainted as unselected.
            AppUtils.applyRippleBackground(option, selected ? 0xA335668C : 0x90344360, 12);
            option.setTextColor(selected ? 0xFF85D8FF : 0xFFF2F6FF);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hidden again on resume, since returning from another screen can bring the bars back.
        AppUtils.hideSystemBars(getWindow());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus can bring the system bars back.
        if (hasFocus) AppUtils.hideSystemBars(getWindow());
    }
}
