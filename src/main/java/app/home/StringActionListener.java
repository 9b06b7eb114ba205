/*
 * On a click, passes the string fixed at construction to the owner dialog's actionHandler; both
 * branches of the switch make the same call.
 */
package app.home;

import android.view.View;

public final class StringActionListener implements View.OnClickListener {
    public final int kind;
    public final MainSettingsDialog owner;
    public final String value;

    public StringActionListener(MainSettingsDialog owner, String value, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.value = value;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0 -> owner.actionHandler.accept(value);
            default -> owner.actionHandler.accept(value);
        }
    }
}
