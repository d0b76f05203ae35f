/*
 * Backspace key for a text field: each reset removes the last character, and a long press empties
 * the field.
 */
package net.valmebex.dialer.widget.buttons;

import android.content.Context;
import android.util.AttributeSet;

public class BackspaceButton extends TextEditButton {
	
	public BackspaceButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BackspaceButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public final void press() {
		super.press();
	}
	
	@Override
	public final void reset() {
		// Deletion happens on reset, not on press; deleteLastChar leaves an empty field as it is.
		super.reset();
		deleteLastChar();
	}
	
	@Override
	public final void cancel() {
		super.cancel();
	}
	
	@Override
	public final boolean onLongPress() {
		super.onLongPress();
		// A long press clears the whole field and is consumed.
		clearText();
		return true;
	}

}
