/*
 * Base frame view whose constructors inflate the layout named by the subclass's getLayoutId()
 * directly into this view, so the children exist once construction ends.
 */
package net.valmebex.dialer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/**
 *  Basic calling content view.
 */
public abstract class CallingContent extends FrameLayout
{
    public CallingContent(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public CallingContent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout(context);
    }

    /**
     *  Inflates view from XML.
     */
    private void inflateLayout(Context context) {
        // getLayoutId() runs from the superclass constructor, before subclass fields are
        // initialized, so implementations should return a constant.
        LayoutInflater.from(context).inflate(getLayoutId(), this);
    }

    /**
     *  Abstract method, returns ID for view inflater.
     */
    protected abstract int getLayoutId();
}
