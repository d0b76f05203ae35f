/*
 * Forwards long clicks on group buttons to the owning group, whose return value decides whether
 * the click is consumed.
 */
package net.valmebex.widget;

import android.view.View;

/**
 * Button group long-click listener.
 */
final class ButtonGroupLongClickListener implements View.OnLongClickListener
{
    final ButtonGroupView group;



    ButtonGroupLongClickListener(ButtonGroupView bar)
    {
        this.group = bar;
    }



    @Override
    public final boolean onLongClick(View v)
    {
        return this.group.onButtonLongPress((Button)v);
    }
}
