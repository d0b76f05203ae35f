/*
 * Routes mailbox callbacks to the dialer activity: count changes go to onVoiceMessagesChanged,
 * single events to onEventReceived, and clearing to onMailboxCleared. DialerActivity uses these to
 * show or cancel its new voice-message prompt.
 */
package net.valmebex.dialer;

import com.jalvatra.sip.MailboxListener;
import com.jalvatra.sip.MailboxSource;

final class VoiceMailboxListener implements MailboxListener {

    final BaseDialerActivity activity;

    VoiceMailboxListener(BaseDialerActivity act) {
        activity = act;
    }

    @Override
    public final void onMailboxStateChanged(int newCount, int oldCount) {
        activity.onVoiceMessagesChanged(newCount, oldCount);
    }

    @Override
    public final void onMailboxEvent(MailboxSource source) {
        activity.onEventReceived(source);
    }

    @Override
    public final void onMailboxCleared() {
        activity.onMailboxCleared();
    }

}
