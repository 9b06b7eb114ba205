/*
 * Wraps a DashboardButtonAction as a view click listener; every click runs the wrapped action
 * once, synchronously, whatever kind holds.
 */
package app.home;

import android.view.View;

/**
 * Both kinds run the same action on click. The clicked view is not used.
 */
public final class DashboardButtonClickListener implements View.OnClickListener {
   public final int kind;
   public final DashboardButtonAction action;

   public DashboardButtonClickListener(DashboardButtonAction action, int kind) {
      this.kind = kind;
      this.action = action;
   }

   @Override
   public final void onClick(View view) {
      switch(this.kind) {
         case 0:
            this.action.run();
            break;
         default:
            this.action.run();
      }
   }
}
