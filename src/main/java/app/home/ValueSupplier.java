/*
 * Supplies, for kind 0, the latest field of a DeviceStatusMonitor, and for any other kind the
 * result of a FramePerformanceMonitor's snapshot.
 */
package app.home;

import java.util.function.Supplier;

public final class ValueSupplier implements Supplier {
    public final Object source;
    public final int kind;

    public ValueSupplier(Object source, int kind) {
        this.source = source;
        this.kind = kind;
    }

    @Override
    public final Object get() {
        return switch (kind) {
            case 0 -> ((DeviceStatusMonitor) source).latest;
            default -> ((FramePerformanceMonitor) source).snapshot();
        };
    }
}
