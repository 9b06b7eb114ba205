/*
 * Builds one side's climate row and keeps its readouts current. The constructor lays out three
 * blocks side by side: an airflow mode button with an arrow icon and label, a temperature row and
 * a fan row. It registers each control view in the owner's shared controlViews map under its
 * HvacControl key. updateReadout later writes temperature, fan and airflow values into the text
 * views and rebuilds the arrow paths when the direction changes. It then reads the airflow view
 * back from that map to update its spoken description, so the constructor's map entries must be in
 * place before it runs.
 */
package app.home;

import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.fennevia.luxhome.HomeActivity;
import io.fennevia.luxhome.R;

import java.util.Locale;

/**
 * One side's climate controls: airflow mode, temperature and fan. side 1 is the driver; any other
 * value is treated as the passenger.
 */
public final class ClimateZonePanel extends LinearLayout {
    /**
     * Supplies the activity every child view is built with, and the controlViews map this panel
     * both fills and reads back.
     */
    public final ClimateStrip owner;
    /**
     * Compared only with 1 throughout: 1 picks every DRIVER_* key and the driver label, and any
     * other value picks the PASSENGER_* keys.
     */
    public final int side;
    public final String sideName;
    public final TextView tempText;
    public final TextView fanText;
    public final TextView modeText;
    /**
     * updateReadout writes this view's direction, airflowPath and arrowheadPath directly and then
     * invalidates it.
     */
    public final AirflowIconView arrow;

    public ClimateZonePanel(ClimateStrip owner, int side) {
        super(owner.activity);
        this.owner = owner;
        final HomeActivity activity = owner.activity;
        this.side = side;
        // Set before any button is built, because every step button label appends it.
        sideName = side == 1 ? "bên lái" : "bên phụ";
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        LinearLayout quickColumn = new LinearLayout(activity);
        quickColumn.setGravity(Gravity.CENTER);
        // quickColumn keeps the default horizontal orientation, so the mode block, temperature row
        // and fan row sit in one 76 dp high line.
        addView(quickColumn, AppUtils.createLayoutParams(activity, LayoutParams.MATCH_PARENT, 76));

        LinearLayout mode = AppUtils.createVerticalLayout(activity);
        mode.setGravity(Gravity.CENTER);
        arrow = new AirflowIconView(activity);
        mode.addView(arrow, AppUtils.createLayoutParams(activity, 46, 46));
        modeText = AppUtils.createTextView(activity, "—", 10, 0xffaebed1);
        modeText.setGravity(Gravity.CENTER);
        mode.addView(modeText, AppUtils.createLayoutParams(activity, LayoutParams.MATCH_PARENT, 14));
        AppUtils.applyRippleBackground(mode, Color.TRANSPARENT, 12);
        quickColumn.addView(mode, AppUtils.createLayoutParams(activity, 54, 72));
        HvacControl airflow = side == 1 ? HvacControl.DRIVER_AIRFLOW : HvacControl.PASSENGER_AIRFLOW;
        // Registered so updateReadout can look this view up again by control key. That lookup
        // depends on this put having run.
        owner.controlViews.put(airflow, mode);
        mode.setOnClickListener(new ClickAction(this, airflow, side, 1));

        LinearLayout temperature = createRow();
        LinearLayout.LayoutParams temperatureParams =
                AppUtils.createLayoutParams(activity, LayoutParams.WRAP_CONTENT, 72);
        // Margins of 6 dp before the temperature row and 8 dp before the fan row space the three
        // blocks apart.
        temperatureParams.leftMargin = AppUtils.dpToPx(activity, 6);
        quickColumn.addView(temperature, temperatureParams);
        // Temperature moves in 0.5-degree steps from the current reading; for example, 21.5
        // becomes 21.0.
        temperature.addView(createStepButton(R.drawable.mdi_minus, "Giảm nhiệt độ " + sideName,
                side == 1 ? HvacControl.DRIVER_TEMP_DOWN : HvacControl.PASSENGER_TEMP_DOWN, 0),
                AppUtils.createLayoutParams(activity, 48, 72));
        tempText = AppUtils.createTextView(activity, "—°", 44, 0xfff2f6ff);
        tempText.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        tempText.setGravity(Gravity.CENTER);
        tempText.setSingleLine(true);
        // The 108 dp readout sits between two 48 dp buttons, so this wrap-content row measures 204
        // dp wide.
        temperature.addView(tempText, AppUtils.createLayoutParams(activity, 108, 72));
        temperature.addView(createStepButton(R.drawable.mdi_plus, "Tăng nhiệt độ " + sideName,
                side == 1 ? HvacControl.DRIVER_TEMP_UP : HvacControl.PASSENGER_TEMP_UP, 1),
                AppUtils.createLayoutParams(activity, 48, 72));

        LinearLayout fanRow = createRow();
        LinearLayout.LayoutParams fanParams = AppUtils.createLayoutParams(activity, LayoutParams.WRAP_CONTENT, 72);
        fanParams.leftMargin = AppUtils.dpToPx(activity, 8);
        quickColumn.addView(fanRow, fanParams);
        fanRow.addView(createStepButton(R.drawable.mdi_minus, "Giảm quạt " + sideName,
                side == 1 ? HvacControl.DRIVER_FAN_DOWN : HvacControl.PASSENGER_FAN_DOWN, 2),
                AppUtils.createLayoutParams(activity, 48, 72));
        LinearLayout fan = new LinearLayout(activity);
        fan.setGravity(Gravity.CENTER);
        fan.addView(AppUtils.createTintedImage(activity, R.drawable.climate_fan, 0xffaebed1),
                AppUtils.createLayoutParams(activity, 16, 16));
        fanText = AppUtils.createTextView(activity, "—", 36, 0xfff2f6ff);
        fanText.setGravity(Gravity.CENTER);
        fan.addView(fanText, AppUtils.createLayoutParams(activity, 42, 72));
        // The fan block is 60 dp, enough for the 16 dp icon plus the 42 dp number; with both
        // buttons the row is 156 dp wide.
        fanRow.addView(fan, AppUtils.createLayoutParams(activity, 60, 72));
        // The last createStepButton argument runs 0, 1, 2, 3 for temperature down, temperature up,
        // fan down and fan up, and it reaches ClimateAdjuster together with side.
        fanRow.addView(createStepButton(R.drawable.mdi_plus, "Tăng quạt " + sideName,
                side == 1 ? HvacControl.DRIVER_FAN_UP : HvacControl.PASSENGER_FAN_UP, 3),
                AppUtils.createLayoutParams(activity, 48, 72));
    }

