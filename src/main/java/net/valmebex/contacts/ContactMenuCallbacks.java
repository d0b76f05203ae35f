/*
 * Context-menu hooks that build and handle the menu for one contact item.
 */
package net.valmebex.contacts;

import android.view.ContextMenu;
import android.view.MenuItem;

public interface ContactMenuCallbacks
{

	void onCreateContextMenu(ContactItem item, ContextMenu menu);

	boolean onContextItemSelected(ContactItem item, int featureId, MenuItem menuItem);
}
