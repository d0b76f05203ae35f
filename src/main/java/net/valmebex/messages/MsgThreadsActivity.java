/*
 * Screen listing message threads, one per address. Every resume clears the list and starts an
 * AllThreadsLoader, and each store change while resumed starts a TypeThreadLoader for the changed
 * type; results come back through ThreadsHandler. A long press offers call, delete or add-contact
 * by thread type, and add-contact returns here as request 101.
 */
package net.valmebex.messages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.TextView;

import com.jalvatra.messages.ChatMessage;
import com.jalvatra.messages.MessageStore;
import com.jalvatra.messages.MessageStoreListener;
import com.jalvatra.messages.MessageThread;

import net.valmebex.R;
import net.valmebex.VippieApplication;
import net.valmebex.contacts.XmppContactActivity;
import net.valmebex.messages.widget.MessageThreadsList;
import net.valmebex.service.xmpp.PresenceMarker;
import net.valmebex.service.xmpp.XmppContact;
import net.valmebex.widget.Button;

public class MsgThreadsActivity extends Activity implements MessageStoreListener, View.OnClickListener {

	/**
	 * Built on first call to getThreadTypes; holds only type 0 as coded.
	 */
	int[] threadTypes;
	MessageStore repository;
	MessageThreadsList threadList;
	private Button newButton;
	Handler handler = new ThreadsHandler(this);
	private TextView statusView;
	private PresenceMarker xmppListener;
	
	public MsgThreadsActivity() {
		xmppListener = new ThreadsXmppListener(this);
	}
	
	// Lazily creates the list of thread types to load
	int[] getThreadTypes() {
		if (threadTypes == null)
			threadTypes = new int[] { 0 };
		
		return threadTypes;
	}
	
	protected final void hideStatus() {
		statusView.setVisibility(View.GONE);
		statusView.setText(null);
	}

	public final void onMessagesChanged(int type) {
		// A new thread starts for each change, so several may run at once.
		TypeThreadLoader loader = new TypeThreadLoader(this, type);
		loader.start();
	}
	
	/**
	 * Single-message callbacks are ignored; threads refresh only through onMessagesChanged.
	 */
	public final void onMessageChanged(ChatMessage message) {
	}
	
	protected final void showEmptyList() {
		statusView.setVisibility(View.VISIBLE);
		statusView.setText(R.string.messages_empty_list);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only successful results for request 101 are handled; the returned contact is read from
		// the "contact" extra.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 101:
				XmppContact contact = data.getParcelableExtra("contact");
				String line = String.format("XMPP adding contact: %s", contact);
			}
		}
	}
	
	public void onClick(View view) {
		if (view == newButton) {
			// No address extra, so MessagesActivity opens in new-message mode.
			startActivity(new Intent(this, MessagesActivity.class));
		}
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle(R.string.messages_title);
		setContentView(R.layout.messages_threads);

		statusView = (TextView) findViewById(R.id.messages_message);
		newButton = (Button) findViewById(R.id.btn_messages_new);
		newButton.setOnClickListener(this);
		threadList = (MessageThreadsList) findViewById(R.id.messages_threads_list);
		threadList.setOnItemClickListener(new ThreadClickListener(this));
		// Needed by onResume and onPause, which run after onCreate.
		repository = VippieApplication.getMessageService();
		registerForContextMenu(threadList);
	}

	public void onCreateContextMenu (ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		AdapterContextMenuInfo info;
		try {
			// Info of another kind ends the method without items.
			info = (AdapterContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			return;
		}

		// The thread under the long-pressed row; its address titles the menu through
		// lookupDisplayName.
		MessageThread thread = (MessageThread) threadList.getAdapter().getItem(info.position);
		menu.setHeaderTitle(VippieApplication.lookupDisplayName(thread.getAddress()));
		
		// Menu depends on thread.getType(): 0 offers call and delete, 1 offers add contact and delete,
		// and other values give only the header. Item ids must match onMenuItemSelected.
		switch (thread.getType()) {
		case 0:
			menu.add(0, 0, 0, R.string.menu_call);
			menu.add(0, 1, 0, R.string.menu_delete);
			break;
		case 1:
			try {
				// A failure adding this item is ignored, leaving delete as the only item.
				menu.add(0, 2, 0, R.string.menu_add_xmpp_contact);
			} catch (Exception e) {}
			menu.add(0, 1, 0, R.string.menu_delete);
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The call key is consumed and ignored here.
		case KeyEvent.KEYCODE_CALL:
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
		
		// Items without adapter info, such as option-menu items, go to the default handling.
		if (info == null)
			return super.onMenuItemSelected(featureId, item);
		
		// Looked up again from the row position carried by the menu item.
		MessageThread thread = (MessageThread) threadList.getAdapter().getItem(info.position);

		switch (item.getItemId()) {
		case 0: {
			// Call uses the thread's own address; a null address does nothing.
			String number = thread.getAddress();

			if (number != null)
				VippieApplication.handleNumber(this, number, 1);
			
			return true;
		}
			
		case 1: {
            String number = thread.getAddress();
            
			if (number != null) {
                try {
                    // Deletes by thread.getType() and address; failures are ignored.
                    VippieApplication.getMessageService().deleteMessages(thread.getType(), number);
                } catch (Exception e) {}
			}

			return true;
		}
		
		case 2: {
			String number = thread.getAddress();
			Intent intent = new Intent(this, XmppContactActivity.class);
			// Request code 101 ties the result to the case in onActivityResult; the address goes
			// in as the "jid" extra when present.
			XmppContactActivity.putRequestCode(intent, 101);
			if (number != null) intent.putExtra("jid", number);
			startActivityForResult(intent, 101);
			return true;
		}

		default:
			return super.onMenuItemSelected(featureId, item);
		}
	}
	
	protected void onPause() {
		repository.removeListener(this);
		super.onPause();
	}

	protected void onResume() {
		super.onResume();
		// Paired with repository.removeListener(this) in onPause.
		repository.addListener(this);
		// The list is emptied and the loading text shown before the load starts, so old threads
		// are not left on screen while it runs.
		threadList.clear();
		threadList.refresh();
		statusView.setText(R.string.msg_loading);
		statusView.setVisibility(View.VISIBLE);
		new AllThreadsLoader(this).start();
	}

}
