/*
 * Compound view holding a message line, an add button and the contact list, plus the
 * ContactAdapter behind that list. ContactsActivity works through it: showLoading before loading,
 * then setContacts, filter, hideMessage and refresh, which pass on to the adapter or the views.
 * Row taps go to ContactClickListener and the add button to ContactsListClickListener.
 */
package net.valmebex.contacts;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import net.valmebex.R;
import net.valmebex.VippieApplication;
import net.valmebex.widget.Button;

public class ContactsList extends LinearLayout {

    private TextView messageView;
    private Button addButton;
    private ListView listView;

    ContactAdapter adapter;

    public ContactsList(Context context, AttributeSet attr) {
        super(context, attr);
        LayoutInflater.from(context).inflate(R.layout.contacts_list, this);
        messageView = (TextView) findViewById(R.id.contacts_message);
        addButton = (Button) findViewById(R.id.btn_contacts_add);
        listView = (ListView) findViewById(R.id.contacts_list_contacts);
        addButton.setOnClickListener(new ContactsListClickListener(this));
        // Classes are registered before setAdapter because ListView reads getViewTypeCount when
        // the adapter is attached; the order makes phone items type 0 and XMPP items type 1.
        adapter = new ContactAdapter(VippieApplication.getContext());
        adapter.registerViewType(PhoneContactItem.class);
        adapter.registerViewType(XmppContactItem.class);
        listView.setOnItemClickListener(new ContactClickListener(this));
        listView.setAdapter(adapter);
    }

    public final void hideMessage() {
        messageView.setVisibility(GONE);
        messageView.setText(null);
    }

    public final void setScrollListener(AbsListView.OnScrollListener l) {
        listView.setOnScrollListener(l);
    }

    /**
     * Only a number is passed, with no contact id, so ContactInfoActivity first opens the
     * provider's insert screen.
     */
    public final void openContactEditor(String number) {
        Intent intent = new Intent(VippieApplication.getContext(), ContactInfoActivity.class);
        intent.setAction(Intent.ACTION_EDIT);
        intent.putExtra("EXTRA_CONTACT_NUMBER", number);
        getContext().startActivity(intent);
    }

    public final void forEachContact(ContactVisitor target) {
        // A visitor sees the full list, ignoring any filter.
        if (adapter != null) {
            adapter.forEachContact(target);
        }
    }

    public final void setContacts(ContactItem[] contacts) {
        if (adapter != null) {
            adapter.setContacts(contacts);
        }
    }

    public final void showLoading() {
        messageView.setVisibility(VISIBLE);
        messageView.setText(R.string.msg_loading);
    }

    public final void filter(String constraint) {
        if (adapter != null) {
            adapter.applyFilter(constraint);
            // The add button shows only when the filter leaves no rows; getCount already reflects
            // the new filter.
            if (adapter.getCount() == 0) {
                addButton.setVisibility(View.VISIBLE);
            } else {
                addButton.setVisibility(View.GONE);
            }
        }
    }

    public final ListAdapter getAdapter() {
        return adapter;
    }

    public final ListView getListView() {
        return listView;
    }

    public final void refresh() {
        if (adapter != null) {
            // Redraws rows without changing the list or the filter.
            adapter.notifyDataSetChanged();
        }
    }

}
