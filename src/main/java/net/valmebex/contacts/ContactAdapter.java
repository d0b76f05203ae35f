/*
 * Backs the contacts list view with an array of ContactItem objects and an optional text filter.
 * setContacts installs the full array and clears the filter. applyFilter asks each item whether it
 * matches and packs the matches into a second array. Every read goes through filteredCount to
 * choose which array to use. Row types are the indexes of the classes given to registerViewType,
 * and each item builds its own row view.
 */
package net.valmebex.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public final class ContactAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;

    /**
     * Registration order fixes each class's type number; repeats are ignored.
     */
    private final List viewTypes = new ArrayList(10);

    private ContactItem[] filteredContacts = new ContactItem[0];
    private ContactItem[] contacts;

    /**
     * -1 means no filter is active and reads use contacts; otherwise it counts the matches at the
     * front of filteredContacts. It starts at 0, so the list has no rows before setContacts is
     * called.
     */
    private int filteredCount;

    private String filter;

    public final String getFilter() {
        return filter;
    }

    public ContactAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    private ContactItem getContactAt(int position) {
        return filteredCount >= 0 ?
                filteredContacts[position] : contacts != null ? contacts[position] : null;
    }

    public final void registerViewType(Class clazz) {
        if (!viewTypes.contains(clazz)) {
            viewTypes.add(clazz);
        }
    }

    @Override
    public final int getCount() {
        return filteredCount >= 0 ? filteredCount : (contacts != null) ? contacts.length : 0;
    }

    @Override
    public final Object getItem(int position) {
        return getContactAt(position);
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final int getItemViewType(int position) {
        final Object item = getContactAt(position);
        // The type is the index of the item's exact class, so an unregistered class throws, and
        // that includes a subclass of a registered class.
        final int result = viewTypes.indexOf(item.getClass());
        if (result < 0) {
            throw new IllegalStateException(String.format(
                    "Type not registered! %s", item.getClass()));
        }
        return result;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        final ContactItem item = (ContactItem) getItem(position);
        return item.getView(context, inflater, convertView);
    }

    @Override
    public final int getViewTypeCount() {
        return viewTypes.size();
    }

    public final void applyFilter(String filter) {
        // Clearing passes the same null or empty query to every item still held in
        // filteredContacts, even stale ones past the old count.
        if (filter == null || filter.length() == 0) {
            filteredCount = -1;
            this.filter = null;
            for (ContactItem item : filteredContacts) {
                if (item != null) {
                    item.applyFilter(filter);
                }
            }
        } else {
            ContactItem[] filterStep;
            int count;
            // A query that extends the previous one only needs to search the previous matches.
            if (this.filter != null && this.filter.length() < filter.length()
                    && filter.startsWith(this.filter)) {
                filterStep = filteredContacts;
                count = filteredCount;
            } else {
                // With no list loaded, the old filter and count are kept and no change is
                // signalled.
                if (contacts == null) {
                    return;
                }
                filterStep = contacts;
                count = contacts.length;
            }
            this.filter = filter;
            filteredCount = 0;
            // Matches are packed to the front in place: the write index never passes i, so a slot
            // is read before it is reused. Example: "jo" matched 5 items, then "joh" rescans only
            // those 5.
            for (int i = 0; i < count; ++i) {
                if (filterStep[i].applyFilter(filter)) {
                    filteredContacts[filteredCount++] = filterStep[i];
                }
            }
        }
        notifyDataSetChanged();
    }

    public final void forEachContact(ContactVisitor target) {
        if (contacts != null) {
            for (ContactItem contact : contacts) {
                target.visit(contact);
            }
        }
    }

    public final void setContacts(ContactItem[] contacts) {
        // filteredContacts is sized to the full list so any filter result fits. A null list gives
        // an empty array. The filter goes too, so the next one searches the new list.
        this.filteredContacts = new ContactItem[contacts != null ? contacts.length : 0];
        this.filteredCount = -1;
        this.filter = null;
        this.contacts = contacts;
        notifyDataSetChanged();
    }

}
