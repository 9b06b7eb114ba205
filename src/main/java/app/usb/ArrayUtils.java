/*
 * Copies the leading values of a shared five-element sequence into new arrays.
 */
package app.usb;

public abstract class ArrayUtils {
    public static final int[] DEFAULT_SEQUENCE = { 1, 2, 3, 4, 5 };

    // 复制 DEFAULT_SEQUENCE 的前 prefixLen 个元素
    public static int[] copyPrefix(int prefixLen) {
        // A negative prefixLen throws here, and one over five throws in arraycopy.
        int[] copy = new int[prefixLen];
        System.arraycopy(DEFAULT_SEQUENCE, 0, copy, 0, prefixLen);
        return copy;
    }
}
