/*
 * Hands out retry delays of 750, 2000 then 5000 ms, then -1 until reset() zeroes the count.
 */
package io.fennevia.luxhome.embed;

public final class EmbedRetryBudget {
    private static final int[] DELAYS = {750, 2000, 5000};
    private int failures;

    public void reset() { failures = 0; }

    public int nextDelay() {
        if (failures >= DELAYS.length) return -1;
        return DELAYS[failures++];
    }
}
