/*
 * Dial pad view whose twelve key buttons write into a shared number TextView and whose last button
 * erases from it. Static tables pair each button id with the characters it offers, by index. The
 * constructor applies the multi-tap table, and useSingleDigits swaps in one character per key. Key
 * releases and setNumber report the current text to the DialpadInputListener with a reason code.
 * The sound and vibration switches set static state on DialpadButton.
 */
package net.valmebex.dialer.widget;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.widget.TextView;

import net.valmebex.R;
import net.valmebex.dialer.widget.buttons.BackspaceButton;
import net.valmebex.dialer.widget.buttons.DialpadButton;
import net.valmebex.widget.Button;
import net.valmebex.widget.ButtonGroupView;

/**
 *  Dialpad embedded view.
 */
public class Dialpad extends ButtonGroupView {
    /**
     *  Returns button identifiers. For easy layout access.
     */
    private static final int[] buttonIds;

    /**
     *  Possible values for multi tap dial pad.
     */
    private static final String[][] multiTapChars;

    /**
     *  Possible values for single tap dial pad.
     */
    private static final String[][] singleDigits;
    private SoundPool soundPool;
    private DialpadInputListener inputListener;
    private TextView numberView;
    private boolean singleDigit;

    public Dialpad(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Starts in multi-tap mode; only useSingleDigits changes this flag.
        singleDigit = false;
        numberView = (TextView) findViewById(R.id.dialpad_number);

        // Backspace is the last id in buttonIds and is wired here on its own, because applyDigits
        // stops one short of it.
        applyDigits(multiTapChars);
        ((BackspaceButton) findButton(buttonIds[buttonIds.length - 1])).setTextView(numberView);
    }

    /**
     *  Returns array identifiers.
     */
    @Override
    protected final int[] getButtonIds() {
        return buttonIds;
    }

    /**
     *  Binds digits to all <code>DialpadButton</code> buttons on view.
     */
    private void applyDigits(String[][] digits) {
        // Stops before the last id, the backspace button; digits[i] must line up with
        // buttonIds[i], so both tables list keys in the same order.
        for (int i = 0; i < buttonIds.length - 1; i++) {
            final DialpadButton button = (DialpadButton) findButton(buttonIds[i]);
            button.setTextView(numberView);
            button.setDigits(digits[i]);
        }
    }

    /**
     *  Long press on button 1 notifies the listener unless single digits mode is set.
     */
    @Override
    protected final boolean onButtonLongPress(Button button) {
        // The base result is kept for every other button.
        boolean result = super.onButtonLongPress(button);

        switch (button.getId()) {
        default:
            break;

        case R.id.dialpad_btn_1:
            // Key 1's long press is consumed and reported only in multi-tap mode with a listener
            // set; otherwise the base result stands.
            if ((!singleDigit) && inputListener != null) {
                inputListener.onKeyOneLongPress();
                result = true;
            }

            break;
        }

        return result;
    }

    /**
     *  Detects if backspace was clicked, and sends event on key release.
     */
    @Override
    protected final void onButtonReleased(Button button) {
        super.onButtonReleased(button);

        // Codes sent to onNumberChanged: 0 when a key is released, 1 when backspace is released, 2
        // when the number is set from code.
        final boolean isBackspace = button.getId() == R.id.dialpad_btn_bckspace;
        if (inputListener != null) {
            inputListener.onNumberChanged(numberView.getText().toString(), isBackspace ? 1 : 0);
        }
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.dialer_dialpad;
    }

