package com.jalvatra.contacts;

import android.content.Intent;
import android.graphics.Bitmap;

/**
 * Contact provider interface
 */
public interface ContactProvider {
	/**
	 * Find contact for given number
	 * 
	 * @param number to look for
	 * @param refresh reload the record
	 * @return contact record
	 */
	public ContactRecord findContact(String number, boolean refresh);

	/**
	 * Find contact for given id
	 * 
	 * @param identifier to look for
	 * @param refresh reload the record
	 * @return contact record
	 */
	public ContactRecord getContact(long identifier, boolean refresh);

	/**
	 * Provide listener for contact events
	 * 
	 * @param listener get contact events to specified event listener
	 */
	public void addListener(Refreshable listener);
	
	/**
	 * Intent factories: the view and edit intents take the record they act on, while
	 * createInsertIntent and createPickIntent start from no record.
	 */
	public Intent createViewIntent(ContactRecord contact);
	public Intent createEditIntent(ContactRecord contact);
	public Intent createInsertIntent();
	
	public Intent createPickIntent();

	/**
	 * @return name of the insert intent's extra for the given key
	 */
	public String getInsertExtraKey(String key);
	
	/**
	 * deleteContact reports its outcome as a boolean; saveContact reports nothing.
	 */
	public boolean deleteContact(ContactRecord contact);
	public void saveContact(ContactRecord contact);
	
	public Bitmap loadPhoto(ContactRecord contact);

	/**
	 * 
	 * @return array of all contacts
	 */
	public ContactRecord[] getAllContacts();
	
	/**
	 * 
	 * @return current contact record
	 */
	public ContactRecord getLatestContact();

	/**
	 * 
	 * @param listener remove specified event listener
	 */
	public void removeListener(Refreshable listener);
}
