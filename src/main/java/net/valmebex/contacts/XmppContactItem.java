/*
 * Shows one XMPP contact as a list row that a search filter can narrow. applyFilter splits the
 * display name into whitespace-separated words and records the start of each word that begins with
 * the filter, matched literally or as keypad digits. getView then highlights those offsets and
 * sets the presence icons and text. The display name joins the contact name with its JID and stays
 * cached until setContact swaps the contact, so a pooled item can be rebound.
 */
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
import net.valmebex.service.xmpp.Presence;
import net.valmebex.service.xmpp.XmppContact;

public class XmppContactItem extends ContactItem {
	/**
	 * Last filter given to applyFilter, or null when that filter was null or blank; getView
	 * highlights only when this is set.
	 */
	private String filter;
	private XmppContact contact;
	private ContactMenuHandler listener;
	/**
	 * Lazily built display name, reset to null by setContact so a rebound item builds it again.
	 */
	private String displayNameCache;
	
	/**
	 * Indexes of positions in normalized name string that match filter
	 */
	public final List matchOffsets = new LinkedList();
	
	public XmppContactItem(XmppContact contact, ContactMenuHandler listener) {
		this.contact = contact;
		this.listener = listener;
	}
	
	/**
	 * Only space, newline and tab split words; punctuation such as the parentheses around the JID
	 * stays part of a word.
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

	private String getDisplayName() {
		if (displayNameCache == null) {
			final XmppContact contact = this.contact;
			
			String contactName = contact.getDisplayName();
			
			// A missing or blank name shows the JID alone; otherwise the result is "name (jid)".
			if (contactName == null || contactName.trim().equals("")) {
				contactName = contact.getJid();
			} else {
				contactName = String.format("%s (%s)", contactName, contact.getJid());
			}
			
			return displayNameCache = contactName;
		}
		
		return displayNameCache;
	}
	
	@Override
	public final View getView(Context context, LayoutInflater inflater, View convertView) {
		// get contact resources
		if (!XmppListResources.initialized) {
			final Resources resources = context.getResources();
			
			XmppListResources.highlightColor = resources.getColor(R.color.contact_list_text_sel);
		}
		
		View view = null;
		
		final XmppRowHolder holder;
		
		// get view and holder
		if (convertView == null) {
			// A recycled view is refilled through its XmppRowHolder tag instead of being inflated
			// again.
			view = inflater.inflate(R.layout.contacts_list_xmpp_row, null);
			
			//--------------------------
			// setup holder
			//--------------------------
			holder = new XmppRowHolder();
			
			holder.nameView = (TextView)view.findViewById(R.id.contacts_row_name);
			holder.presenceView = (TextView)view.findViewById(R.id.contacts_row_presence_status);			
			holder.typeIcon = (ImageView)view.findViewById(R.id.contacts_row_icon_type);
			holder.statusIcon = (ImageView)view.findViewById(R.id.contacts_row_status_icon);
			
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (XmppRowHolder)convertView.getTag();
		}
		
		//------------------------
		// name
		//------------------------
		final TextView nameView = holder.nameView;
		final String name = getDisplayName();

		final SpannableString dname = new SpannableString(name);
		
		final String filter = this.filter;
		
		if (filter != null) {
			final int length = filter.length();
			
			if (matchOffsets != null) {
				// Each offset marks a word start found by applyFilter. The span covers as many
				// characters as the filter has, because a match always consumes the whole filter.
				for (Integer offset : (List<Integer>) matchOffsets) {
					dname.setSpan(new BackgroundColorSpan(XmppListResources.highlightColor), offset, offset + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
		
		nameView.setText(dname);
		
		final ImageView type = holder.typeIcon;
		final ImageView status = holder.statusIcon;
		
		//------------------------
		// presence		
		//------------------------
		final int presence = VippieApplication.getXmppService().getPresenceSource().getPresence().getPresence();
		
		// The presence value comes from the application's XMPP service. Values 7 and -1 get the
		// plain contact icon; any other value gets the online icon.
		if (presence != 7 && presence != -1) {
			type.setImageResource(R.drawable.ic_list_contact_online);
		} else {
			type.setImageResource(R.drawable.ic_list_contact);
		}
		
		final int presenceImage;
		
		// 3 and 6 show the away icon, 5 the do-not-disturb icon, and anything else an empty status
		// image.
		switch (presence) {
			case 3:
			case 6: {
				presenceImage = R.drawable.ic_list_contact_away;
				break;
			}
			case 5: {
				presenceImage = R.drawable.ic_list_contact_dnd;
				break;
			}
			default: {
				presenceImage = R.drawable.ic_list_contact_status_empty;
				break;
			}
		}
		
		status.setImageResource(presenceImage);
		
		//------------------------
		// presence status
		//------------------------
		final TextView presenceView = holder.presenceView;

		final Presence presenceStatus = VippieApplication.getXmppService().getPresenceSource().getPresence();
		final String group = contact.getGroup();
				
		String status_text;
		
		// With presence -1 or 7 the row shows the contact's group; otherwise it shows the service
		// presence's status text.
		if (presenceStatus.getPresence() == -1 || presenceStatus.getPresence() == 7) {
			status_text = group;
		} else {
			status_text = presenceStatus.getStatus();
		}
		
		presenceView.setText(status_text);
		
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

	public final void setContact(XmppContact contact) {
		displayNameCache = null;
		this.contact = contact;
	}
	
	@Override
	public final boolean applyFilter(String filter) {
		// A blank filter counts as none and every item is accepted. Offsets left over in
		// matchOffsets are ignored, because getView checks filter first.
		if (filter != null && filter.trim().equals("")) {
			filter = null;
		}
		
		this.filter = filter;
		boolean accepted = true;
		
		// do not do this for empty filter
		if (filter != null) {
			final char[] f = filter.toCharArray();
			matchOffsets.clear();

			// search for matching items
			final String name = getDisplayName();

			// With a filter set, the item is hidden unless at least one name word matches.
			accepted = false;

			if (name != null) {
				
				final char[] n = name.toLowerCase().toCharArray();

				int s = 0;
				int e = 0;
				final int length = n.length;

				// Each pass skips separators to find a word start s, then advances e to the word's
				// end. Setting s = e moves on to the next word, and the loop ends once s reaches
				// the name length.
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

					// Words shorter than the filter cannot match; only the first f.length
					// characters of a word are compared.
					if (e - s >= f.length) {

						// check if filter matches item name
						for (int i = 0; i < f.length; ++i) {

							final char fc = f[i];
							final char nc = n[s + i];

							if (fc == nc) {
								continue;
							}

							boolean match;
							// A differing character can still match by keypad letter: '2' stands
							// for a, b or c, and so on through '9', while '0' matches '+'. For
							// example, filter "26" matches the word "ann" at its start ('2' to
							// 'a', '6' to 'n') but not "lee".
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
						matchOffsets.add(s);
						accepted = true;
					}

					// move start to next name part
					s = e;
				}
			}
		}
		return accepted;
	}
	
	public final XmppContact getContact() {
		return contact;
	}

	
}