    /**
     *  Indicates if sound is enabled
     */
    public final void setSoundEnabled(boolean isEnabled) {
        // Enabling twice keeps the first pool; the pool plays on the ring stream with up to 12
        // streams, one per key, and each key gets the id of its loaded sample.
        if (isEnabled) {
            if (soundPool == null) {
                final Context context = getContext();
                soundPool = new SoundPool(12, AudioManager.STREAM_RING, 0);

                ((DialpadButton) findButton(R.id.dialpad_btn_0)).setSoundId(soundPool.load(context, R.raw.btn_0, 1));
                ((DialpadButton) findButton(R.id.dialpad_btn_1)).setSoundId(soundPool.load(context, R.raw.btn_1, 1));
                ((DialpadButton) findButton(R.id.dialpad_btn_2)).setSoundId(soundPool.load(context, R.raw.btn_2, 1));
                ((DialpadButton) findButton(R.id.dialpad_btn_3)).setSoundId(soundPool.load(context, R.raw.btn_3, 1));
                ((DialpadButton) findButton(R.id.dialpad_btn_4)).setSoundId(soundPool.load(context, R.raw.btn_4, 1));
                ((DialpadButton) findButton(R.id.dialpad_btn_5)).setSoundId(soundPool.load(context, R.raw.btn_5, 1));
                ((DialpadButton) findButton(R.id.dialpad_btn_6)).setSoundId(soundPool.load(context, R.raw.btn_6, 1));
                ((DialpadButton) findButton(R.id.dialpad_btn_7)).setSoundId(soundPool.load(context, R.raw.btn_7, 1));
                ((DialpadButton) findButton(R.id.dialpad_btn_8)).setSoundId(soundPool.load(context, R.raw.btn_8, 1));
                ((DialpadButton) findButton(R.id.dialpad_btn_9)).setSoundId(soundPool.load(context, R.raw.btn_9, 1));
                ((DialpadButton) findButton(R.id.dialpad_btn_ast)).setSoundId(soundPool.load(context, R.raw.btn_ast, 1));
                ((DialpadButton) findButton(R.id.dialpad_btn_hash)).setSoundId(soundPool.load(context, R.raw.btn_hash, 1));

                // A static setter, so the pool is shared at DialpadButton class level, not held
                // per button.
                DialpadButton.setSoundPool(soundPool);
            }
        } else if (soundPool != null) {
            // The static reference is cleared before release so buttons stop using the pool before
            // it is freed.
            DialpadButton.setSoundPool(null);
            soundPool.release();

            soundPool = null;
        }
    }

    /**
     * Also static: the vibrator set here, or cleared with null, is shared by all DialpadButtons.
     */
    public final void setVibrateEnabled(boolean isEnabled) {
        if (isEnabled) {
            DialpadButton.setVibrator((Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE));
        } else {
            DialpadButton.setVibrator(null);
        }
    }

    public final void setListener(DialpadInputListener listener) {
        inputListener = listener;
    }

    /**
     *  Sets single digits mode.
     */
    public final void useSingleDigits() {
        // The flag is set and every key is rebound to its single character from singleDigits.
        singleDigit = true;
        applyDigits(singleDigits);
    }

    public final String getNumber() {
        return numberView.getText().toString();
    }

    public final void setNumber(String number) {
        numberView.setText(number);
        // Code 2 marks a change made from code; clearNumber below does not notify the listener.
        if (inputListener != null) inputListener.onNumberChanged(number, 2);
    }

    public final void clearNumber() {
        numberView.setText(null);
    }

    static {
        // The last id must stay backspace; the first twelve ids match the twelve rows of both
        // character tables by position.
        buttonIds = new int[]{
            R.id.dialpad_btn_0, R.id.dialpad_btn_1,
            R.id.dialpad_btn_2, R.id.dialpad_btn_3,
            R.id.dialpad_btn_4, R.id.dialpad_btn_5,
            R.id.dialpad_btn_6, R.id.dialpad_btn_7,
            R.id.dialpad_btn_8, R.id.dialpad_btn_9,
            R.id.dialpad_btn_ast, R.id.dialpad_btn_hash,
            R.id.dialpad_btn_bckspace
        };

        // Each row's first entry is the key's own digit or symbol; row 7, for example, gives
        // button 7 the entries 7, p, q, r and s.
        multiTapChars = new String[][]{
            {"0", "+", "-"}, {"1"},
            {"2", "a", "b", "c"}, {"3", "d", "e", "f"},
            {"4", "g", "h", "i"}, {"5", "j", "k", "l"},
            {"6", "m", "n", "o"}, {"7", "p", "q", "r", "s"},
            {"8", "t", "u", "v"}, {"9", "w", "x", "y", "z"},
            {"*", "@"}, {"#", "_", ".", ","}
        };

        singleDigits = new String[][]{
            {"0"}, {"1"}, {"2"}, {"3"}, {"4"}, {"5"},
            {"6"}, {"7"}, {"8"}, {"9"}, {"*"}, {"#"}
        };
    }
}
