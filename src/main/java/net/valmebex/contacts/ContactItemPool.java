/*
 * Keeps reusable contact list items in per-class queues, so reloading the list can reuse old items
 * instead of allocating new ones. obtainPhoneItem and obtainXmppItem poll the queue for their
 * exact class; if an item is found they rebind it to the new contact, otherwise they build a fresh
 * one. recycle files each item under its runtime class. All three public methods synchronize on
 * the pool instance, which guards the shared map.
 */
package net.valmebex.contacts;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

import net.valmebex.service.xmpp.XmppContact;

import com.jalvatra.contacts.ContactRecord;

public final class ContactItemPool {
	
	private final HashMap pools = new HashMap();
	
	private static ContactItem pollItem(Map pools, Class type) {
		return (ContactItem)getQueue(pools, type).poll();
	}
	
	/**
	 * Creates and registers an empty queue the first time a class is asked for, so callers never
	 * get null.
	 */
	private static Queue getQueue(Map pools, Class type) {
		Queue queue = (Queue)pools.get(type);
		
		if (queue == null) {
			queue = new LinkedList();
			pools.put(type, queue);
		}
		
		return queue;
	}
	
	public final synchronized ContactItem obtainPhoneItem(ContactRecord contact, ContactListListener listener) {
		final ContactItem item = pollItem(pools, PhoneContactItem.class); 
		
		if (item != null) {
			((PhoneContactItem)item).setContact(contact);
		} else {
			return new PhoneContactItem(contact, listener);
		}
		
		return item;
	}
	
	public final synchronized ContactItem obtainXmppItem(XmppContact contact, ContactMenuHandler listener) {
		final ContactItem item = pollItem(pools, XmppContactItem.class); 
		
		if (item != null) {
			((XmppContactItem)item).setContact(contact);
		} else {
			return new XmppContactItem(contact, listener);
		}
		
		return item;
	}
	
	public final synchronized void recycle(ContactItem[] items) {
		if (items != null) {
			for (ContactItem item : items) {
				getQueue(pools, item.getClass()).offer(item);
			}
		}
	}
}
