package app.home;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import io.fennevia.luxhome.embed.EmbedConnection;

import java.util.LinkedHashSet;

/**
 * Shared click listener. The kind decides how first, second and third are cast, so callers must
 * pass matching types in that order.
 */
public final class ClickHandler implements View.OnClickListener {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public ClickHandler(Object obj, Object obj2, Object obj3, int i) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                HomePanel panel = (HomePanel) this.first;
                ControlType climateFeature = (ControlType) this.second;
                Context context = (Context) this.third;
                LinkedHashSet linkedHashSet = (LinkedHashSet) panel.selected;
                // Toggles the feature in the panel's ordered selection, capped at 5. A sixth add
                // is refused with a short toast and leaves the set unchanged.
                if (linkedHashSet.contains(climateFeature)) {
                    linkedHashSet.remove(climateFeature);
                } else if (linkedHashSet.size() < 5) {
                    linkedHashSet.add(climateFeature);
                } else {
                    Toast.makeText(context, "Tối đa 5 nút. Ẩn một nút trước khi thêm nút khác.", 0).show();
                }
                // Buttons are refreshed even when the selection did not change.
                panel.refreshButtons();
                return;
            case 1:
                EmbedSlotView embedSlotView = (EmbedSlotView) this.first;
                Runnable runnable = (Runnable) this.second;
                Runnable runnable2 = (Runnable) this.third;
                // With no component the second runnable runs, and when not connected the third.
                // Only a connected slot is rebound, and it gets a fresh retry budget first.
                if (embedSlotView.component == null) {
                    runnable.run();
                    return;
                } else if (!EmbedConnection.connected()) {
                    runnable2.run();
                    return;
                } else {
                    embedSlotView.retryBudget.reset();
                    embedSlotView.releaseEmbed();
                    embedSlotView.updateEmbed();
                    return;
                }
            // The chosen finish is stored into the one-element array before the task runs, so the
            // task sees the new value.
            default:
                ((MetalFinish[]) this.first)[0] = (MetalFinish) this.second;
                ((DispatchTask) this.third).run();
                return;
        }
    }
}
