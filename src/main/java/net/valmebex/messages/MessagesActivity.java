/*
 * Conversation screen for one address, or a new-message screen when there is none. Loads run on
 * MessageLoadThread through ActivityMessageLoader and are applied on the UI thread by
 * MessagesHandler, which shares the messages, contact, loading and pendingReload fields with this
 * class. Store changes arrive while resumed, since onResume adds the activity as a store listener
 * and onPause removes it; they coalesce into at most one pending reload. Sending, resending and
 * the recipient panel are delegated to SendListener, ResendListener and RecipientInputPanel.
 */
package net.valmebex.messages;

import android.app.ListActivity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvatra.contacts.ContactRecord;
import com.jalvatra.messages.ChatMessage;
import com.jalvatra.messages.MessageStore;
import com.jalvatra.messages.MessageStoreListener;

import java.util.Calendar;
import java.util.Vector;

import net.valmebex.R;
import net.valmebex.VippieApplication;
import net.valmebex.contacts.RecipientInputPanel;
import net.valmebex.messages.widget.MessageListAdapter;
import net.valmebex.service.ISipService;
import net.valmebex.service.xmpp.ContactMarker;
import net.valmebex.service.xmpp.PresenceMarker;
import net.valmebex.sip.SipManager;
import net.valmebex.widget.Button;

public class MessagesActivity extends ListActivity implements MessageStoreListener, View.OnClickListener {

	/**
	 * loading and pendingReload are read and written under the activity's lock; loading is cleared
	 * by MessagesHandler when a load is applied.
	 */
	boolean pendingReload;
	protected boolean loading;
	MessageStore repository;
	TextView statusView;
	private Button sendButton;
	MessageListAdapter adapter;
	private final ActivityMessageLoader loader;
	String address;
	private RecipientInputPanel addressField;
	private final SendListener sender = new SendListener(this);
	private final ResendListener resender = new ResendListener(this);
	Handler handler = new MessagesHandler(this);
	/**
	 * Written by MessageLoadThread, then read on the UI thread after handler code 0.
	 */
	Vector messages;
	private EditText messageInput;
	private ButtonEnabler sendEnabler;
	ContactRecord contact;
	private final ContactMarker contactListener;
	private final PresenceMarker xmppListener;
	
	public MessagesActivity() {
		contactListener = new MessagesXmppAdapter(this);
		xmppListener = new MessagesXmppListener(this);
		loader = new ActivityMessageLoader(this);
	}
	
	// Sends the text as a SIP message to the current address; blank text is not sent
	boolean sendSipMessage(String body) {
		// Null or whitespace-only text, a missing SIP service or any exception all give false.
		if (body == null || body.trim().equals(""))
			return false;
		
		ISipService service = SipManager.getSipService();
		try {
			return service != null && service.sendMessage(body, address, null);
		} catch (Exception e) {
			return false;
		}
	}
	
	// Stores an outgoing message for the current address in the message repository
	void saveOutgoingMessage(String body, boolean sent) {
		try {
			MessageStore messageService = VippieApplication.getMessageService();
			// Type 0 with the current time; any failure while storing is ignored.
			ChatMessage message = MessageFactory.createOutgoingMessage(0, address, body, Calendar.getInstance().getTime());
			message.setSent(sent);
			messageService.addMessage(message);
		} catch (Exception e) {}
	}
	
	private boolean hasAddress() {
		return address != null;
	}
	
	private void reloadMessages() {
		// Passes reload true so the loading status shows; the loading flag is not touched.
		if (address != null) loader.setReloadAndLoad(address, true);
	}
	
	private void updateTitle() {
		if (hasAddress()) {
			setTitle(address);
			// With an address the number input leaves the send enabler's fields and the recipient
			// panel is hidden; without one it joins them and the panel shows.
			sendEnabler.removeEditText(addressField.getNumberInput());
			addressField.setPanelVisible(false);
		} else {
			setTitle(R.string.menu_new_msg);
			sendEnabler.addEditText(addressField.getNumberInput());
			addressField.setPanelVisible(true);
		}
	}
	
	final void refreshMessages() {
		synchronized (this) {
			// Example: two change events during a load both just set pendingReload; when the load
			// is applied, MessagesHandler sees the flag and starts exactly one more load.
			if (loading) {
				pendingReload = true;
			} else {
				loading = true;
				pendingReload = false;
				// reload false, so a refresh does not show the loading status.
				loader.setReloadAndLoad(address, false);
			}
		}
	}
	
	protected final void hideStatus() {
		statusView.setVisibility(View.GONE);
		statusView.setText(null);
	}
	
	/**
	 * Types 0 and 1 refresh the current conversation; other types, or a missing address, are
	 * ignored.
	 */
	public final void onMessagesChanged(int type) {
		if (type == 0 || type == 1) {
			
			if (address != null)
				refreshMessages();
		}
	}

