/*
 * A MessageReceiver is registered when a session is set and unregistered when it is cleared, and
 * it passes each broadcast to onMessage. onMessage routes the message by its prefix. Each stored
 * message comes through receiveMessage, which adds it to the app's message service under the
 * normalized sender number and posts the notification.
 */
package net.valmebex.sip;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.jalvatra.sip.AbstractMessageHandler;
import com.jalvatra.sip.IncomingMessage;
import com.jalvatra.sip.SipSession;

import net.valmebex.R;
import net.valmebex.VippieApplication;
import net.valmebex.messages.MessageFactory;
import net.valmebex.messages.MessagesActivity;

/**
 * The session's SIP MESSAGE handler. A SIPLINK_COMMAND is a server reply and goes to the command
 * sink; any other message, and each SMS of the server's list, is stored as an incoming message and
 * shown as notification 2, which the messages screen cancels.
 */
public final class SipMessagesManager extends AbstractMessageHandler
{
    private final BroadcastReceiver receiver = new MessageReceiver(this);
    /**
     * Null while detached, and onMessage then drops every message.
     */
    private SipSession session;

    SipMessagesManager()
    {
    }

    @Override
    protected final void setSession(final SipSession session)
    {
        super.setSession(session);
        this.session = session;
        VippieApplication.getContext().registerReceiver(receiver, new IntentFilter("net.valmebex.MESSAGE_RECEIVED"));
    }

    @Override
    protected final void clearSession()
    {
        try
        {
            // Throws if the receiver was never registered; the catch lets clearSession finish
            // regardless.
            VippieApplication.getContext().unregisterReceiver(receiver);
        }
        catch (final Exception ignore)
        {
            // not registered
        }

        session = null;
        super.clearSession();
    }

    final void onMessage(final String from, final String body)
    {
        if (body == null || session == null)
        {
            return;
        }

        if (body.startsWith("SIPLINK_COMMAND"))
        {
            // The whole body, prefix included, goes to the sink.
            session.getCommandSink().setValue(body);
        }
        else
        {
            receiveMessage(new IncomingMessage(from, body));
        }
    }

    @Override
    protected final void receiveMessage(final IncomingMessage entry)
    {
        // The base handler runs first, then the message is stored and shown.
        super.receiveMessage(entry);

        // The normalized number is used for the stored message, the notification title and the
        // screen's address extra.
        final String number = entry.getNormalizedNumber();

        VippieApplication.getMessageService().addMessage(MessageFactory.createIncomingMessage(number, entry.getText(), entry.getTime()));
        showNotification(number, entry.getText());
    }

    private void showNotification(final String number, final String body)
    {
        final Context context = VippieApplication.getContext();
        final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final Intent intent = new Intent(context, MessagesActivity.class).putExtra("EXTRA_ADDRESS", number);

        final Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(number)
                .setContentText(body)
                .setSound(VippieApplication.getSettings().getNotificationUri())
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // Channels exist from Android 8 on; creating an existing channel again leaves its user
            // settings as they are.
            manager.createNotificationChannel(new NotificationChannel("messages", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder.setChannelId("messages");
        }

        // Always id 2, so a new message replaces the previous notification instead of adding one.
        manager.notify(2, builder.build());
    }
}
