package net.valmebex.contacts;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

import net.valmebex.R;
import net.valmebex.VippieApplication;

import com.jalvatra.contacts.ContactField;
import com.jalvatra.contacts.ContactRecord;

/**
 * List item representing phone contact
 *
 */
public class PhoneContactItem extends ContactItem {
	/**
	 * Handler used to notify about contact selection and retrieve contact position
	 */
	ContactListListener listener;
	/**
	 * Contact record
	 */
	ContactRecord contact;
	/**
	 * Indexes of positions in normalized name string that match filter
	 */
	public final List matchOffsets = new LinkedList();
	/**
	 * current filter string
	 */
	private String filter;
	
	/**
	 * Main factory used to construct {@code PhoneContactItem} instances
	 * @param contact contact that item will represent
	 * @param listener listener notified about contact click
	 * @return list item
	 */
	public static ContactItem create(ContactRecord contact, ContactListListener listener) {
		return new PhoneContactItem(contact, listener);
	}
	
	public PhoneContactItem(ContactRecord contact, ContactListListener listener) {
		this.contact = contact;
		this.listener = listener;
	}
	
	/**
	 * Only space, newline and tab split words, so punctuation stays inside a word and "anne-marie"
	 * is one word.
	 */
	private static boolean isSeparator(char c) {
		switch (c) {
			case ' ':
			case '\n':
			case '\t':
				return true;
		}
		
		return false;
	}
	
	@Override
	public final boolean applyFilter(String filter) {
		// A blank filter counts as no filter: offsets are cleared, the first number is selected
		// and the item is always accepted.
		if (filter != null && filter.trim().equals("")) {
			filter = null;
		}
		
		this.filter = filter;
		boolean accepted = false;
		
		// do not do this for empty filter
		if (filter != null) {
			final char[] f = filter.toLowerCase().toCharArray();
			matchOffsets.clear();

			// search for matching items
			final String name = contact.getName();
			if (name != null) {

				// The name is lowercased like the filter, so letters match in either case.
				final char[] n = name.toLowerCase().toCharArray();

				int s = 0;
				int e = 0;
				final int length = n.length;

				// Each pass skips separators, finds the next word [s, e) and tests the filter
				// against its start. For example, with name "John Smith" and filter "76", "john"
				// fails, "smith" matches ('7' to 's', '6' to 'm') and offset 5 is recorded.
				while (s < length) {

					// trim spaces
					while (s < length) {
						if (!isSeparator(n[s])) {
							break;
						}
						++s;
					}
					
					// move up while no separators
					e = s;
					while (e < length) {
						if (isSeparator(n[e])) {
							break;
						}
						++e;
					}

					// check if name part matches
					boolean add = true;

					// A word shorter than the filter cannot match, and this check also keeps n[s +
					// i] inside the word.
					if (e - s >= f.length) {

						// check if filter matches item name
						for (int i = 0; i < f.length; ++i) {

							final char fc = f[i];
							final char nc = n[s + i];

							// Equal characters always match. Otherwise a keypad digit matches its
							// letters and '0' matches '+'. Any other filter character, '1'
							// included, matches only itself.
							if (fc == nc) {
								continue;
							}

							boolean match;
							switch (fc) {
								case '0':
									match = nc == '+';
									break;
								case '2':
									match = nc == 'a' || nc == 'b' || nc == 'c';
									break;
								case '3':
									match = nc == 'd' || nc == 'e' || nc == 'f';
									break;
								case '4':
									match = nc == 'g' || nc == 'h' || nc == 'i';
									break;
								case '5':
									match = nc == 'j' || nc == 'k' || nc == 'l';
									break;
								case '6':
									match = nc == 'm' || nc == 'n' || nc == 'o';
									break;
								case '7':
									match = nc == 'p' || nc == 'q' || nc == 'r' || nc == 's';
									break;
								case '8':
									match = nc == 't' || nc == 'u' || nc == 'v';
									break;
								case '9':
									match = nc == 'w' || nc == 'x' || nc == 'y' || nc == 'z';
									break;
								default:
									match = false;
									break;
							}

							if (!match) {
								add = false;
								break;
							}
						}
					} else {
						add = false;
					}

					// add start position of matched filter string
					if (add) {
						// Offsets are word starts in the lowercased name, and getView highlights
						// filter.length() characters from each one.
						matchOffsets.add(s);
						accepted = true;
					}

					// move start to next name part
					s = e;
				}
			}
			
			// iterate over contact phone numbers
			int index = 0; 
			// The first number that starts with the filter, with or without a leading '+', is
			// selected and accepts the item at once. A name match alone leaves the selected number
			// unchanged.
			for (ContactField number: (List<ContactField>) contact.getFields()) {
				// try to match filter with phone number
				if (number.getValue().startsWith(filter)) {
					contact.setSelectedIndex(index);
					return true;
				}
				else if (number.getValue().startsWith("+" + filter)) {
					contact.setSelectedIndex(index);
					return true;
				}
				
				++index;
			}			
		} else {
			matchOffsets.clear();
			contact.setSelectedIndex(0);
			
			accepted = true;
		}
		return accepted;
	}

