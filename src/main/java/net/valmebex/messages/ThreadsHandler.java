package net.valmebex.messages;

import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import java.util.Vector;

/**
 * Applies results that the loader threads post back, on this handler's looper, to the activity's
 * thread list.
 */
final class ThreadsHandler extends Handler {
    final MsgThreadsActivity activity;

    ThreadsHandler(MsgThreadsActivity activity) {
        this.activity = activity;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void handleMessage(Message message) {
        // what 0 carries one type's threads, with the type in arg1. 1 carries a SparseArray
        // mapping type to threads. 2 empties every group.
        switch (message.what) {
            case 0: {
                Vector threads = (Vector) message.obj;
                this.activity.threadList.setThreads(message.arg1, threads);
                // The empty state depends on the total across all groups, not only on the group
                // just replaced.
                if (this.activity.threadList.threadCount() == 0) {
                    this.activity.showEmptyList();
                } else {
                    this.activity.hideStatus();
                }
                break;
            }
            case 1: {
                SparseArray groups = (SparseArray)message.obj;
                for (int i = 0; i < groups.size(); i++) {
                    int key = groups.keyAt(i);
                    Vector threads = (Vector)groups.get(key);
                    this.activity.threadList.setThreads(key, threads);
                }
                if (this.activity.threadList.threadCount() == 0) {
                    this.activity.showEmptyList();
                } else {
                    this.activity.hideStatus();
                }

                break;
            }
            case 2: {
                // Groups keep their keys but are pointed at the shared empty list.
                this.activity.threadList.clear();
                break;
            }
        }

    }
}
