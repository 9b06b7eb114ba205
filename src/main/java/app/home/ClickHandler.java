/*
 * Handles clicks with one listener whose three Object fields are cast differently for each kind.
 * Kind 0 toggles a control in a panel's selection. Kind 1 picks, configures or reloads an embed
 * slot. Any other kind stores a finish and then runs a task. The creator must pass objects of the
 * types the chosen kind casts to, or onClick throws ClassCastException.
 */
package app.home;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import io.fennevia.luxhome.embed.EmbedConnection;

import java.util.LinkedHashSet;

public final class ClickHandler implements View.OnClickListener {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public ClickHandler(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                HomePanel panel = (HomePanel) this.first;
                ControlType control = (ControlType) this.second;
                Context context = (Context) this.third;
                LinkedHashSet selection = (LinkedHashSet) panel.selected;
                // Selection is capped at five. With five chosen, adding a new control is refused
                // with a toast, while removing one is still allowed.
                if (selection.contains(control)) {
                    selection.remove(control);
                } else if (selection.size() < 5) {
                    selection.add(control);
                } else {
                    Toast.makeText(context, "Tối đa 5 nút. Ẩn một nút trước khi thêm nút khác.", Toast.LENGTH_SHORT).show();
                }
                // Runs in every branch, including the refused one, so the panel redraws after each
                // click.
                panel.refreshButtons();
                return;
            case 1:
                EmbedSlotView slot = (EmbedSlotView) this.first;
                Runnable onPick = (Runnable) this.second;
                Runnable onOptions = (Runnable) this.third;
                // An empty slot opens the picker. A filled slot with no connection opens options.
                // Otherwise the retry budget is reset before the embed is released and rebuilt.
                if (slot.component == null) {
                    onPick.run();
                    return;
                } else if (!EmbedConnection.connected()) {
                    onOptions.run();
                    return;
                } else {
                    slot.retryBudget.reset();
                    slot.releaseEmbed();
                    slot.updateEmbed();
                    return;
                }
            // The first object is a one-element array used as an output slot. The value is written
            // before the task runs, so the task sees it.
            default:
                ((MetalFinish[]) this.first)[0] = (MetalFinish) this.second;
                ((DispatchTask) this.third).run();
                return;
        }
    }
}
