/*
 * Runnable whose run() only reads one of two static fields chosen by index: 0 reads
 * DashboardView.DEFAULT_INDEX, and any other value reads HomeActivity.STATE_NONE.
 */
package app.home;

import io.fennevia.luxhome.HomeActivity;

public final class NoOpAction implements Runnable {
  /**
   * The index selects which static field run() reads.
   */
  public final int index; public NoOpAction(int index) { this.index = index; }
  // Each branch only reads a static field; the value is not used.
  @Override public void run() { switch (index) { case 0 -> { int unused = DashboardView.DEFAULT_INDEX; } default -> { int unused = HomeActivity.STATE_NONE; } } }
}