    /**
     * Returns a new row with vertically centred children over a rounded background; the
     * temperature and fan rows each get their own instance.
     */
    public final LinearLayout createRow() {
        LinearLayout row = new LinearLayout(owner.activity);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setBackground(AppUtils.createRoundedBackground(owner.activity, 0x75384b65, 18,
                0x446e90ac));
        return row;
    }

    /**
     * Builds the button through AppUtils.createCloseButton, whose click action is a ThreeArgTask
     * holding this panel, the command and a ClimateAdjuster made from side and mode.
     */
    public final ImageView createStepButton(int iconRes, String label, HvacControl command, int mode) {
        ImageView button = AppUtils.createCloseButton(owner.activity, iconRes, label, new ThreeArgTask(this, command, new ClimateAdjuster(side, mode), 1));
        AppUtils.applyRippleBackground(button, Color.TRANSPARENT, 13);
        // Each step button is stored under its command key, replacing any earlier view for that
        // key.
        owner.controlViews.put(command, button);
        return button;
    }

    /**
     * Each argument is handled independently, and a null shows a dash and a no-data description
     * for that part only.
     */
    public final void updateReadout(Float temperature, Integer fan, AirflowDirection airflow) {
        // Locale.US keeps the decimal point a dot on every device locale, so 21.5 shows as
        // "21.5°". A null reading shows a dash.
        String temp = temperature == null ? "—°" : String.format(Locale.US, "%.1f°", temperature);
        tempText.setText(temp);
        tempText.setContentDescription("Nhiệt độ " + sideName + ": "
                + (temperature == null ? "chưa có dữ liệu" : temperature + " độ"));
        String fanValue = fan == null ? "—" : Integer.toString(fan);
        fanText.setText(fanValue);
        fanText.setContentDescription("Quạt " + sideName + ": "
                + (fan == null ? "chưa có dữ liệu" : fan));
        // Redraw the arrow only when the airflow direction changes.
        Path path = arrow.airflowPath;
        // Paths are rebuilt only when the direction changes, so repeated updates with the same
        // value do no path work. A null direction clears both paths and leaves no arrow.
        if (arrow.direction != airflow) {
            arrow.direction = airflow;
            path.reset();
            arrow.arrowheadPath.reset();
            // Each head is added at the end point of its own curve.
            if (airflow == AirflowDirection.UP) {
                path.moveTo(7f, 22f);
                path.cubicTo(13f, 21f, 18f, 14f, 24f, 7f);
                // The pair after the end point is the unit tangent of the curve's last segment:
                // control (18, 14) to end (24, 7) is (6, -7), which normalised gives (0.65,
                // -0.76).
                arrow.addArrowhead(24f, 7f, 0.65f, -0.76f);
            } else if (airflow == AirflowDirection.STRAIGHT) {
                path.moveTo(6f, 20f);
                path.lineTo(28f, 20f);
                arrow.addArrowhead(28f, 20f, 1f, 0f);
            } else if (airflow == AirflowDirection.FEET) {
                path.moveTo(7f, 25f);
                path.cubicTo(12f, 25f, 16f, 31f, 20f, 36f);
                // Same rule as UP: from (16, 31) to (20, 36) is (4, 5), about (0.63, 0.78) once
                // normalised.
                arrow.addArrowhead(20f, 36f, 0.63f, 0.78f);
            }
            arrow.invalidate();
        }
        // Any non-null value other than UP or STRAIGHT is labelled as feet.
        String airflowText = airflow == null ? "—" : airflow == AirflowDirection.UP ? "LÊN"
                : airflow == AirflowDirection.STRAIGHT ? "THẲNG" : "CHÂN";
        modeText.setText(airflowText);
        // Relies on the airflow view stored in the constructor.
        View modeButton = owner.controlViews.get(side == 1
                ? HvacControl.DRIVER_AIRFLOW : HvacControl.PASSENGER_AIRFLOW);
        // The description goes on the whole mode block rather than on modeText, and it repeats the
        // label text, so the spoken value and the visible one match.
        modeButton.setContentDescription("Hướng gió " + sideName + ": "
                + (airflow == null ? "chưa có dữ liệu" : airflowText) + ". Bấm đổi hướng");
    }
}
