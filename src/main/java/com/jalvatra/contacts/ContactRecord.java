/*
 * Keeps a contact's name, id, tag and an ordered list of typed fields, where type 0 serves as the
 * primary field and type 1 as the secondary one. The set methods overwrite the first field of that
 * type in list order, or insert a new one at the front when none exists. The get methods return
 * the first match, but the remove methods drop the last match. A selected index picks a field by
 * list position. Pending fields go to a separate list that these methods do not read.
 */
package com.jalvatra.contacts;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Contact record
 */
public class ContactRecord {

	protected String name;

	/**
	 * A list position, not a field type; getSelectedField returns null when it falls outside
	 * 0..size-1.
	 */
	private int selectedIndex = 0;
	private List fields = new LinkedList();
	private List pendingFields = new LinkedList();
	private Object tag;
	/**
	 * Stays -1 until a subclass assigns an identifier.
	 */
	protected long id = -1;

	protected ContactRecord() {
	}

	public final String getName() {
		return name;
	}

	public final void setSelectedIndex(int index) {
		selectedIndex = index;
	}

	public final void setTag(Object tag) {
		this.tag = tag;
	}

	public final void setPrimaryField(String value) {
		Iterator iterator = fields.iterator();

		while(iterator.hasNext()) {
			ContactField field = (ContactField) iterator.next();

			if(field.type != 0) {
				continue;
			}

			field.value = value;

			return;
		}

		// No type-0 field exists yet, so addField puts the new one at index 0. This shifts every
		// existing field by one, so a stored selectedIndex may now point at a different field.
		addField(value, 0);
	}

	protected final void addField(String field, int type) {
		// Inserting at the front puts the newest field at index 0; adding A and then B gives [B,
		// A].
		fields.add(0, new ContactField(field, type));
	}

	public final int getFieldCount() {
		return fields.size();
	}

	public final void setSecondaryField(String value) {
		Iterator iterator = fields.iterator();

		while(iterator.hasNext()) {
			ContactField field = (ContactField) iterator.next();

			if(field.type != 1) {
				continue;
			}

			field.value = value;

			return;
		}

		addField(value, 1);
	}

	protected final void addPendingField(String field, int type) {
		pendingFields.add(new PendingField(field, type));
	}

	/**
	 * Returns the record's own list, so a caller's changes to it alter this record.
	 */
	public final List getFields() {
		return fields;
	}

	public final long getId() {
		return id;
	}

	public final Object getTag() {
		return tag;
	}

	public final ContactField getSelectedField() {
		// With two fields, an index of 2 or -1 yields null rather than an exception.
		return (selectedIndex >= 0 && selectedIndex < fields.size()) ? (ContactField) fields.get(selectedIndex) : null;
	}

	public final String getPrimaryField() {
		Iterator iterator = fields.iterator();

		while(iterator.hasNext()) {
			ContactField field = (ContactField) iterator.next();

			if(field.type != 0) {
				continue;
			}

			return field.value;
		}

		return null;
	}

	public final void removePrimaryField() {
		ContactField field = null;
		Iterator iterator = fields.iterator();

		while(iterator.hasNext()) {
			ContactField candidate = (ContactField) iterator.next();

			if(candidate.type != 0) {
				continue;
			}

			// The loop keeps overwriting, so the last type-0 field in list order is removed, while
			// getPrimaryField reads the first one.
			field = candidate;
		}

		if(field != null) {
			fields.remove(field);
		}
	}

	public final String getSecondaryField() {
		Iterator iterator = fields.iterator();

		while(iterator.hasNext()) {
			ContactField field = (ContactField) iterator.next();

			if(field.type != 1) {
				continue;
			}

			return field.value;
		}

		return null;
	}

	public final void removeSecondaryField() {
		ContactField field = null;
		Iterator iterator = fields.iterator();

		while(iterator.hasNext()) {
			ContactField candidate = (ContactField) iterator.next();

			if(candidate.type != 1) {
				continue;
			}

			// As in removePrimaryField, the last type-1 field wins, which differs from the first
			// match that getSecondaryField returns.
			field = candidate;
		}

		if(field != null) {
			fields.remove(field);
		}
	}
}
