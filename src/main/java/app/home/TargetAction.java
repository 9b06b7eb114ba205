/*
 * Wraps one small follow-up step in a Runnable so it can be posted to a handler or a view. Each
 * code pairs a single target object with one action: dismissing a dialog or panel, clearing a text
 * field, closing a serial port, hiding system bars, resizing a layout, or handing a binder to the
 * embed shell. Two codes do more. Code 3 sends every recorded module subscription of a connection
 * through one-way binder calls, and code 4 ends a refresh before notifying the manager's
 * listeners. The object keeps no state beyond its two final fields.
 */
package app.home;

import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.WindowInsets;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.usb.Ch340SerialPort;

import io.fennevia.luxhome.embed.EmbedShell;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * code selects both the action and the type the target must have. A mismatched target throws
 * ClassCastException. Unlisted codes treat target as an IBinder.
 */
public final class TargetAction implements Runnable {
    public final Object target;
    public final int code;

    public TargetAction(Object target, int code) {
        this.code = code;
        this.target = target;
    }

    @Override
    public void run() {
        switch (code) {
            case 0 -> ((UpdateDialog) target).dismiss();
            case 1 -> ((EditText) target).setText("");
            case 2 -> ((ChoiceDialog) target).dismiss();
            case 3 -> {
                // subscriptions is an ArrayList, so it must not change while this loop runs.
                ArrayList subscriptions = ((FytServiceConnection) target).subscriptions;
                // Each recorded subscription is sent with transaction code 4, its own callback
                // binder and the code it was registered with. Unlike the subscribe call, no
                // trailing int is written after the code.
                for (Object item : subscriptions) {
                    ModuleSubscription request = (ModuleSubscription) item;
                    Parcel data = Parcel.obtain();
                    try {
                        data.writeInterfaceToken("com.syu.ipc.IRemoteModule");
                        data.writeStrongBinder(request.callback);
                        data.writeInt(request.code);
                        // With IBinder.FLAG_ONEWAY no reply parcel is passed and the call does not
                        // wait.
                        request.module.transact(4, data, null, IBinder.FLAG_ONEWAY);
                    }
                    catch (RemoteException ignored) {
                    }
                    finally {
                        // The parcel is recycled even when transact throws.
                        data.recycle();
                    }
                }
            }
            case 4 -> {
                FytConnectionManager manager = (FytConnectionManager) target;
                // The flag is cleared before the listeners run, so any listener reading it sees
                // false. The copy-on-write list lets listeners add or remove listeners during the
                // loop.
                manager.refreshing.set(false);
                for (Runnable listener : (CopyOnWriteArrayList<Runnable>) manager.listeners) {
                    listener.run();
                }
            }
            case 5 -> ((HomePanel) target).dismiss();
            case 6 -> ((SystemInfoPanel) target).dismiss();
            // Only the widget host view's own layout method runs. Nothing else on the view is
            // changed here.
            case 7 -> ((ZibaWidgetHostView) target).adjustLayout();
            case 8 -> ((CameraOverlayView) target).updateRegion();
            case 9 -> ((HomePanel) target).dismiss();
            case 10 -> ((LauncherMenuPanel) target).dismiss();
            // applyRowSizes is static and takes the layout as its argument instead of being called
            // on it.
            case 11 -> AutoSizeLayout.applyRowSizes((AutoSizeLayout) target);
            // Unpauses embeds through the divider's owner. The divider view itself is not touched.
            case 12 -> ((DividerView) target).owner.screenState.setEmbedsPaused(false);
            case 13 -> ((PipMenuDialog) target).dismiss();
            case 14 -> ((MainSettingsDialog) target).dismiss();
            case 15 -> {
                // Any exception thrown by close, checked or unchecked, is swallowed, so this step
                // never fails the code that runs it.
                Ch340SerialPort sink = (Ch340SerialPort) target;
                try {
                    sink.close();
                }
                catch (Exception ignored) {
                }
            }
            case 16 -> ((VehicleSettingsDialog) target).dismiss();
            case 17 -> {
                LinearLayout layout = (LinearLayout) target;
                // getWindowInsetsController exists only from API 30 and can return null.
                if (Build.VERSION.SDK_INT >= 30 && layout.getWindowInsetsController() != null) {
                    layout.getWindowInsetsController().hide(WindowInsets.Type.systemBars());
                    // The same controller that just hid the bars is passed on, so the swipe
                    // behaviour applies to that window.
                    SystemBarsHelper.setSwipeTransientBars(layout.getWindowInsetsController());
                }
            }
            case 18 -> ((HomePanel) target).dismiss();
            case 19 -> ((WidgetPickerDialog) target).dismiss();
            default -> EmbedShell.exitIfOwner((IBinder) target);
        }
    }
}
