package net.valmebex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Wrapper of a button group.
 */
public abstract class ButtonGroupView extends LinearLayout
{
    /**
     * Field initializers run before the constructor's refresh(), so both listeners exist when
     * buttons are wired.
     */
    private View.OnTouchListener touchListener = new ButtonGroupTouchListener(this);
    private View.OnLongClickListener longClickListener = new ButtonGroupLongClickListener(this);



    public ButtonGroupView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Calls subclass overrides before subclass fields are initialized.
        this.refresh();
    }



    /**
     * Gets the layout resource ID.
     *
     * @return The layout ID, 0 if no layout.
     */
    protected abstract int getLayoutId();


    protected final Button findButton(int buttonId)
    {
        // Throws ClassCastException if the id refers to a view that is not this Button type.
        return (Button)this.findViewById(buttonId);
    }



    /**
     * Called when any button is released.
     * <p/>
     * <p/>
     * The default implementation resets button if it has not been cancelled.
     *
     * @param button The button pressed.
     *
     * @see Button#reset
     */
    protected void onButtonReleased(Button button)
    {
        if (!button.isCancelled())
        {
            button.reset();
        }
    }


    protected boolean onButtonLongPress(Button button)
    {
        // True consumes the long click; false lets the normal click follow.
        return button.onLongPress();
    }


    /**
     * Get all button ids of the bar.
     *
     * @return The button id list or null.
     */
    protected abstract int[] getButtonIds();



    /**
     * Re-inflates the layout and attaches the listeners to all buttons.
     */
    public void refresh()
    {
        int layoutId = this.getLayoutId();

        // A layout id of 0 leaves the current children and listeners untouched.
        if (layoutId != 0)
        {
            this.removeAllViewsInLayout();

            LayoutInflater.from(this.getContext()).inflate(layoutId, this);

            int[] ids = this.getButtonIds();
            if (ids != null)
            {
                for (int i = 0; i < ids.length; i++)
                {
                    // Every listed id must exist in the inflated layout, or the listener calls
                    // fail.
                    Button button = this.findButton(ids[i]);
                    button.setOnTouchListener(this.touchListener);
                    button.setOnLongClickListener(this.longClickListener);
                }
            }
        }
    }


    /**
     * Cancels all button touches.
     */
    public final void cancelAll()
    {
        int[] ids = this.getButtonIds();
        // Without button ids, there is nothing to cancel.
        if (ids == null)
        {
            return;
        }

        for (int i = 0; i < ids.length; i++)
        {
            Button button = this.findButton(ids[i]);
            button.cancel();
        }
    }
}
