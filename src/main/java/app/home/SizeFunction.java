/*
 * Maps an ItemGroup to its item count; any other value throws ClassCastException.
 */
package app.home;

import java.util.function.ToIntFunction;

public final class SizeFunction implements ToIntFunction {

    @Override
    public int applyAsInt(Object value) {
        return ((ItemGroup) value).items.size();
    }
}
