/*
 * Routes a tapped dialog choice by kind. Kind 0 applies a RightContent mode to a HomeActivity
 * target, and any other kind hands a MetalFinish to a HomeCallback target. The caller must pass a
 * target and a choices array that match kind, or the casts throw ClassCastException.
 */
package app.home;

import android.content.ComponentName;
import android.content.DialogInterface;

import io.fennevia.luxhome.HomeActivity;

/**
 * One listener serves several dialogs. kind decides how target and choices are cast.
 */
public final class EnumChoiceListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;
    public final Enum[] choices;

    public EnumChoiceListener(Object target, Enum[] choices, int kind) {
        this.kind = kind;
        this.target = target;
        this.choices = choices;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                HomeActivity activity = (HomeActivity) target;
                RightContent[] modes = (RightContent[]) choices;
                dialog.dismiss();
                // which is the tapped item's index into modes, and an index past the end throws.
                RightContent mode = modes[which];
                // Choosing APPLICATION without a parseable stored right_component asks the user to
                // pick an app for the right slot first.
                if (mode == RightContent.APPLICATION
                        && ComponentName.unflattenFromString(activity.prefs.getString("right_component", "")) == null) {
                    activity.pickAppForSlot("right");
                } else {
                    activity.setRightContent(mode);
                }
                return;
            // This branch passes choices[0], and it neither reads which nor dismisses the dialog.
            default:
                ((HomeCallback) target).accept(((MetalFinish[]) choices)[0]);
                return;
        }
    }
}
