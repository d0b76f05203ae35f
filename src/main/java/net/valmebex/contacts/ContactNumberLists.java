/*
 * Turns a contact's fields into two parallel string arrays for display: the raw numbers, and the
 * same numbers prefixed with a localized type label. Both arrays are rebuilt on each loadNumbers
 * call and keep field order, so index i refers to the same field in each. The getters return null
 * until loadNumbers has run.
 */
package net.valmebex.contacts;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.valmebex.R;

import com.jalvatra.contacts.ContactField;
import com.jalvatra.contacts.ContactRecord;

public final class ContactNumberLists {
	private String[] numbers;
	private String[] labeledNumbers;
	
	/**
	 * Loads numbers into lists
	 */
	public final void loadNumbers(Context context, ContactRecord contact) {
		final ArrayList<String> labeled = new ArrayList<String>(10);
		
		final ArrayList<String> numbers = new ArrayList<String>(10);
		
		// get all numbers
		final List<ContactField> fields = contact.getFields();
		
		for (ContactField field : fields) {			
			// resolve type label
			String type;

			// Types 0 to 4 each map to their own label; any other type value gets the 'other'
			// label.
			switch (field.getType()) {
			case 0: type = context.getResources().getString(R.string.phone_type_sip_number); break; 
			case 1: type = context.getResources().getString(R.string.phone_type_sip_login); break;
			case 2: type = context.getResources().getString(R.string.phone_type_home); break;
			case 3: type = context.getResources().getString(R.string.phone_type_mobile); break;
			case 4: type = context.getResources().getString(R.string.phone_type_work); break;
			default: type = context.getResources().getString(R.string.phone_type_other); break;
			}
			
			final String number = field.getValue();
			
			numbers.add(number);
			// For a type 3 field the entry is the mobile label, one space, then the number.
			labeled.add(type + " " + number);
		}
		
		this.numbers = new String[numbers.size()];
		numbers.toArray(this.numbers);
		
		labeledNumbers = new String[labeled.size()];
		labeled.toArray(labeledNumbers);
	}
	
	public final String[] getNumbers() {
		return numbers;
	}
	
	public final String[] getLabeledNumbers() {
		return labeledNumbers;
	}
}
