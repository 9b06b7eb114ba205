/*
 * Reacts only to onTextChanged, routing each change to one of two owners chosen by kind. For a
 * clock card, it re-splits the time and redraws the analog face. For a widget picker, it applies
 * the current text as a filter. The before and after callbacks and the private helpers do nothing.
 */
package app.home;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;

public final class InputWatcher implements TextWatcher {
    public final KeyEvent.Callback listener;

    public final int kind;

    private static final int CLOCK_CARD = 0;

    public InputWatcher(KeyEvent.Callback listener, int kind) {
        this.kind = kind;
        this.listener = listener;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    private void onBeforeText(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Kind 0 treats the listener as a ClockCardView and any other kind as a WidgetPickerDialog; a
        // listener of the wrong type throws ClassCastException.
        switch (this.kind) {
            case CLOCK_CARD:
                ClockCardView owner = (ClockCardView) this.listener;
                owner.splitTime();
                // The face image is redrawn only when an analog dial exists.
                if (owner.hasAnalogDial()) {
                    owner.faceImage.invalidate();
                }
                break;
            default:
                ((WidgetPickerDialog) this.listener).applyFilter(s.toString());
                break;
        }
    }

    private void editDone(Editable editable) {
    }

    private void editStarted(Editable editable) {
    }

    private void onTextEdit(CharSequence s, int start, int before, int count) {
    }
}
