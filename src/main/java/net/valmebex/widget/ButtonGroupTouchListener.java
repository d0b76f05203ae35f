/*
 * Maps touch actions on group buttons to press, group release and cancel.
 */
package net.valmebex.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * Button group on-touch listener.
 */
final class ButtonGroupTouchListener implements View.OnTouchListener
{
    final ButtonGroupView group;



    ButtonGroupTouchListener(ButtonGroupView bar)
    {
        this.group = bar;
    }



    @Override
    public final boolean onTouch(View v, MotionEvent e)
    {
        Button button = (Button)v;

        switch (e.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                button.press();
                break;

            case MotionEvent.ACTION_UP:
                // Release goes through the group so subclasses can override what a release does.
                this.group.onButtonReleased(button);
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                button.cancel();
                break;
        }

        // Returning false leaves the event unconsumed, so the button's normal handling, including
        // long-click detection, still runs.
        return false;
    }
}
