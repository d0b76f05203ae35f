/*
 * Cycles a DialpadButton's character: each message 1 swaps the last typed character for the next
 * digit, wrapping to index 0, vibrates and schedules the next swap.
 */
package net.valmebex.dialer.widget.buttons;

import android.os.Handler;
import android.os.Message;

final class DialpadHandler extends Handler {

	final DialpadButton owner;
	
	DialpadHandler(DialpadButton button) {
		owner = button;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == 1) {
			owner.deleteLastChar();
			owner.digitIndex++;
			
			if (owner.digitIndex >= owner.digits.length)
				owner.digitIndex = 0;
			
			owner.appendText(owner.digits[owner.digitIndex]);
			owner.vibrate();
			owner.scheduleNextDigit();
		}
	}

}
