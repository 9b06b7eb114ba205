package app.home;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;

import java.util.Objects;

/**
 * Binder for the module callback interface. moduleId is fixed per instance and decides which ids
 * this instance records.
 */
public final class ModuleCallbackStub extends Binder {
    public final FytServiceConnection owner;
    public final int moduleId;

    public ModuleCallbackStub(FytServiceConnection owner, int moduleId) {
        this.owner = owner;
        this.moduleId = moduleId;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Answers the interface query with the descriptor string so the caller's interface check
        // passes.
        if (code == IBinder.INTERFACE_TRANSACTION) {
            if (reply != null) {
                reply.writeString("com.syu.ipc.IModuleCallback");
                return true;
            }
            return true;
        }
        if (code != IBinder.FIRST_CALL_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface("com.syu.ipc.IModuleCallback");
        int id = data.readInt();
        int[] ints = data.createIntArray();
        data.createFloatArray();
        data.createStringArray();
        // Only calls carrying exactly one int, while this binder is still the manager's connection,
        // update state. All other well-formed calls are still acknowledged with true.
        if (owner.owner.connection == owner && ints != null && ints.length == 1) {
            CanReadings state = owner.owner.state;
            int value = ints[0];
            long now = SystemClock.elapsedRealtime();
            // Each reading and its time change together under the state's lock for code that locks
            // the same object.
            synchronized (state) {
                if (moduleId == 7 && id == 1000) {
                    // A new session id clears the readings of the previous one.
                    if (!Objects.equals(state.profile, Integer.valueOf(value))) {
                        state.rawCan105 = null;
                        state.rawCan106 = null;
                        state.rawCan101 = null;
                        // main134 survives the first session id and is cleared only when
                        // switching away from a known session.
                        if (state.profile != null) {
                            state.main134 = null;
                        }
                        state.can101Time = -1L;
                        state.can106Time = -1L;
                        state.can105Time = -1L;
                    }
                    state.profile = value;
                } else if (moduleId == 0 && id == 50) {
                    state.acc = value;
                    // ACC 0 clears the CAN 105 and 106 readings and main134, but keeps the
                    // CAN 101 reading.
                    if (value == 0) {
                        state.rawCan105 = null;
                        state.rawCan106 = null;
                        state.main134 = null;
                        state.can106Time = -1L;
                        state.can105Time = -1L;
                    }
                } else if (moduleId == 0 && id == 134 && value >= 0) {
                    state.main134 = value;
                } else if (moduleId == 7 && id == 105) {
                    state.rawCan105 = value;
                    state.can105Time = now;
                } else if (moduleId == 7 && id == 106) {
                    state.rawCan106 = value;
                    state.can106Time = now;
                } else if (moduleId == 7 && id == 101) {
                    state.rawCan101 = value;
                    state.can101Time = now;
                }
            }
            FytConnectionManager manager = owner.owner;
            // Coalesces bursts of calls: at most one refresh is posted, 100ms later, until the
            // flag is reset.
            if (manager.refreshing.compareAndSet(false, true)) {
                manager.mainHandler.postDelayed(new TargetAction(manager, 4), 100L);
            }
        }
        return true;
    }
}
