package app.home;

import android.view.View;

/**
 * Runs action on every click. kind is stored but not read here.
 */
public final class RunnableClickListener implements View.OnClickListener {
        public final int kind;
        public final Runnable action;

        public RunnableClickListener(Runnable action, int tag) {
            this.kind = tag;
            this.action = action;
        }

        @Override
        public void onClick(View view) {
            action.run();
        }
    }
