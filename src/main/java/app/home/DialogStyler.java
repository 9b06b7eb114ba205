/*
 * Restyles an AlertDialog when it is shown, giving its window a rounded, outlined background sized
 * in dp through AppUtils and recoloring the positive and negative buttons. It runs as the dialog's
 * show listener, at which point getButton can return the buttons.
 */
package app.home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;

public final class DialogStyler implements DialogInterface.OnShowListener {
        public final AlertDialog dialog;
        public final Context context;

        public DialogStyler(Context context, AlertDialog dialog) {
            this.context = context;
            this.dialog = dialog;
        }

        @Override
        public void onShow(DialogInterface ignored) {
            GradientDrawable background = new GradientDrawable();
            background.setColor(-1978590160);
            background.setCornerRadius(AppUtils.dpToPxInt(context, 14));
            background.setStroke(AppUtils.dpToPxInt(context, 1), 1148096684);
            // getWindow can return null, so the background is applied only when a window exists;
            // the button colors are set either way.
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(background);
            }
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(-8005377);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(-5325103);
        }
    }
