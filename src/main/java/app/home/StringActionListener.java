package app.home;

import android.view.View;

public final class StringActionListener implements View.OnClickListener {
    public final int kind;
    public final MainSettingsView owner;
    public final String value;

    public StringActionListener(MainSettingsView o, String v, int k) {
        kind = k;
        owner = o;
        value = v;
    }

    @Override
    public final void onClick(View w) {
        // Both kinds pass value to the same handler, so kind does not change the behaviour.
        switch (kind) {
            case 0 -> owner.actionHandler.accept(value);
            default -> owner.actionHandler.accept(value);
        }
    }
}