	@Override
	public final View getView(Context context, LayoutInflater inflater, View convertView) {
		// get contact resources
		if (!ContactListResources.initialized) {
			final Resources resources = context.getResources();
			
			ContactListResources.highlightColor = resources.getColor(R.color.contact_list_text_sel);

			ContactListResources.sipNumberShort = context.getString(R.string.phone_type_sip_number_short);
			ContactListResources.sipLoginShort = context.getString(R.string.phone_type_sip_login_short);
			ContactListResources.mobileShort = context.getString(R.string.phone_type_mobile_short);
			ContactListResources.homeShort = context.getString(R.string.phone_type_home_short);
			ContactListResources.workShort = context.getString(R.string.phone_type_work_short);
			ContactListResources.otherShort = context.getString(R.string.phone_type_other_short);
			
		}
		
		View view = null;
		
		final PhoneRowHolder holder;
		
		// get view and holder
		if (convertView == null) {
			view = inflater.inflate(R.layout.contacts_list_row, null);
			
			//--------------------------
			// setup holder
			//--------------------------
			holder = new PhoneRowHolder();
			
			holder.typeIcon = (ImageView)view.findViewById(R.id.contacts_row_icon_type);
			holder.statusIcon = (ImageView)view.findViewById(R.id.contacts_row_status_icon);
			holder.nameView = (TextView)view.findViewById(R.id.contacts_row_name);
			holder.numberView = (TextView)view.findViewById(R.id.contacts_row_number);
			holder.imIcon = (ImageView)view.findViewById(R.id.contacts_row_im_icon);
			holder.actionIcon = (ImageView)view.findViewById(R.id.contacts_row_icon_action);
			
			view.setTag(holder);
		} else {
			view = convertView;
			// Reused rows must come from the same layout, or this tag cast fails.
			holder = (PhoneRowHolder)convertView.getTag();
		}
		
		final ImageView type = holder.typeIcon;
		final ImageView status = holder.statusIcon;
		
		//------------------------
		// presence		
		//------------------------
		type.setImageResource(listener.getContactIcon(contact));
		status.setVisibility(View.GONE);
		
		//------------------------
		// name
		//------------------------
		final TextView nameView = holder.nameView;
		final String name = VippieApplication.resolveDisplayName(contact, context.getResources().getString(R.string.contact_name_default));

		final SpannableString dname = new SpannableString(name);
		
		// Highlights use the offsets from the last applyFilter call together with the current
		// filter length.
		if (filter != null) {
			final int length = filter.length();
			
			if (matchOffsets != null) {
				for (Integer offset : (List<Integer>) matchOffsets) {
					dname.setSpan(new BackgroundColorSpan(ContactListResources.highlightColor), offset, offset + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
		
		nameView.setText(dname);
		
		//------------------------
		// number
		//------------------------

		// get highlight position of selected number
		int numberStart = 0;
		final TextView numberView = holder.numberView;
		
		String number = "";
		SpannableString dnumber = null;

		if (contact.getFieldCount() > 0) {
			String type_string;
			
			// get number type
			switch (contact.getSelectedField().getType()) {
			// Type codes 0 to 4 are SIP number, SIP login, home, mobile and work; any other code
			// shows the other label.
			case 0: type_string = ContactListResources.sipNumberShort; break; 
			case 1: type_string = ContactListResources.sipLoginShort; break;
			case 2: type_string = ContactListResources.homeShort; break;
			case 3: type_string = ContactListResources.mobileShort; break;
			case 4: type_string = ContactListResources.workShort; break;
			default: type_string = ContactListResources.otherShort; break;
			}
			
			// The number starts at this offset in the displayed text, right after the type label.
			numberStart = type_string.length();
			number = type_string + contact.getSelectedField().getValue();
		}
		
		if (filter != null) {
			dnumber = new SpannableString(number);
			
			final int pos = number.indexOf(filter);
			
			// The match is highlighted only when it starts right after the label, or after a '+'
			// there. For example, with a label of length 2, text "xx+4812" and filter "48", pos is
			// 3 and char 2 is '+', so chars 3 to 4 are highlighted. With no numbers the text is
			// empty and no match is found.
			if (pos == numberStart ||
				pos == numberStart + 1 &&
				dnumber.charAt(numberStart) == '+') {
			
				dnumber.setSpan(new BackgroundColorSpan(ContactListResources.highlightColor), pos, pos + filter.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		
		numberView.setText(dnumber == null ? new SpannableString(number) : dnumber);
		
		//-------------------------
		// action button
		//-------------------------
		final ImageView action = holder.actionIcon;
		
		final int drawable = listener.getActionIcon(contact);
		
		// A drawable of zero or less hides the action button; otherwise it shows and a click
		// reports this item's contact.
		if (drawable > 0) {
			action.setImageResource(drawable);
			action.setVisibility(View.VISIBLE);
			action.setOnClickListener(new ActionClickListener(this));
		} else {
			action.setVisibility(View.GONE);
		}
		
		//-------------------------
		// IM button
		//-------------------------
		holder.imIcon.setVisibility(View.GONE);
		
		return view;
	}

	@Override
	public final ContactActionListener getActions() {
		return listener;
	}

	@Override
	public final ContactMenuCallbacks getSelection() {
		return listener;
	}

	/**
	 * Updates contact associated with item
	 * @param contact new contact record
	 */
	public final void setContact(ContactRecord contact) {
		// The pool uses this to reuse an item. The listener, filter and offsets carry over until
		// applyFilter runs again.
		this.contact = contact;
	}

	/**
	 * @return contact associated with item
	 */
	public final ContactRecord getContact() {
		return contact;
	}
}
