package net.valmebex.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Base contact list row, given as list item.
 * 
 */
public abstract class ContactItem {    
	/**
	 * Filters item for given filter string
	 * @param filter filter
	 * @return true if item must be displayed, false otherwise
	 */
	public abstract boolean applyFilter(String filter);

	/**
	 * Gets associated actions handler.
	 * @return actions handler
	 */
	public abstract ContactActionListener getActions();
	
	/**
	 * Gets listener for context item selection
	 * @return selection listener
	 */
	public abstract ContactMenuCallbacks getSelection();
	
	/**
	 * Returns view for item and its sub-items.
	 * @param context context
	 * @param inflater inflater for layout
	 * @param convertView view to be reused
	 * @return new view containing item contents or reused view
	 */
	public abstract View getView(Context context, LayoutInflater inflater, View convertView);
}
