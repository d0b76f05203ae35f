/*
 * Supplies rows for a list of current calls. Each row shows the caller's name or number, a call
 * state label, a state icon and a selection checkbox. A row is inflated once, and its child views
 * are cached in a CallRowHolder kept as the view tag, so a recycled row skips the view lookups.
 * Each bind reads a CallsListItem from the shared list and resolves names through the contacts
 * repository. It colours the text by whether the call is the engine's foreground call, and
 * attaches a fresh CallCheckListener that writes the checkbox state back into the item.
 */
package net.valmebex.dialer.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import com.jalvatra.contacts.ContactRecord;
import com.jalvatra.sip.CallInfo;
import com.jalvatra.sip.Conference;
import net.valmebex.R;
import net.valmebex.VippieApplication;
import net.valmebex.contacts.ContactsRepository;

public abstract class CallListAdapter extends BaseAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * This raw list is expected to hold CallsListItem entries, because getView casts each entry it
     * reads. The list is stored as passed, not copied, so changes made elsewhere appear at the
     * next redraw.
     */
    private final List calls;

    public CallListAdapter(Context context, List list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        calls = list;
    }

    /**
     * Builds the row text by recursion. A conference becomes its member calls' descriptions joined
     * by newlines, so nested conferences flatten, and a conference with no calls gives an empty
     * string. Any other call gives the matching contact's name, or the raw remote number if there
     * is no match. For example, a two-call conference where only the first number matches a
     * contact yields "name\nnumber".
     */
    private String describeCall(CallInfo callInfo) {
        String info = null;

        if (callInfo instanceof Conference) {
            Conference conference = (Conference) callInfo;
            int callsSize = conference.getCallCount();
            String confInfo = "";
            for (int i = 0; i < callsSize; i++) {
                confInfo += describeCall(conference.getCall(i));
                // The newline goes only between entries, so the text never ends with a trailing
                // newline.
                if (i < callsSize - 1) {
                    confInfo += "\n";
                }
            }
            return confInfo;
        }

        ContactRecord record = ContactsRepository.getInstance().findContact(callInfo.getRemoteNumber(), true);
        // A record with a negative id counts as no match, so the remote number is shown instead.
        if (record != null && record.getId() >= 0) {
            info = record.getName();
        }

        if (info == null) {
            info = callInfo.getRemoteNumber();
        }

        return info;
    }

    public int getCount() {
        return calls.size();
    }

    /**
     * Returns the position itself, not the call item; to get the call, index the list directly.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View view = convertView;
        CallRowHolder holder;
        CallsListItem callsListItem = (CallsListItem) calls.get(position);

        if (view == null) {
            // Inflated with a null parent, so the row root's layout params are not resolved
            // against the list.
            view = inflater.inflate(R.layout.calling_calls_list_row, null);
            holder = new CallRowHolder(this);
            holder.numberView = ((TextView) view.findViewById(R.id.calls_list_row_number));
            holder.stateView = ((TextView) view.findViewById(R.id.calls_list_row_state));
            holder.iconView = ((ImageView) view.findViewById(R.id.calls_list_row_icon));
            holder.checkBox = ((CheckBox) view.findViewById(R.id.calls_list_row_checkbox));
            view.setTag(holder);
        } else {
            // A recycled row already carries the holder that was set as its tag when it was first
            // inflated.
            holder = (CallRowHolder) convertView.getTag();
        }

        holder.numberView.setText(describeCall(callsListItem.call));
        // The foreground call uses the active colour and every other call uses the held colour,
        // which is decided by reference comparison.
        holder.numberView.setTextColor((callsListItem.call == VippieApplication.getSipEngine().getCallManager().getForegroundCall()) ? context.getResources().getColor(R.color.calling_info_active) : context.getResources().getColor(R.color.calling_info_held));
        TextView stateView = holder.stateView;
        int stateText = 0;
        // State codes are the engine's integers. Codes 0 and 2 both show the dialing label, and
        // code 4 splits into held locally, held remotely or active, checked in that order. A code
        // without a case keeps stateText at 0.
        switch (callsListItem.call.getState()) {
            case 1:
                stateText = R.string.call_state_incoming;
                break;
            case 0:
                stateText = R.string.call_state_dialing;
                break;
            case 3:
                stateText = R.string.call_state_ringing;
                break;
            case 5:
                stateText = R.string.call_state_disconnected;
                break;
            case 4:
                if (callsListItem.call.isHeld())
                    stateText = R.string.call_state_hold;
                else if (callsListItem.call.isRemotelyHeld())
                    stateText = R.string.call_state_remote_hold;
                else {
                    stateText = R.string.call_state_active;
                }
                break;
            case 2:
                stateText = R.string.call_state_dialing;
        }

        stateView.setText(stateText);
        ImageView iconView = holder.iconView;
        int icon = 0;
        // Unlike the label switch, this switch has no case for code 0, so icon stays 0 for that
        // code and for any unlisted one. Code 4 picks the video icon only when the call has video.
        switch (callsListItem.call.getState()) {
            case 2:
                icon = R.drawable.ic_list_outgoing;
                break;
            case 5:
                icon = R.drawable.ic_list_hang;
                break;
            case 3:
                icon = R.drawable.ic_list_outgoing;
                break;
            case 1:
                icon = R.drawable.ic_list_incoming;
                break;
            case 4:
                if (callsListItem.call.hasVideo())
                    icon = R.drawable.ic_list_incall_video;
                else {
                    icon = R.drawable.ic_list_incall;
                }
                break;
        }

        iconView.setImageResource(icon);

        // The checkbox is shown only when two or more calls are listed.
        holder.checkBox.setVisibility((calls.size() > 1) ? View.VISIBLE : View.GONE);
        // The listener is cleared before setChecked. Otherwise, restoring a recycled row would
        // fire the previous row's listener and overwrite that other item's selected flag.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(callsListItem.selected);
        holder.checkBox.setOnCheckedChangeListener(new CallCheckListener(this, callsListItem));

        return view;

    }
}
