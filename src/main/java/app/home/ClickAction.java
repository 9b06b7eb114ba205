/*
 * One click listener whose mode picks what target and payload mean. Mode 0 handles a ChoiceDialog
 * button, mode 1 a ClimateZonePanel control, and any other mode a LauncherMenuPanel slot. A wrong
 * type for the mode throws ClassCastException on click.
 */
package app.home;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;

public final class ClickAction implements View.OnClickListener {

    public final int mode;
    public final KeyEvent.Callback target;
    public final Object payload;
    public final int index;

    public ClickAction(KeyEvent.Callback target, Object payload, int index, int mode) {
        this.mode = mode;
        this.target = target;
        this.payload = payload;
        this.index = index;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0: {
                Dialog dialog = (ChoiceDialog) target;
                Runnable[] actions = (Runnable[]) payload;
                // The dialog is dismissed before the action runs, so an action that opens another
                // dialog is not covered by this one.
                dialog.dismiss();
                actions[index].run();
                break;
            }
            case 1: {
                ClimateZonePanel panel = (ClimateZonePanel) target;
                HvacControl control = (HvacControl) payload;
                ClimateStrip.applyAction(panel.owner, control, new ClimateAdjuster(index, 4));
                break;
            }
            default:
                LauncherMenuPanel panel = (LauncherMenuPanel) target;
                ShortcutItem item = (ShortcutItem) payload;
                // A null item sends an empty string, so the pick callback receives "" rather than
                // null for an empty slot. SlotAssigner receives the panel and slot index.
                panel.onPick.accept(item == null ? "" : item.component.flattenToString(), new SlotAssigner(panel, index));
                break;
        }
    }
}
