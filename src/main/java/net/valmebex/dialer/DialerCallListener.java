/*
 * DialerActivity registers this with the SIP engine's command sink for the activity's lifetime.
 * Its callback takes no action on any parsed value.
 */
package net.valmebex.dialer;

import com.jalvatra.sip.ParsedValueListener;
import com.jalvatra.sip.ThreePartValue;

final class DialerCallListener implements ParsedValueListener {

    final DialerActivity activity;

    DialerCallListener(DialerActivity act) {
        activity = act;
    }

    @Override
    public final void onValueParsed(ThreePartValue value) {
    }
}
