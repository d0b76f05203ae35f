package net.valmebex.messages;

import android.os.Message;
import android.util.SparseArray;

import com.jalvatra.contacts.ContactRecord;
import com.jalvatra.messages.MessageThread;

import java.util.Iterator;
import java.util.Vector;

import net.valmebex.VippieApplication;

/**
 * Loads every thread type in one pass and posts them together as what 1, so the list is refreshed
 * once rather than once per type.
 */
final class AllThreadsLoader extends Thread {
    final MsgThreadsActivity activity;

    AllThreadsLoader(MsgThreadsActivity activity) {
        this.activity = activity;
    }

    /**
     * Fills in each thread's display name from contacts on this background thread. A null result
     * from the repository is returned as null.
     */
    private Vector loadThreads(int type) {
        Vector threads = this.activity.repository.getThreads(type);

        if (threads != null) {
            for (Iterator i = threads.iterator(); i.hasNext();) {
                MessageThread thread = (MessageThread) i.next();
                ContactRecord contact = VippieApplication.getContacts().findContact(thread.getAddress(), true);
                thread.setExtra(contact);
            }
        }

        return threads;
    }

    @Override
    public final void run() {
        // Keys are type ids; 4 is only the initial capacity.
        SparseArray all = new SparseArray(4);
        int[] types = this.activity.getThreadTypes();
        for (int i = 0; i < types.length; i++) {
            Vector threads = loadThreads(types[i]);
            all.put(types[i], threads);
        }

        Message message = this.activity.handler.obtainMessage(1, all);
        this.activity.handler.sendMessage(message);
    }
}
