/*
 * Forwards each change in a search field's text to UpdateDialog.applyFilter, and shows the clear
 * button only while the text is non-empty. Filtering runs in onTextChanged, so it happens on every
 * edit. The other two callbacks do nothing.
 */
package app.home;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;

public final class SearchTextWatcher implements TextWatcher {
    public final UpdateDialog controller;
    public final ImageView clearButton;

    public SearchTextWatcher(UpdateDialog controller, ImageView clearButton) {
        this.controller = controller;
        this.clearButton = clearButton;
    }

    @Override public void beforeTextChanged(CharSequence value, int start, int count, int after) {}
    @Override public void onTextChanged(CharSequence value, int start, int before, int count) {
        controller.applyFilter(value.toString());
        // INVISIBLE, unlike GONE, keeps the button's space, so the layout around it does not shift
        // when it appears.
        clearButton.setVisibility(value.length() == 0 ? View.INVISIBLE : View.VISIBLE);
    }
    @Override public void afterTextChanged(Editable value) {}
}
