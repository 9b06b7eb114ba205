/*
 * Opens a preview popup for one vehicle setting when its row is tapped. It first dismisses any
 * popup already held by the owner, then builds a panel with the setting's title and a hint. Below
 * these it adds a NumberPicker whose options depend on the setting's enum ordinal, and a close
 * button. The picker starts on the value text currently shown in the row. The panel is measured,
 * placed beside the anchor row and clamped inside the visible display frame. The popup is stored
 * in owner.popup, and this method writes no choice back.
 */
package app.home;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Arrays;

public final class ChoicePopupClickListener implements View.OnClickListener {
    public final VehicleSettingsDialog owner;
    public final Context context;
    public final Feature setting;
    public final LinearLayout anchor;
    public final TextView valueView;

    public ChoicePopupClickListener(VehicleSettingsDialog owner, Context context,
            Feature setting, LinearLayout anchor,
            TextView valueView) {
        this.owner = owner;
        this.context = context;
        this.setting = setting;
        this.anchor = anchor;
        this.valueView = valueView;
    }

    @Override
    public final void onClick(View view) {
        String title = setting.description;
        String current =
                this.valueView.getText().toString();
        // The popup is shared through the owner, so opening one closes the previous one instead of
        // leaving two open.
        if (owner.popup != null) owner.popup.dismiss();
        LinearLayout box = AppUtils.createVerticalLayout(context);
        box.setPadding(AppUtils.dpToPx(context, 14),
                AppUtils.dpToPx(context, 14), AppUtils.dpToPx(context, 14),
                AppUtils.dpToPx(context, 12));
        box.setBackground(AppUtils.createRoundedBackground(
                context, 0xff142238, 18, 0x446e90ac));
        box.addView(AppUtils.createTextView(context, title, 14, 0xfff2f6ff));
        TextView hint = AppUtils.createTextView(context, "Xem lựa chọn · Chưa áp dụng", 11, 0xffaebed1);
        hint.setPadding(0, AppUtils.dpToPx(context, 7), 0, 0);
        box.addView(hint);
        // Ordinal 0 gives the door choice, 7 and 8 give timer lists of 4 and 5 entries, 13 gives
        // clock formats, 14 gives languages, and every other ordinal gives off/on.
        int ordinal = setting.ordinal();
        String[] options;
        if (ordinal == 0) {
            options = new String[]{"Tất cả cửa", "Chỉ cửa lái"};
        } else if (ordinal == 7) {
            options = new String[]{"Tắt", "30 giây", "60 giây", "90 giây"};
        } else if (ordinal == 8) {
            options = new String[]{"Tắt", "30 giây", "60 giây", "90 giây", "120 giây"};
        } else if (ordinal != 13) {
            options = ordinal == 14 ? new String[]{"English", "Tiếng Việt"} : new String[]{"Tắt", "Bật"};
        } else {
            options = new String[]{"12 giờ", "24 giờ"};
        }
        // Index 0 is an unknown placeholder, so an off/on setting gets 3 entries and the picker
        // range 0..2.
        String[] values = new String[options.length + 1];
        values[0] = "Chưa rõ";
        System.arraycopy(options, 0, values, 1, options.length);
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        picker.setMaxValue(values.length - 1);
        picker.setDisplayedValues(values);
        picker.setWrapSelectorWheel(false);
        picker.setDescendantFocusability(
                NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setTextColor(0xfff2f6ff);
        picker.setTextSize(AppUtils.dpToPx(context, 22));
        picker.setContentDescription("Lựa chọn xem thử: ".concat(title));
        // indexOf returns -1 when the row text matches no entry; the max turns that into 0, the
        // unknown placeholder.
        int index = Math.max(0, Arrays.asList(values).indexOf(current));
        picker.setValue(index);
        box.addView(picker, AppUtils.createLayoutParams(
                context, LinearLayout.LayoutParams.MATCH_PARENT, 190));
        TextView closeButton = AppUtils.createTextView(context, "Đóng bộ chọn", 13, 0xfff2f6ff);
        closeButton.setGravity(Gravity.CENTER);
        AppUtils.applyRippleBackground(closeButton, 0x90344360, 12);
        box.addView(closeButton,
                AppUtils.createLayoutParams(
                        context, LinearLayout.LayoutParams.MATCH_PARENT,
                        48));
        Rect frame = new Rect();
        this.anchor.getWindowVisibleDisplayFrame(frame);
        // The width is 248 dp, capped at the frame width minus 16 dp so the popup fits narrow
        // windows.
        int width = Math.min(
                AppUtils.dpToPx(context, 248),
                frame.width() - AppUtils.dpToPx(context, 16));
        // An exact width with an unspecified height gives the panel's natural height, which is
        // then capped to the frame height minus 16 dp.
        box.measure(
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int height = Math.min(
                box.getMeasuredHeight(),
                frame.height() - AppUtils.dpToPx(context, 16));
        int[] location = new int[2];
        this.anchor.getLocationOnScreen(location);
        int margin = AppUtils.dpToPx(context, 4);
        // spaceBelow is the distance from the anchor's bottom edge to the bottom of the visible
        // frame.
        int spaceBelow =
                frame.bottom - location[1] - this.anchor.getHeight();
        // Open above the anchor only when it does not fit below and there is more room above
        int y =
                spaceBelow < height + margin
                        && spaceBelow < location[1] - frame.top
                        ? location[1] - height - margin
                        : location[1] + this.anchor.getHeight() + margin;
        // The popup is clamped inside the frame with a 4 dp margin. Example: with frame.bottom
        // 720, height 300 and margin 4, y is at most 416.
        y = Math.max(frame.top + margin,
                Math.min(y, frame.bottom - height - margin));
        // The popup's right edge lines up with the anchor's right edge. Example: an anchor at x
        // 600 with width 200 and a popup 248 wide gives x 552, before clamping to the frame.
        int x = Math.max(frame.left + margin,
                Math.min(location[0] + this.anchor.getWidth() - width,
                        frame.right - width - margin));
        // A focusable popup receives key events, so the back key can dismiss it.
        owner.popup = new PopupWindow(box, width, height, true);
        owner.popup.setBackgroundDrawable(AppUtils.createRoundedBackground(
                context, 0xff142238, 18, 0x446e90ac));
        owner.popup.setElevation(AppUtils.dpToPx(context, 12));
        owner.popup.setOutsideTouchable(true);
        owner.popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        closeButton.setOnClickListener(
                new ViewClickListener(owner, 2));
        owner.popup.showAtLocation(this.anchor, Gravity.TOP | Gravity.LEFT, x, y);
        // The popup is its own window, so the fullscreen and hidden-navigation flags are set on
        // its content view after it is shown.
        box.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
        // Posted so it runs after showAtLocation has attached the panel to the popup window.
        box.post(new TargetAction(box, 17));
    }

}
