/*
 * Handles a tap on a contacts row by fetching the item from the owner's adapter, which honours any
 * active filter, and running that item's own action handler.
 */
package net.valmebex.contacts;

import android.view.View;
import android.widget.AdapterView;

final class ContactClickListener implements AdapterView.OnItemClickListener {

    final ContactsList owner;

    ContactClickListener(ContactsList owner) {
        this.owner = owner;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        final ContactItem item = (ContactItem) owner.adapter.getItem(position);
        item.getActions().onContactAction(item);
    }

}
