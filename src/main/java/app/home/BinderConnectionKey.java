package app.home;

import android.os.IBinder;

/**
 * Key built from binder, callback and id. Keys are equal only when all three are equal, and the
 * hash mixes the same three fields.
 */
public final class BinderConnectionKey extends ToStringBase {
    public final IBinder binder;
    public final ModuleCallbackStub callback;
    public final int id;

    public BinderConnectionKey(IBinder binder, ModuleCallbackStub callback, int id) {
        this.binder = binder;
        this.callback = callback;
        this.id = id;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof BinderConnectionKey)) return false;
        BinderConnectionKey other = (BinderConnectionKey) obj;
        return this.id == other.id && this.binder.equals(other.binder)
                && this.callback.equals(other.callback);
    }

    @Override
    public int hashCode() {
        return (this.id * 31 + this.binder.hashCode()) * 31 + this.callback.hashCode();
    }

    @Override
    public String toString() {
        Object[] values = new Object[]{this.binder, this.callback, this.id};
        String[] names;
        // Labels a, b and c pair by position with the values array, so both must keep the same
        // order and length.
        if ("a;b;c".length() == 0) {
            names = new String[0];
        } else {
            names = "a;b;c".split(";");
        }
        StringBuilder builder = new StringBuilder();
        ToStringBase.appendClassName(BinderConnectionKey.class, builder, "[");
        for (int i = 0; i < names.length; i++) {
            builder.append(names[i]);
            builder.append("=");
            builder.append(values[i]);
            if (i != names.length - 1) {
                builder.append(", ");
            }
        }
        return builder.append("]").toString();
    }
}