	/**
	 * Matching messages go to the UI thread as handler code 1, which puts each in place of the
	 * shown message with the same id.
	 */
	public final void onMessageChanged(ChatMessage message) {
		if (message.getType() == 0 || message.getType() == 1) {
			handler.sendMessage(handler.obtainMessage(1, message));
		}
	}
	
	protected final void showEmptyList() {
		statusView.setVisibility(View.VISIBLE);
		statusView.setText(R.string.messages_empty_list);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// In new-message mode the recipient panel gets the result first and consumes it when
		// handlePickResult returns true.
		if (!hasAddress() && addressField.handlePickResult(requestCode, resultCode, data))
			return;
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onClick(View view) {
		if (view == sendButton) {
			if (!hasAddress()) {
				// A non-blank recipient becomes the address and loads its conversation before
				// sending; a blank one leaves the address null.
				String recipient = addressField.getNumberInput().getText().toString();
				
				if (!recipient.trim().equals("")) {
					address = recipient;
					reloadMessages();
					updateTitle();
				}
			}
			
			String text = messageInput.getText().toString();
			// text is an immutable String, so clearing the field afterwards cannot change what the
			// sender received.
			sender.send(text);
			// The keyboard is hidden and the input emptied after handing the text to the sender.
			InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
			messageInput.setText("");
		}
		
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.messages);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// The store set here is the one onResume and onPause register with and every load reads.
		repository = VippieApplication.getMessageService();

		statusView = (TextView) findViewById(R.id.messages_message);
		sendButton = (Button) findViewById(R.id.btn_message_send);
		sendButton.setOnClickListener(this);
		messageInput = (EditText) findViewById(R.id.edt_message_content);
		sendEnabler = new ButtonEnabler(sendButton);
		sendEnabler.addEditText(messageInput);
		
		adapter = new MessageListAdapter(this);
		setListAdapter(adapter);
		registerForContextMenu(getListView());
		// Must exist before onNewIntent, because updateTitle uses both addressField and
		// sendEnabler.
		addressField = new RecipientInputPanel(this);
		// Applies the launching intent the same way a later one is handled.
		onNewIntent(getIntent());
	}
	
	public void onCreateContextMenu (ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		AdapterContextMenuInfo info;
		try {
			info = (AdapterContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			return;
		}

		ChatMessage message = (ChatMessage) getListAdapter().getItem(info.position);
		menu.setHeaderTitle(VippieApplication.lookupDisplayName(message.getAddress()));
		
		// Call is offered only when getType() is 0; item ids here must match the cases in
		// onMenuItemSelected.
		if (message.getType() == 0)
			menu.add(0, 0, 0, R.string.menu_call);

		// Resend, copy and delete are offered for every message.
		menu.add(0, 1, 0, R.string.menu_resend);
		menu.add(0, 4, 0, R.string.menu_copy_to_clipboard);
		menu.add(0, 2, 0, R.string.menu_delete);
	}
	
	protected void onDestroy() {
		super.onDestroy();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The call key is consumed here and does nothing on this screen.
		case KeyEvent.KEYCODE_CALL:
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
		
		if (info == null)
			return super.onMenuItemSelected(featureId, item);
		
		// The message under the long-pressed row, by adapter position.
		ChatMessage message = (ChatMessage) getListAdapter().getItem(info.position);

		switch (item.getItemId()) {
		case 0: {
			// Call dials the conversation address, not the message's own address.
			String number = address;
            if (number != null) VippieApplication.handleNumber(this, number, 1);
			return true;
		}
			
		case 2: {
            long id = message.getId();

            try {
                // Deletes by the message's type and id; any failure is ignored.
                VippieApplication.getMessageService().deleteMessage(message.getType(), id);
            } catch (Exception e) {}

            return true;
		}
        
		case 4: {
        	ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        	// Copies only the message body text.
        	clipboard.setText(message.getText());
        	return true;
        }
		
		case 1: {
			// Resend is delegated; the message is passed as shown in the list.
			resender.resend(message);
            return true;
        }
			
		default:
			return super.onMenuItemSelected(featureId, item);
		}
	}
	
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// No address switches to new-message mode; the same address as now changes nothing; a
		// different one updates the title and reloads.
		String newAddress = intent.getStringExtra("EXTRA_ADDRESS");
		
		if (newAddress == null) {
			address = null;
			updateTitle();
			return;
		}
		
		if (!newAddress.equals(address)) {
			String msg = "MessagesActivity: Loading messages for addres: " + newAddress;
			
			address = newAddress;
			updateTitle();
			reloadMessages();
		}
	}
	
	protected void onPause() {
		// Paired with repository.addListener(this) in onResume.
		repository.removeListener(this);
		super.onPause();
	}

	protected void onResume() {
		super.onResume();
		
		NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		
		try {
			// Clears notification 2; any error while cancelling is ignored.
			notificationManager.cancel(2);
		} catch (Throwable t) {}

		repository.addListener(this);
	}

}
