/*
 * Shows the current calls in a ListView and tracks which of them are selected. addCall wraps each
 * call in a CallsListItem and appends it to a list that the adapter and the item click listener
 * read directly, so the adapter shows changes only after refresh(). Selection flags live on the
 * items, and the getSelected methods filter on them, some also on isConnected().
 */
package net.valmebex.dialer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import net.valmebex.R;
import com.jalvatra.sip.CallInfo;

/**
 *  Call list embedded view.
 */
public class CallsList extends LinearLayout {

    /**
     * Holds CallsListItem objects, not CallInfo; the same list instance is handed to the adapter
     * and indexed by the click listener.
     */
    List calls;
    CallSelectionListener listener;
    private CallListAdapter adapter;
    private ListView listView;

    public CallsList(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.calling_calls_list, this);
        calls = new LinkedList();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        listView = (ListView) findViewById(R.id.calls_list_list);
        // The adapter gets this list by reference, so later add and remove calls change what it
        // shows without rebuilding it.
        adapter = new CallsListAdapter(this, this.getContext(), calls);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new CallsListItemClickListener(this));
    }

    /**
     *  Returns added call count.
     */
    public final int getCallCount() {
        return calls.size();
    }

    /**
     *  Removes call from list.
     */
    public final void removeCall(CallInfo call) {
        // Finds the first item whose call is the same object as the argument; equals() is not
        // used.
        final Iterator iterator = this.calls.iterator();
        CallsListItem item;

        for (;;) {
            if (iterator.hasNext()) {
                if ((item = (CallsListItem) iterator.next()).call == call) {
                    break;
                }
            } else {
                item = null;
                break;
            }
        }

        // With no match item is null, and LinkedList.remove(null) then finds nothing to remove,
        // because addCall never adds null, so the list is unchanged.
        calls.remove(item);
    }

    public final void setListener(CallSelectionListener listener) {
        this.listener = listener;
    }

    /**
     *  Refresh views.
     */
    public final void refresh() {
        // Neither addCall nor removeCall notifies the adapter; callers must call this for the
        // ListView to show the change.
        adapter.notifyDataSetChanged();
    }

    /**
     *  Adds call to view.
     */
    public final void addCall(CallInfo call) {
        // Duplicates are not checked, so adding the same call twice gives two rows; new items
        // start unselected.
        calls.add(new CallsListItem(this, call));
    }

    /**
     *  Returns selected calls array.
     */
    public final List getSelectedCalls() {
        final List selected = new LinkedList();

        for (final Iterator i = calls.iterator(); i.hasNext();) {
            final CallsListItem item = (CallsListItem) i.next();
            if (item.selected) {
                selected.add(item.call);
            }
        }

        return selected;
    }

    /**
     *  Returns selected calls count.
     */
    public final int getSelectedCount() {
        int count = 0;

        for (final Iterator i = calls.iterator(); i.hasNext();) {
            if (((CallsListItem) i.next()).selected) {
                ++count;
            }
        }

        return count;
    }

    /**
     *  Returns selected calls for which isConnected() holds.
     */
    public final List getSelectedConnectedCalls() {
        final List selected = new LinkedList();

        for (final Iterator i = calls.iterator(); i.hasNext();) {
            final CallsListItem item = (CallsListItem) i.next();
            // A selected call is left out while isConnected() is false, so this can return fewer
            // calls than getSelectedCalls().
            if (item.selected && item.call.isConnected()) {
                selected.add(item.call);
            }
        }

        return selected;
    }

    /**
     *  Returns count of selected calls for which isConnected() holds.
     */
    public final int getSelectedConnectedCount() {
        int count = 0;

        for (final Iterator i = calls.iterator(); i.hasNext();) {
            final CallsListItem item = (CallsListItem) i.next();
            if (item.selected && item.call.isConnected()) {
                count++;
            }
        }

        return count;
    }
}
