package net.valmebex.messages;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Rechecks the owner's button state on every text change. The before and after callbacks do
 * nothing.
 */
final class ButtonEnablerWatcher implements TextWatcher {
    final ButtonEnabler owner;

    ButtonEnablerWatcher(ButtonEnabler owner) {
        this.owner = owner;
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }

    @Override
    public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence sequence, int start, int before, int count) {
        this.owner.updateButtonState();
    }
}
