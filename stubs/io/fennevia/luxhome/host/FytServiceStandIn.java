/*
 * Hands out one Binder per module id, created on first request, to whoever binds the toolkit
 * through Robolectric's bindService shadow. Transact 3 adds a callback to a code's set and
 * transact 4 removes it. send stores the latest value per code and pushes it as a one-way update
 * to a copy of that code's callbacks, taken under the module's lock. A subscription whose last int
 * is 1 gets the stored value at once, so values sent before binding still arrive. A callback whose
 * transact throws RemoteException is removed from that code's set.
 */
package io.fennevia.luxhome.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Plain stand-in for the FYT head unit's vendor service com.syu.ms (CAN data), which cannot run
 * here. It speaks the com.syu.ipc binder protocol: the toolkit hands out module binders, a module
 * keeps the callbacks that subscribe to a code (transact 3) and drops those that unsubscribe
 * (transact 4), and every value its caller sends goes to the callbacks of that module and code.
 * A subscription with the last int 1 (the app always passes 1) gets the code's current value at
 * once, so values sent before the app binds still arrive. Robolectric's bindService shadow hands
 * the toolkit to whoever binds "com.syu.ms.toolkit". The four-camera app com.syu.fourcamera2,
 * which cannot run here either, is only its package entry in Robolectric's package manager.
 */
public final class FytServiceStandIn {
    /** Vehicle profile id (module 7, code 1000) of the car this head unit is fitted to. */
    public static final int PROFILE = 3407923;
    /** Reverse bit of the main status word (module 0, code 134). */
    public static final int REVERSE = 0x20000;

    final Map<Integer, Module> modules = new HashMap<>();
    final Binder toolkit = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != 1) return super.onTransact(code, data, reply, flags);
            data.enforceInterface("com.syu.ipc.IRemoteToolkit");
            reply.writeNoException();
            reply.writeStrongBinder(module(data.readInt()));
            return true;
        }
    };

    FytServiceStandIn() {
        toolkit.attachInterface(null, "com.syu.ipc.IRemoteToolkit");
    }

    /** Makes the service bindable for the app; values sent before anyone subscribes are kept. */
    public static FytServiceStandIn install(Application app) {
        FytServiceStandIn service = new FytServiceStandIn();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.syu.ms.toolkit").setPackage("com.syu.ms"),
                new ComponentName("com.syu.ms", "com.syu.ms.ToolkitService"), service.toolkit);
        return service;
    }

    /** Installs the four-camera app's package (the version the app knows) in the package manager. */
    public static void installFourCameraApp(Application app) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.syu.fourcamera2";
        info.setLongVersionCode(2112291612L);
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = info.packageName;
        activity.name = "com.syu.fourcamera.act.ActFourCamera";
        activity.exported = true;
        info.activities = new ActivityInfo[] {activity};
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** A car on the move: 18 km/h, 1200 RPM, 13.8 V, ACC on, forward gear. */
    public void sendMovingCar() {
        sendCar(18, 1200, 13.8f, true, false);
    }

    /** Sends the profile, ACC, speed (×100), RPM, battery volts (×100) and the reverse bit. */
    public void sendCar(float kph, int rpm, float volts, boolean acc, boolean reverse) {
        send(7, 1000, PROFILE);
        send(0, 50, acc ? 1 : 0);
        send(7, 105, Math.round(kph * 100));
        send(7, 106, rpm);
        send(7, 101, Math.round(volts * 100));
        send(0, 134, reverse ? REVERSE : 0);
    }

    /** Stores the value and pushes it to every callback subscribed to that module and code. */
    public void send(int moduleId, int code, int value) {
        module(moduleId).send(code, value);
    }

    /** Number of live subscriptions over all modules. */
    public synchronized int subscriptions() {
        int count = 0;
        for (Module module : modules.values()) count += module.count();
        return count;
    }

    synchronized Module module(int id) {
        return modules.computeIfAbsent(id, key -> new Module());
    }

    static final class Module extends Binder {
        final Map<Integer, Set<IBinder>> callbacks = new HashMap<>();
        final Map<Integer, Integer> values = new HashMap<>();

        Module() {
            attachInterface(null, "com.syu.ipc.IRemoteModule");
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != 3 && code != 4) return super.onTransact(code, data, reply, flags);
            data.enforceInterface("com.syu.ipc.IRemoteModule");
            IBinder callback = data.readStrongBinder();
            int id = data.readInt();
            Integer current;
            synchronized (this) {
                if (code == 4) {
                    callbacks.getOrDefault(id, new LinkedHashSet<>()).remove(callback);
                    return true;
                }
                callbacks.computeIfAbsent(id, key -> new LinkedHashSet<>()).add(callback);
                current = data.readInt() == 1 ? values.get(id) : null;
            }
            if (current != null) deliver(callback, id, current);
            return true;
        }

        void send(int code, int value) {
            List<IBinder> targets;
            synchronized (this) {
                values.put(code, value);
                targets = new ArrayList<>(callbacks.getOrDefault(code, new LinkedHashSet<>()));
            }
            for (IBinder callback : targets) deliver(callback, code, value);
        }

        synchronized int count() {
            int count = 0;
            for (Set<IBinder> set : callbacks.values()) count += set.size();
            return count;
        }

        /** IModuleCallback.update(code, ints, floats, strings), one way; a dead callback is dropped. */
        void deliver(IBinder callback, int code, int value) {
            Parcel data = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.syu.ipc.IModuleCallback");
                data.writeInt(code);
                data.writeIntArray(new int[] {value});
                data.writeFloatArray(null);
                data.writeStringArray(null);
                callback.transact(IBinder.FIRST_CALL_TRANSACTION, data, null, IBinder.FLAG_ONEWAY);
            } catch (RemoteException dead) {
                synchronized (this) {
                    callbacks.getOrDefault(code, new LinkedHashSet<>()).remove(callback);
                }
            } finally {
                data.recycle();
            }
        }
    }
}
