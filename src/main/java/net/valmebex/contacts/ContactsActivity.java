/*
 * Hosts the searchable contacts list and routes what its rows ask for. onCreate reads the
 * ContactMode from the intent, wires the search box, scroll listener and context menu to the
 * ContactsList, subscribes to provider changes and starts a loader thread; onDestroy unsubscribes.
 * The static helpers let item callbacks and dialog listeners start screens, show dialogs or return
 * a picked number. Request codes link started screens to onActivityResult: 0 is the provider's
 * insert screen, 1 is a contact pick for an XMPP address, and 101 and 102 are the XMPP contact
 * screen.
 */
package net.valmebex.contacts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import com.jalvatra.contacts.ContactProvider;
import com.jalvatra.contacts.ContactRecord;
import com.jalvatra.contacts.Refreshable;
import net.valmebex.R;
import net.valmebex.VippieApplication;
import net.valmebex.service.xmpp.PresenceMarker;
import net.valmebex.service.xmpp.XmppContact;

public class ContactsActivity extends Activity implements Refreshable, PresenceMarker {

    String searchText;
    ContactItem[] items;
    ContactsList contactsList;

    private EditText searchBox;

    /**
     * Receives the change notices that onContactsChanged posts as message 2.
     */
    Handler handler = new ContactsHandler(this);

    /**
     * Replaced in onCreate by the mode carried in the intent.
     */
    ContactMode mode = ContactMode.NORMAL;
    XmppContact selectedXmppContact;

    final ContactItemCallbacks phoneListener = new ContactItemCallbacks(this);

    final XmppContactCallbacks xmppListener = new XmppContactCallbacks(this);

    final ContactItemPool itemPool = new ContactItemPool();

    /**
     * Gives 3 for PICK_PHONE_NUMBER and 1 for every other mode.
     */
    final int getResultMode() {
        int result = -1;
        switch (mode) {
        case PICK_PHONE_NUMBER:
            result = 3;
            break;
        default:
            result = 1;
        }
        return result;
    }

    /**
     * ACTION_EDIT makes ContactInfoActivity open straight into its editor for this contact id.
     */
    final void editContact(ContactRecord contact) {
        Intent i = new Intent(this, ContactInfoActivity.class);
        i.setAction(Intent.ACTION_EDIT);
        i.putExtra("EXTRA_CONTACT_ID", contact.getId());
        startActivity(i);
    }

    /**
     * The message id is ignored, so every failure shows the same toast.
     */
    static void showDeleteError(ContactsActivity activity, int messageId) {
        Toast.makeText(activity, R.string.contact_delete_error, Toast.LENGTH_LONG).show();
    }

    /**
     * The same loaded number lists feed the chooser's labels and its listener; the chooser is
     * titled with the contact's name.
     */
    static void showNumberChooser(ContactsActivity activity, Context context, ContactRecord contact) {
        ContactNumberLists numbers = new ContactNumberLists();
        activity.getResultMode();
        numbers.loadNumbers(context, contact);
        VippieApplication.showChooser(context, contact.getName(), numbers.getLabeledNumbers(),
                new NumberChoiceListener(activity, numbers));
    }

    /**
     * No action is set, so ContactInfoActivity opens in its details view.
     */
    static void showContactInfo(ContactsActivity activity, ContactRecord contact) {
        Intent intent = new Intent(activity, ContactInfoActivity.class);
        intent.putExtra("EXTRA_CONTACT_ID", contact.getId());
        activity.startActivity(intent);
    }

