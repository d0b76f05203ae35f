package net.valmebex.messages;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.jalvatra.messages.MessageThread;

final class ThreadClickListener implements AdapterView.OnItemClickListener {
    final MsgThreadsActivity activity;

    ThreadClickListener(MsgThreadsActivity activity) {
        this.activity = activity;
    }

    /**
     * Opens the conversation for the tapped thread and passes its address as EXTRA_ADDRESS. A null
     * item does nothing.
     */
    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        MessageThread thread = this.activity.threadList.getThread(position);
        if (thread != null) {
            Intent intent = new Intent(this.activity, MessagesActivity.class);
            intent.putExtra("EXTRA_ADDRESS", thread.getAddress());
            this.activity.startActivity(intent);
        }
    }
}
