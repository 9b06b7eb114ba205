/*
 * Maps a File to its modification time; other objects fail the cast.
 */
package app.home;

import java.io.File;
import java.util.function.ToLongFunction;

public final class LastModifiedFunction implements ToLongFunction {
    @Override
    public long applyAsLong(Object file) {
        return ((File) file).lastModified();
    }
}