    /**
     * The name fills the dialog text; only Delete runs listener, and Cancel just dismisses the
     * dialog.
     */
    static void confirmDelete(ContactsActivity activity, String name, DialogInterface.OnClickListener listener) {
        Object[] args = {name};
        String message = activity.getResources().getString(R.string.contact_delete_confirmation_dialog_content, args);
        new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.contact_delete_confirmation_dialog_title).setMessage(message)
                .setPositiveButton(R.string.button_delete, listener).setNegativeButton(R.string.button_cancel, null)
                .show();
    }

    /**
     * The XMPP contact is stored before picking because the pick result (request 1) carries only a
     * contact URI. The JID is read back from this field at that point; the field is kept in the
     * saved instance state, so a recreated activity still has it.
     */
    static void addXmppToContacts(ContactsActivity activity, XmppContact contact) {
        activity.selectedXmppContact = contact;
        activity.startActivityForResult(VippieApplication.getContacts().createPickIntent(), 1);
    }

    static boolean defaultMenuItemSelected(ContactsActivity activity, int featureId, MenuItem item) {
        return activity.superOnMenuItemSelected(featureId, item);
    }

    /**
     * The number goes back to the caller under "phone_number" with RESULT_OK, and the list closes.
     */
    static void returnPhoneNumber(ContactsActivity activity, String number) {
        String.format("Returning phone number: %s", number);
        Intent intent = new Intent();
        intent.putExtra("phone_number", number);
        activity.setResult(RESULT_OK, intent);
        activity.finish();
    }

    static boolean fallbackMenuItemSelected(ContactsActivity activity, int featureId, MenuItem item) {
        return activity.superOnMenuItemSelected(featureId, item);
    }

    /**
     * The address goes to the application's handler with 2, where ContactInfoActivity.callNumber
     * passes 0.
     */
    static void openConversation(ContactsActivity activity, String address) {
        VippieApplication.handleNumber(activity, address, 2);
    }

    /**
     * Calling super here keeps the static helpers from re-entering this class's context-menu
     * dispatch in onMenuItemSelected.
     */
    private boolean superOnMenuItemSelected(int featureId, MenuItem item) {
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; a cancelled insert or pick changes nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 0:
                // Request 0: the new contact is taken as the provider's latest and opened in the
                // editor.
                ContactRecord contact = VippieApplication.getContacts().getLatestContact();
                if (contact != null) {
                    editContact(contact);
                }
                break;
            case 1:
                if (resultCode == RESULT_OK) {
                    // Request 1: the picked contact opens in the system editor with the stored JID
                    // prefilled as a Jabber IM handle, using extra keys the provider supplies.
                    Uri contactUri = data.getData();
                    Intent intent = new Intent(Intent.ACTION_EDIT, contactUri);
                    ContactProvider provider = VippieApplication.getContacts();
                    intent.putExtra(
                            provider.getInsertExtraKey("intent_insert_im_protocol"),
                            ContactsContract.CommonDataKinds.Im.PROTOCOL_JABBER);
                    intent.putExtra(
                            provider.getInsertExtraKey("intent_insert_im_handle"),
                            selectedXmppContact.getJid());
                    startActivity(intent);
                }
                break;
            case 101:
                // Requests 101 and 102 carry the XmppContact that XmppContactActivity builds under
                // "contact".
                XmppContact addedContact = data.getParcelableExtra("contact");
                String.format("XMPP adding contact: %s", addedContact);
                break;
            case 102:
                XmppContact editedContact = data.getParcelableExtra("contact");
                String.format("XMPP edited contact: %s", editedContact);
                break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
        // The call key is consumed, so it does nothing on this screen.
        case KeyEvent.KEYCODE_CALL:
            result = true;
            break;
        default:
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    final void loadContacts() {
        contactsList.showLoading();
        // The list shows its loading message first; loading then runs on a separate
        // minimum-priority thread.
        Thread loader = new ContactLoaderThread(this);
        loader.setPriority(Thread.MIN_PRIORITY);
        loader.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.contacts_title);
        setContentView(R.layout.contacts);
        // The keyboard starts hidden although the search box is on screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Intent i = getIntent();
        mode = ContactMode.fromIntent(i);
        if (savedInstanceState != null) {
            selectedXmppContact = savedInstanceState.getParcelable("selectedXmppContact");
        }
        String.format("Contact activity mode: %s", mode.name());
        searchBox = (EditText) findViewById(R.id.contacts_search);
        contactsList = (ContactsList) findViewById(R.id.contacts_list);
        contactsList.setScrollListener(new ContactsScrollListener(this));
        // The context menu is registered on the inner list view, so long presses there reach
        // onCreateContextMenu.
        registerForContextMenu(contactsList.getListView());
        searchBox.addTextChangedListener(new ContactsSearchWatcher(this));
        VippieApplication.getContacts().addListener(this);
        loadContacts();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The keyboard is hidden first. Menu info that is missing or not an AdapterContextMenuInfo
        // gives no menu. Otherwise info.position indexes the adapter's current rows, filtered or
        // not, and that item's selection handler fills the menu.
        hideKeyboard();
        final AdapterView.AdapterContextMenuInfo info;
        try {
            info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            if (info == null) {
                return;
            }
        } catch (ClassCastException e) {
            return;
        }
        final ContactItem item;
        item = (ContactItem) contactsList.getAdapter().getItem(info.position);
        item.getSelection().onCreateContextMenu(item, menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        // Adds item 0, which onOptionsItemSelected maps to the provider's insert screen.
        menu.add(0, 0, 1, R.string.menu_add_contact)
                .setIcon(R.drawable.ic_menu_add_contact);
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the provider subscription made in onCreate.
        VippieApplication.getContacts().removeListener(this);
    }

    final void hideKeyboard() {
        InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean result = false;
        // Options-menu items carry no menu info and fall through to Activity; context-menu items
        // go to the selected row's own handler.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if (info == null) {
            result = super.onMenuItemSelected(featureId, item);
        } else {
            final ContactItem selected;
            selected = (ContactItem) contactsList.getAdapter().getItem(info.position);
            result = selected.getSelection().onContextItemSelected(selected, featureId, item);
        }
        return result;
    }

    /**
     * One flag per filter option, regular then XMPP; both start on.
     */
    boolean[] filterSelection = new boolean[] {
            true, true
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
        case 0:
            // The insert screen's result arrives as request 0 and opens the new contact in the
            // editor.
            startActivityForResult(VippieApplication.getContacts().createInsertIntent(), 0);
            result = true;
            break;
        case 1:
            Intent intent = new Intent(this, XmppContactActivity.class);
            // The code travels in the intent, where XmppContactActivity reads it to pick its add
            // mode, and also serves as the request code for the result.
            XmppContactActivity.putRequestCode(intent, 101);
            startActivityForResult(intent, 101);
            result = true;
            break;
        case 2:
            final String[] options = new String[] {
                    getResources().getString(R.string.contacts_regular),
                    getResources().getString(R.string.contacts_xmpp)
            };
            // The dialog edits a copy, so Cancel leaves filterSelection as it was; both listeners
            // get the copy.
            boolean[] selection = new boolean[filterSelection.length];
            System.arraycopy(filterSelection, 0, selection, 0, filterSelection.length);
            new AlertDialog.Builder(this).setIcon(R.drawable.ic_menu_settings)
                    .setTitle(R.string.menu_filter)
                    .setMultiChoiceItems(options, selection, new SelectionChangeListener(this, selection))
                    .setPositiveButton(R.string.button_ok, new SelectionConfirmListener(this, selection))
                    .setNegativeButton(R.string.button_cancel, null)
                    .create().show();
            result = true;
            break;
        default:
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The keyboard is hidden again each time the screen returns.
        hideKeyboard();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("selectedXmppContact", selectedXmppContact);
    }

    /**
     * Writes the mode into an intent for this activity, for ContactMode.fromIntent to read back in
     * onCreate.
     */
    public static void applyMode(ContactMode mode, Intent intent) {
        mode.writeTo(intent);
    }

    @Override
    public final void onContactsChanged() {
        handler.sendEmptyMessage(2);
    }

}
