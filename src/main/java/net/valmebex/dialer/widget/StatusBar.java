/*
 * Bar showing the account text and the registration status, both TextViews from the layout
 * inflated in the constructor.
 */
package net.valmebex.dialer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.valmebex.R;

/**
 *  Status bar.
 */
public class StatusBar extends LinearLayout {
    private TextView accountText, registerStatus;


    public StatusBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.dialer_status_bar, this);
    }

    @Override
    protected void onFinishInflate() {
        // Both views are looked up once inflation has finished; clearAccount and setRegisterStatus
        // rely on these fields being set.
        registerStatus = (TextView) this.findViewById(R.id.status_register);
        accountText = (TextView) this.findViewById(R.id.status_account);
    }

    public final void clearAccount() {
        accountText.setText(null);
    }

    /**
     * Takes a string resource id, not text.
     */
    public final void setRegisterStatus(int resId) {
        registerStatus.setText(resId);
    }
}
