package net.valmebex.messages;

import android.os.Message;

import com.jalvatra.contacts.ContactRecord;
import com.jalvatra.messages.MessageThread;

import java.util.Iterator;
import java.util.Vector;

import net.valmebex.VippieApplication;

/**
 * Loads one thread type off the main thread, including contact-name lookups. It posts the result
 * as what 0, with the type in arg1.
 */
final class TypeThreadLoader extends Thread {
    final MsgThreadsActivity activity;
    final int type;

    TypeThreadLoader(MsgThreadsActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public final void run() {
        Vector threads = this.activity.repository.getThreads(this.type);
        if (threads != null) {
            for (Iterator i = threads.iterator(); i.hasNext();) {
                MessageThread thread = (MessageThread) i.next();

                ContactRecord contact = VippieApplication.getContacts().findContact(thread.getAddress(), true);
                thread.setExtra(contact);
            }
        }
        // A null result is posted too, so the handler still runs and updates the empty state.
        Message message = this.activity.handler.obtainMessage(0, this.type, 0, threads);
        this.activity.handler.sendMessage(message);
    }
}
