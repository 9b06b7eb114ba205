/*
 * Runs one of two UI jobs chosen by kind, with its inputs carried untyped in five Object slots
 * that run() casts back. Kind 0 opens a pick dialog on a live HomeActivity, or shows a toast when
 * the app list is empty. Every other kind refreshes a row of finish chips and a tinted car preview
 * from the first element of a shared selection array.
 */
package app.home;

import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import io.fennevia.luxhome.HomeActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import android.content.Context;

@SuppressWarnings({"unchecked", "rawtypes"})
public final class DispatchTask implements Runnable {
    // Chooses the branch in run(): 0 means the pick dialog, and any other value means the chip
    // refresh.
    public final int kind;
    // The required type of each of arg0 to arg4 depends on kind; a mismatch fails with
    // ClassCastException when run() executes.
    public final Object arg0;
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;
    public final Object arg4;

    public DispatchTask(Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, int kind) {
        this.kind = kind;
        this.arg0 = arg0;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.arg4 = arg4;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                HomeActivity activity = (HomeActivity) arg0;
                ArrayList apps = (ArrayList) arg1;
                String title = (String) arg2;
                String pickHint = (String) arg3;
                Consumer onPick = (Consumer) arg4;
                // Skips the job once the activity is finishing or destroyed, so nothing is shown
                // on a dead window.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    if (apps.isEmpty()) activity.showToast("Chưa có ứng dụng khác để chọn");
                    else activity.showDialog(new UpdateDialog(activity, apps, title, pickHint, onPick));
                }
                break;
            }
            default: {
                LinkedHashMap<MetalFinish, TextView> chips = (LinkedHashMap<MetalFinish, TextView>) arg0;
                // A one-element array holding the current choice, read when the task runs rather
                // than when it is built.
                MetalFinish[] selected = (MetalFinish[]) arg1;
                Context context = (Context) arg2;
                ImageView preview = (ImageView) arg3;
                CarPaintTinter tinter = (CarPaintTinter) arg4;
                // Đánh dấu lựa chọn hiện tại trên từng nút rồi cập nhật ảnh xem trước
                for (Map.Entry<MetalFinish, TextView> entry : chips.entrySet()) {
                    // Compares by reference, so a chip is marked only when its key is the same
                    // object as selected[0].
                    boolean chosen = entry.getKey() == selected[0];
                    TextView chip = entry.getValue();
                    chip.setSelected(chosen);
                    chip.setText(entry.getKey().label.concat(chosen ? "  ✓" : ""));
                    chip.setTextColor(chosen ? -854273 : -5325103);
                    // Each chip gets a new background because chosen and unchosen chips differ in
                    // fill and stroke color.
                    GradientDrawable background = new GradientDrawable();
                    background.setColor(chosen ? -1556781428 : -1875623072);
                    background.setCornerRadius(AppUtils.dpToPxInt(context, 8));
                    background.setStroke(AppUtils.dpToPxInt(context, 1), chosen ? -8005377 : 1148096684);
                    chip.setBackground(background);
                    chip.setContentDescription(entry.getKey().label.concat(chosen ? ", đang chọn" : ""));
                }
                // The preview is tinted with the same selection the chips were just marked with.
                preview.setImageBitmap(tinter.tint(selected[0]));
                preview.setContentDescription("Xem trước xe màu ".concat(selected[0].label));
                break;
            }
        }
    }
}
