/*
 * Builds a dialog with a header row, a scrollable message and a bottom row of equal-width buttons,
 * one per choice. Each button gets a ClickAction in mode 0 that carries the whole runnables array
 * and its own index. A tap therefore dismisses this dialog and then runs the matching runnable.
 * The header's TargetAction in mode 2 also targets this dialog.
 */
package app.home;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public final class ChoiceDialog extends BaseDialog {
    
    public ChoiceDialog(Context context, String title, String message, String[] choices, Runnable[] runnables) {
        // The base dialog is given a background layout, and everything below is added into
        // contentFrame, which the base class is expected to provide.
        super(context, AppUtils.createBackgroundLayout(context));
        
        LinearLayout layout = AppUtils.createVerticalLayout(context);
        layout.setPadding(AppUtils.dpToPx(context, 32.0F), AppUtils.dpToPx(context, 24.0F), AppUtils.dpToPx(context, 32.0F), AppUtils.dpToPx(context, 24.0F));
        this.contentFrame.addView(layout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        
        layout.addView(AppUtils.createHeaderRow(context, "LUX HOME  /  CẤU HÌNH CÁ NHÂN", title, new TargetAction(this, 2)));
        
        ScrollView scroll = new ScrollView(context);
        TextView messageView = AppUtils.createTextView(context, message, 18, -854273);
        messageView.setLineSpacing(AppUtils.dpToPx(context, 10.0F), 1.0F);
        messageView.setPadding(AppUtils.dpToPx(context, 24.0F), AppUtils.dpToPx(context, 24.0F), AppUtils.dpToPx(context, 24.0F), AppUtils.dpToPx(context, 24.0F));
        messageView.setBackground(AppUtils.createRoundedBackground(context, -2144847021, 20, 1148096684));
        scroll.addView(messageView);
        // Height 0 with weight 1 lets the scroll view take all space left after the header and
        // button row, so a long message scrolls instead of pushing the buttons off screen.
        layout.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0F));
      

        LinearLayout buttonRow = new LinearLayout(context);
        buttonRow.setPadding(0, AppUtils.dpToPx(context, 18.0F), 0, 0);
        
        // choices drives the loop, so runnables needs at least as many entries. Otherwise, tapping
        // a button with no matching runnable throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < choices.length; i++) {
            TextView button = AppUtils.createTextView(context, choices[i], 16, -854273);
            button.setGravity(Gravity.CENTER);
            button.setContentDescription(choices[i]);
            AppUtils.applyRippleBackground(button, -1875623072, 14);
            // Width 0 with weight 1 splits the row evenly; three choices each get a third of the
            // width, less their 6dp side margins.
            ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(0, AppUtils.dpToPx(context, 56.0F), 1.0F);
            params.setMargins(AppUtils.dpToPx(context, 6.0F), 0, AppUtils.dpToPx(context, 6.0F), 0);
            buttonRow.addView(button, params);
            button.setOnClickListener(new ClickAction(this, runnables, i, 0));
        }
        
        layout.addView(buttonRow, AppUtils.createLayoutParams(context, LinearLayout.LayoutParams.MATCH_PARENT, 80));
    }
}
