/*
 * Tracks two flags from vehicle readings, reverse and slow, and turns them into a label. Reverse
 * outranks slow in the label, and update must be called with each reading to keep the flags
 * current.
 */
package app.home;

public final class CameraPriorityState {
    public boolean reverse;
    public boolean slow;

    public final String getLabel() {
        // With both flags false the label is an empty string, not null.
        return reverse ? "Số R" : (slow ? "Đi chậm" : "");
    }

    /**
     * An invalid reading or acc 0 clears both flags. Otherwise a null reverseMode or a null or
     * negative speed keeps the previous value.
     */
    public final void update(boolean valid, Integer acc, Boolean reverseMode, Integer speed) {
        if (valid && !Integer.valueOf(0).equals(acc)) {
            if (reverseMode != null) {
                reverse = reverseMode;
            }
            if (speed != null && speed >= 0) {
                // Hysteresis: below 30 sets slow and 35 or more clears it, while 30-34 keeps the
                // last state, so the label does not flicker near one threshold.
                if (speed < 30) {
                    slow = true;
                } else if (speed >= 35) {
                    slow = false;
                }
            }
        } else {
            slow = false;
            reverse = false;
        }
    }
}
