package net.valmebex.messages;

import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Keeps a view enabled only while every registered EditText holds non-blank text. With no fields
 * registered, the view is enabled.
 */
public final class ButtonEnabler {
    private final Set editTexts;

    private final TextWatcher watcher;
    private View view;

    public ButtonEnabler(View view) {
        this.editTexts = new CopyOnWriteArraySet();

        this.watcher = new ButtonEnablerWatcher(this);

        this.view = view;
    }

    final void updateButtonState() {
        boolean enabled = true;
        String text;

        for (Iterator i = this.editTexts.iterator(); i.hasNext();) {
            EditText editText = (EditText) i.next();

            // Whitespace-only input counts as empty.
            text = editText.getText().toString().trim();

            if (text.equals("")) {
                enabled = false;

                break;
            }
        }

        if (enabled) {
            this.view.setEnabled(true);
        } else {
            this.view.setEnabled(false);
        }
    }

    public final void addEditText(EditText editText) {
        // One shared watcher serves all fields, so each edit rechecks every registered field.
        editText.addTextChangedListener(this.watcher);

        this.editTexts.add(editText);

        updateButtonState();
    }

    public final void removeEditText(EditText editText) {
        // An unregistered field is ignored, and its listeners and the button state stay untouched.
        if (this.editTexts.contains(editText)) {
            editText.removeTextChangedListener(this.watcher);

            this.editTexts.remove(editText);

            updateButtonState();
        }
    }
}
