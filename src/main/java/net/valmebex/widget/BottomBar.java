/*
 * Bottom bar whose layout, button ids and release handling come from an optional
 * BottomBarCallback, falling back to the default layout with no buttons wired. Setting the
 * callback re-inflates the bar and then reports it ready.
 */
package net.valmebex.widget;

import android.content.Context;
import android.util.AttributeSet;

import net.valmebex.R;

/**
 * All buttons for the bottom bar.
 */
public class BottomBar extends ButtonGroupView
{
    private BottomBarCallback callback;



    public BottomBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.setBackgroundResource(R.drawable.bottom_bar);
    }



    @Override
    protected final int getLayoutId()
    {
        // The base constructor calls refresh before this field is set, so the first inflation
        // always uses the default layout.
        if (this.callback != null)
        {
            return this.callback.getLayoutId();
        }
        else
        {
            return R.layout.bottom_bar;
        }
    }



    @Override
    protected final void onButtonReleased(Button button)
    {
        // Resets on every release, cancelled or not, before the callback sees the button.
        button.reset();
        if (this.callback != null)
        {
            this.callback.onButtonReleased(button);
        }
    }



    public final void setCallback(BottomBarCallback callback)
    {
        this.callback = callback;
        this.refresh();
    }



    @Override
    protected final int[] getButtonIds()
    {
        if (this.callback != null)
        {
            return this.callback.getButtonIds();
        }
        else
        {
            return null;
        }
    }



    @Override
    public final void refresh()
    {
        super.refresh();
        if (this.callback != null)
        {
            this.callback.onBarReady(this);
        }
    }
}
