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

/**
 * Opens a picker popup for one Feature next to its row, sized and placed to stay inside the
 * visible window frame.
 */
public final class ChoicePopupClickListener implements View.OnClickListener {
    public final SettingsDialog owner;
    public final Context context;
    public final Feature setting;
    public final LinearLayout anchor;
    public final TextView valueView;

    public ChoicePopupClickListener(SettingsDialog owner, Context context,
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
        Feature cgSetting = this.setting;
        String cgTitle = cgSetting.description;
        String cgCurrent =
                this.valueView.getText().toString();
        SettingsDialog cgDialog = this.owner;
        // Only one popup exists at a time; any earlier one is dismissed first.
        if (cgDialog.popup != null) cgDialog.popup.dismiss();
        Context cgCtx = this.context;
        LinearLayout cgBox = AppUtils.createVerticalLayout(cgCtx);
        cgBox.setPadding(AppUtils.dpToPx(cgCtx, 14),
                AppUtils.dpToPx(cgCtx, 14), AppUtils.dpToPx(cgCtx, 14),
                AppUtils.dpToPx(cgCtx, 12));
        cgBox.setBackground(AppUtils.createRoundedBackground(
                cgCtx, 0xff142238, 18, 0x446e90ac));
        cgBox.addView(AppUtils.createTextView(cgCtx, cgTitle, 14, 0xfff2f6ff));
        TextView cgHint = AppUtils.createTextView(cgCtx, "Xem lựa chọn · Chưa áp dụng", 11, 0xffaebed1);
        cgHint.setPadding(0, AppUtils.dpToPx(cgCtx, 7), 0, 0);
        cgBox.addView(cgHint);
        // Options are chosen by Feature ordinal. Ordinals 0, 7, 8, 13 and 14 have their own lists,
        // and every other ordinal gets a two-entry list. Reordering the enum changes which list a
        // setting gets.
        int cgKind = cgSetting.ordinal();
        String[] cgOptions;
        if (cgKind == 0) {
            cgOptions = new String[]{"Tất cả cửa", "Chỉ cửa lái"};
        } else if (cgKind == 7) {
            cgOptions = new String[]{"Tắt", "30 giây", "60 giây", "90 giây"};
        } else if (cgKind == 8) {
            cgOptions = new String[]{"Tắt", "30 giây", "60 giây", "90 giây", "120 giây"};
        } else if (cgKind != 13) {
            cgOptions = cgKind == 14 ? new String[]{"English", "Tiếng Việt"} : new String[]{"Tắt", "Bật"};
        } else {
            cgOptions = new String[]{"12 giờ", "24 giờ"};
        }
        // Entry 0 is an extra leading value ahead of the options. For example, four options give
        // picker values 0 to 4.
        String[] cgValues = new String[cgOptions.length + 1];
        cgValues[0] = "Chưa rõ";
        System.arraycopy(cgOptions, 0, cgValues, 1, cgOptions.length);
        NumberPicker cgPicker = new NumberPicker(cgCtx);
        cgPicker.setMinValue(0);
        cgPicker.setMaxValue(cgValues.length - 1);
        cgPicker.setDisplayedValues(cgValues);
        cgPicker.setWrapSelectorWheel(false);
        cgPicker.setDescendantFocusability(
                NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        cgPicker.setTextColor(0xfff2f6ff);
        cgPicker.setTextSize(AppUtils.dpToPx(cgCtx, 22));
        cgPicker.setContentDescription("Lựa chọn xem thử: ".concat(cgTitle));
        // Preselects the entry matching the currently shown text. With no match, indexOf returns
        // -1, which clamps to entry 0.
        int cgIndex = Math.max(0, Arrays.asList(cgValues).indexOf(cgCurrent));
        cgPicker.setValue(cgIndex);
        cgBox.addView(cgPicker, AppUtils.createLayoutParams(
                cgCtx, LinearLayout.LayoutParams.MATCH_PARENT, 190));
        TextView cgApply = AppUtils.createTextView(cgCtx, "Đóng bộ chọn", 13, 0xfff2f6ff);
        cgApply.setGravity(Gravity.CENTER);
        AppUtils.applyRippleBackground(cgApply, 0x90344360, 12);
        cgBox.addView(cgApply,
                AppUtils.createLayoutParams(
                        cgCtx, LinearLayout.LayoutParams.MATCH_PARENT,
                        48));
        Rect cgBounds = new Rect();
        this.anchor.getWindowVisibleDisplayFrame(cgBounds);
        // Width is capped at 248 dp and at the visible frame width minus 16 dp.
        int cgWidth = Math.min(
                AppUtils.dpToPx(cgCtx, 248),
                cgBounds.width() - AppUtils.dpToPx(cgCtx, 16));
        // Measuring at the fixed width gives the real content height before the popup is shown.
        // That height is then capped to the frame height minus 16 dp.
        cgBox.measure(
                View.MeasureSpec.makeMeasureSpec(cgWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int cgHeight = Math.min(
                cgBox.getMeasuredHeight(),
                cgBounds.height() - AppUtils.dpToPx(cgCtx, 16));
        int[] cgLocation = new int[2];
        this.anchor.getLocationOnScreen(cgLocation);
        int cgMargin = AppUtils.dpToPx(cgCtx, 4);
        int cgSpaceBelow =
                cgBounds.bottom - cgLocation[1] - this.anchor.getHeight();
        // Open above the anchor only when it does not fit below and there is more room above
        int cgY =
                cgSpaceBelow < cgHeight + cgMargin
                        && cgSpaceBelow < cgLocation[1] - cgBounds.top
                        ? cgLocation[1] - cgHeight - cgMargin
                        : cgLocation[1] + this.anchor.getHeight() + cgMargin;
        // Keeps the popup inside the visible frame with the margin on both top and bottom.
        cgY = Math.max(cgBounds.top + cgMargin,
                Math.min(cgY, cgBounds.bottom - cgHeight - cgMargin));
        // Lines the popup's right edge up with the anchor's right edge, clamped to the frame. For
        // example, with the anchor's right edge at 900 px and a 600 px width, x is 300.
        int cgX = Math.max(cgBounds.left + cgMargin,
                Math.min(cgLocation[0] + this.anchor.getWidth() - cgWidth,
                        cgBounds.right - cgWidth - cgMargin));
        cgDialog.popup = new PopupWindow(cgBox, cgWidth, cgHeight, true);
        cgDialog.popup.setBackgroundDrawable(AppUtils.createRoundedBackground(
                cgCtx, 0xff142238, 18, 0x446e90ac));
        cgDialog.popup.setElevation(AppUtils.dpToPx(cgCtx, 12));
        cgDialog.popup.setOutsideTouchable(true);
        cgDialog.popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        cgApply.setOnClickListener(
                new ViewClickListener(cgDialog, 2));
        cgDialog.popup.showAtLocation(this.anchor, Gravity.TOP | Gravity.LEFT, cgX, cgY);
        // The popup content gets the same immersive full-screen flags, with system bars hidden.
        cgBox.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
        cgBox.post(new DeferredAction2(cgBox, 17));
    }

}
