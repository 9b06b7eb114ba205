/*
 * Immutable value key that groups an IBinder module, a ModuleCallbackStub callback and an int
 * code, so the three can be compared, hashed and printed as one unit. equals and hashCode read the
 * same three fields, which keeps the key usable in hash-based collections.
 */
package app.home;

import android.os.IBinder;

/**
 * Key built from module, callback and code. Keys are equal only when all three are equal, and the
 * hash mixes the same three fields.
 */
public final class ModuleSubscription extends ToStringBase {
    public final IBinder module;
    public final ModuleCallbackStub callback;
    public final int code;

    public ModuleSubscription(IBinder module, ModuleCallbackStub callback, int code) {
        this.module = module;
        this.callback = callback;
        this.code = code;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ModuleSubscription)) return false;
        ModuleSubscription other = (ModuleSubscription) obj;
        // module and callback must be non-null here and in hashCode, because both are dereferenced
        // directly.
        return this.code == other.code && this.module.equals(other.module)
                && this.callback.equals(other.callback);
    }

    @Override
    public int hashCode() {
        // Mixes code first, then module, then callback; for example, code 1 with module hash 2 and
        // callback hash 3 gives (1*31+2)*31+3 = 1026.
        return (this.code * 31 + this.module.hashCode()) * 31 + this.callback.hashCode();
    }

    @Override
    public String toString() {
        Object[] values = new Object[]{this.module, this.callback, this.code};
        String[] names;
        // Labels a, b and c pair by position with the values array, so both must keep the same
        // order and length.
        if ("a;b;c".length() == 0) {
            names = new String[0];
        } else {
            names = "a;b;c".split(";");
        }
        StringBuilder builder = new StringBuilder();
        ToStringBase.appendClassName(ModuleSubscription.class, builder, "[");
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
