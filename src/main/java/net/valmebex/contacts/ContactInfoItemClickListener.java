/*
 * Calls the number in a tapped row of the contact info list. The row position picks a field from
 * the activity's current contact, and that field's value goes to ContactInfoActivity.callNumber.
 */
package net.valmebex.contacts;

import android.view.View;
import android.widget.AdapterView;

import com.jalvatra.contacts.ContactField;

final class ContactInfoItemClickListener implements AdapterView.OnItemClickListener {
	final ContactInfoActivity activity;
	
	ContactInfoItemClickListener(ContactInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> adapter, View view, int position, long item) {
		// The position is used directly as an index into getFields(), so the list's rows must be
		// in the same order as the contact's fields.
		final ContactField number = (ContactField) activity.contact.getFields().get(position);
		final String phoneNumber = number.getValue();
		
		ContactInfoActivity.callNumber(activity, phoneNumber);
	}
}
