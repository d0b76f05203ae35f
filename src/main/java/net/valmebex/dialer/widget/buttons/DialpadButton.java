/*
 * Dialpad key that appends its first digit on press and, when it has several, replaces it with the
 * next one every 600 ms through DialpadHandler until reset or cancel removes the pending message.
 * The handler reads and advances digitIndex and digits directly, so both stay package-private.
 */
package net.valmebex.dialer.widget.buttons;

import android.content.Context;
import android.media.SoundPool;
import android.os.Handler;
import android.util.AttributeSet;

public class DialpadButton extends TextEditButton {

	/**
	 * Static, so one pool serves every instance; it is set through setSoundPool.
	 */
	private static SoundPool soundPool;
	private Handler handler;
	int digitIndex;
	String[] digits;
	
	public DialpadButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		handler = new DialpadHandler(this);
	}

	public DialpadButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		handler = new DialpadHandler(this);
	}
	
	public static void setSoundPool(SoundPool pool) {
		soundPool = pool;
	}

	final void scheduleNextDigit() {
		handler.sendEmptyMessageDelayed(1, 600);
	}
	
	@Override
	public final void press() {
		super.press();
		
		// setDigits must have been called first; digits[0] is what the key types on press, and a
		// single digit schedules no cycling.
		digitIndex = 0;

		appendText(digits[digitIndex]);
		
		if (digits.length > 1)
			scheduleNextDigit();
	}
	
	public final void setDigits(String[] digits) {
		this.digits = digits;
	}
	
	@Override
	public final void reset() {
		super.reset();
		handler.removeMessages(1);
	}
	
	@Override
	public final void cancel() {
		super.cancel();
		handler.removeMessages(1);
	}
	
	@Override
	public final boolean onLongPress() {
		return super.onLongPress();
	}
	
	@Override
	public final SoundPool getSoundPool() {
		return soundPool;
	}

}
