package net.valmebex.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.os.Vibrator;
import android.util.AttributeSet;

/**
 * Widget Button.
 */
public class Button extends android.widget.Button
{
    /**
     * Shared by every button; set once, it applies to all instances.
     */
    private static Vibrator vibrator;


    private int soundId = -1;
    private boolean cancelled;



    public Button(Context context)
    {
        super(context);
    }


    public Button(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }


    public Button(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }


    /**
     * Sets system vibrator for button press enhancement. If not set, no vibrator
     * used.
     *
     * @param vibrator System vibrator.
     */
    public static void setVibrator(Vibrator vibrator)
    {
        Button.vibrator = vibrator;
    }


    public static void vibrate()
    {
        if (Button.vibrator != null)
        {
            // Vibrates for 30 ms.
            Button.vibrator.vibrate(30);
        }
    }


    /**
     * This is actually <code>onTouch</code> with <code>DOWN</code> action. This
     * method will vibrate if vibrator is available and play sound if any.
     */
    public void press()
    {
        // Clears the cancel flag so a later release resets the button.
        this.cancelled = false;

        Button.vibrate();

        SoundPool soundPool = this.getSoundPool();
        // Sound plays only if a subclass supplies a pool and an id was set; -1 means no sound.
        if ((soundPool != null) && (this.soundId >= 0))
        {
            // Full volume on both channels, priority 1, no loop, normal rate.
            soundPool.play(this.soundId, 1, 1, 1, 0, 1);
        }
    }


    /**
     * Sets sound id. If set, a touch down plays the sound.
     *
     * @param soundId ID to set.
     *
     * @see android.media.SoundPool#load
     */
    public final void setSoundId(int soundId)
    {
        this.soundId = soundId;
    }


    /**
     * Restores default state.
     */
    public void reset()
    {
    }


    /**
     * This is actually <code>onTouch</code> with <code>CANCEL</code> or
     * <code>OUTSIDE</code> action.
     */
    public void cancel()
    {
        // Marks the button as cancelled, so the group's default release handling skips reset().
        this.cancelled = true;
    }


    public boolean onLongPress()
    {
        return false;
    }


    public SoundPool getSoundPool()
    {
        // No sound pool by default; subclasses override to enable sound.
        return null;
    }


    public final boolean isCancelled()
    {
        return this.cancelled;
    }



    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        Drawable[] drawables = this.getCompoundDrawables();
        // For an icon-only button, the left padding centers the left drawable: width 100 and icon
        // 40 give padding 30. A left drawable takes precedence over a right one.
        if ((drawables[0] != null) && (this.length() <= 0))
        {
            int iconWidth = drawables[0].getIntrinsicWidth();
            this.setPadding((w - iconWidth) / 2, this.getPaddingTop(),
                            this.getPaddingRight(), this.getPaddingBottom());
        }
        else if ((drawables[2] != null) && (this.length() <= 0))
        {
            int iconWidth = drawables[2].getIntrinsicWidth();
            // Same centering for a right-only icon, applied as right padding.
            this.setPadding(this.getPaddingLeft(), this.getPaddingTop(),
                            (w - iconWidth) / 2, this.getPaddingBottom());
        }
    }
}
