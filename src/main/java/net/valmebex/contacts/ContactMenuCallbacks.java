package net.valmebex.contacts;

import android.view.ContextMenu;
import android.view.MenuItem;

/**
 * Context menu hooks for a single contact item.
 */
public interface ContactMenuCallbacks
{

	void onCreateContextMenu(ContactItem dapter, ContextMenu menu);

	boolean onContextItemSelected(ContactItem dapter, int id, MenuItem item);
}
