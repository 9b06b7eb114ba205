/*
 * Immutable pair of a bitmap and its drawable, with equality and hash based on both fields.
 * toString lists them as a=bitmap and b=icon after the prefix that ToStringBase.appendClassName
 * writes.
 */
package app.home;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.Objects;

public final class BitmapEntry extends ToStringBase {
    public final Bitmap bitmap;
    public final Drawable icon;

    /**
     * Accepts a BitmapDrawable but stores it as a plain Drawable.
     */
    public BitmapEntry(Bitmap bitmap, BitmapDrawable icon) {
        this.bitmap = bitmap;
        this.icon = icon;
    }

    @Override
    public final boolean equals(Object other) {
        if (other instanceof BitmapEntry) {
            BitmapEntry entry = (BitmapEntry) other;
            // Objects.equals treats two null fields as equal.
            if (Objects.equals(bitmap, entry.bitmap) && Objects.equals(icon, entry.icon)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // For example, a bitmap hash of 2 and an icon hash of 5 give 2 × 31 + 5 = 67; a null field
        // hashes to 0.
        int hash = Objects.hashCode(bitmap) * 31;
        return Objects.hashCode(icon) + hash;
    }

    @Override
    public final String toString() {
        Object[] values = new Object[2];
        values[0] = bitmap;
        values[1] = icon;
        String[] names;
        // "a;b" is never empty, so names is always {"a", "b"}, matching values by index.
        if ("a;b".length() == 0) {
            names = new String[0];
        } else {
            names = "a;b".split(";");
        }
        StringBuilder builder = new StringBuilder();
        ToStringBase.appendClassName(BitmapEntry.class, builder, "[");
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
