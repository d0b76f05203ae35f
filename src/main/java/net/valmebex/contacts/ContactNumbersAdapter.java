/*
 * Adapts a list of contact fields to number rows, each showing a localized type label and the
 * value. getView inflates a row only when no view is offered for reuse, and then caches the row's
 * text views in a NumberRowHolder tag. Otherwise it refills the recycled row through that tag.
 */
package net.valmebex.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.valmebex.R;

import com.jalvatra.contacts.ContactField;

final class ContactNumbersAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Raw list; getView casts each element to ContactField.
	 */
	private List numbers;

	public ContactNumbersAdapter(Context context, List numbers) {
		this.numbers = numbers;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public final int getCount() {
		return numbers.size();
	}

	@Override
	public final Object getItem(int position) {
		return numbers.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// Ids are only positions, so they do not stay stable when the list changes.
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		final ContactField number = (ContactField)getItem(position);
		
		View view = null;
		NumberRowHolder holder = null;
		
		// get view and holder
		if (convertView == null) {
			view = inflater.inflate(R.layout.contact_info_number_row, null);
			
			holder = new NumberRowHolder(this);
			holder.typeView = (TextView)view.findViewById(R.id.contacts_info_numbers_type);
			holder.numberView = (TextView)view.findViewById(R.id.contacts_info_numbers_number);
			
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (NumberRowHolder)convertView.getTag();
		}
		
		int type;
		
		// Type values map to string resource ids the same way as in ContactNumberLists, with
		// unknown types shown as other. setText with an int resolves the resource.
		switch (number.getType()) {
			case 0: type = R.string.phone_type_sip_number; break; 
			case 1: type = R.string.phone_type_sip_login; break;
			case 2: type = R.string.phone_type_home; break;
			case 3: type = R.string.phone_type_mobile; break;
			case 4: type = R.string.phone_type_work; break;
			default: type = R.string.phone_type_other; break;
		}
		
		holder.typeView.setText(type);
		holder.numberView.setText(number.getValue());
		
		return view;
	}
}
