/*
 * Adapts a Runnable into a click listener: each click runs the action, and the stored kind does
 * not change what happens.
 */
package app.home;

import android.view.View;

public final class RunnableClickListener implements View.OnClickListener {
        public final int kind;
        public final Runnable action;

        public RunnableClickListener(Runnable action, int kind) {
            this.kind = kind;
            this.action = action;
        }

        @Override
        public void onClick(View view) {
            action.run();
        }
    }
