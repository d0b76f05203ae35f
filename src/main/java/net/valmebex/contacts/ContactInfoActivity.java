/*
 * Shows one contact's name, photo and field list, or an editor for its number and login. onCreate
 * loads the contact from EXTRA_CONTACT_ID, and if there is none it first opens the provider's
 * insert screen as request 0; ACTION_EDIT selects the editor. Once the bottom bar calls
 * onBarReady, the buttons exist and the first view is chosen. The right button then switches to
 * the editor or saves, and the left opens the provider's own view or edit screen. Views are
 * refilled from the contact on every resume and on every successful result.
 */
package net.valmebex.contacts;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.jalvatra.contacts.ContactProvider;
import com.jalvatra.contacts.ContactRecord;
import net.valmebex.R;
import net.valmebex.VippieApplication;
import net.valmebex.widget.BottomBar;
import net.valmebex.widget.BottomBarCallback;
import net.valmebex.widget.Button;

public class ContactInfoActivity extends Activity implements BottomBarCallback {

    private TextView contactName;

    private ImageView contactImage;

    private ListView numbersList;

    private TableLayout editTable;

    private EditText numberEdit;

    private EditText loginEdit;

    private BottomBar bottomBar;

    private Button leftButton;

    private Button rightButton;

    ContactRecord contact;

    /**
     * Set only by an ACTION_EDIT intent; it opens the editor at start and makes Back close the
     * screen rather than return to details.
     */
    private boolean editMode;

    /**
     * True while the editor shows; it changes what both buttons and Back do.
     */
    private boolean editing;

    private static final int[] buttonIds = new int[] { R.id.btn_left, R.id.btn_right };

    static void callNumber(ContactInfoActivity activity, String number) {
        VippieApplication.handleNumber(activity, number, 0);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.bottom_bar_left_right;
    }

    @Override
    public final int[] getButtonIds() {
        return buttonIds;
    }

    @Override
    public final void onBarReady(BottomBar bar) {
        // Intent extras win, and the contact's stored fields fill only what they leave out.
        // Example: ContactsList sends a number but no id, so the editor shows that number and no
        // login.
        String number = getIntent().getStringExtra("EXTRA_CONTACT_NUMBER");
        String login = getIntent().getStringExtra("EXTRA_CONTACT_LOGIN");
        if (contact != null) {
            if (number == null) {
                number = contact.getPrimaryField();
            }
            if (login == null) {
                login = contact.getSecondaryField();
            }
        }
        // showEditor and showDetails use these buttons, so neither may run before this callback.
        leftButton = (Button) bottomBar.findViewById(R.id.btn_left);
        rightButton = (Button) bottomBar.findViewById(R.id.btn_right);
        if (editMode) {
            showEditor(number, login);
        } else {
            showDetails();
        }
    }

    @Override
    public final void onButtonReleased(Button button) {
        ContactProvider provider;
        switch (button.getId()) {
        case R.id.btn_left:
            provider = VippieApplication.getContacts();
            // Request 3 when editing, 1 otherwise; a successful return from either reloads the
            // views in onActivityResult.
            startActivityForResult(editing ? provider.createEditIntent(contact)
                    : provider.createViewIntent(contact), editing ? 3 : 1);
            break;
        case R.id.btn_right:
            if (editing) {
                String login = loginEdit.getText().toString();
                String number = numberEdit.getText().toString();
                // An empty field removes the stored value instead of saving an empty string.
                if (login != null && login.length() != 0) {
                    contact.setSecondaryField(login);
                } else {
                    contact.removeSecondaryField();
                }
                if (number != null && number.length() != 0) {
                    contact.setPrimaryField(number);
                } else {
                    contact.removePrimaryField();
                }
                VippieApplication.getContacts().saveContact(contact);
                finish();
            } else {
                // From details, the editor is filled from the contact's stored fields, not the
                // intent extras.
                showEditor(contact.getPrimaryField(), contact.getSecondaryField());
            }
            break;
        }
    }

    private void showEditor(String number, String login) {
        numbersList.setVisibility(View.GONE);
        editTable.setVisibility(View.VISIBLE);
        numberEdit.setText(number);
        loginEdit.setText(login);
        leftButton.setText(R.string.button_details);
        rightButton.setText(R.string.button_save);
        editing = true;
    }

    private void showDetails() {
        editTable.setVisibility(View.GONE);
        numbersList.setVisibility(View.VISIBLE);
        leftButton.setText(R.string.button_details);
        rightButton.setText(R.string.button_edit);
        editing = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 is the insert screen from onCreate. Success makes the provider's latest
        // contact this screen's contact, and cancelling closes the screen, which has nothing to
        // show.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 0:
                contact = VippieApplication.getContacts().getLatestContact();
                break;
            }
            loadContact();
        } else {
            switch (requestCode) {
            case 0:
                finish();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_info);
        editMode = false;
        if (getIntent().getAction() != null) {
            if (getIntent().getAction().equals(Intent.ACTION_EDIT)) {
                editMode = true;
            }
        }
        // -1 marks a missing id; only ids of 0 and up are looked up.
        long id = getIntent().getLongExtra("EXTRA_CONTACT_ID", -1);
        if (id >= 0) {
            contact = VippieApplication.getContacts().getContact(id, true);
        }
        contactImage = (ImageView) findViewById(R.id.contact_info_image);
        contactName = (TextView) findViewById(R.id.contact_info_name);
        numbersList = (ListView) findViewById(R.id.contact_info_numbers);
        editTable = (TableLayout) findViewById(R.id.contact_info_edit);
        numberEdit = (EditText) findViewById(R.id.contact_info_edit_number);
        loginEdit = (EditText) findViewById(R.id.contact_info_edit_login);
        bottomBar = (BottomBar) findViewById(R.id.contact_info_bottom_bar);
        bottomBar.setCallback(this);
        numbersList.setOnItemClickListener(new ContactInfoItemClickListener(this));
        if (contact == null || contact.getId() < 0) {
            startActivityForResult(VippieApplication.getContacts().createInsertIntent(), 0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
        // The call key is consumed and does nothing here.
        case KeyEvent.KEYCODE_CALL:
            result = true;
            break;
        case KeyEvent.KEYCODE_BACK:
            // Back returns from an editor opened with the Edit button to the details; in edit
            // mode, or from details, it closes the screen.
            if (editing && !editMode) {
                showDetails();
            } else {
                finish();
            }
            result = true;
            break;
        default:
            result = super.onKeyDown(keyCode, event);
            break;
        }
        return result;
    }

    private void loadContact() {
        // Until a contact is set this does nothing. A null photo keeps the current image, and the
        // field list gets a fresh adapter each time.
        if (contact != null) {
            contactName.setText(contact.getName());
            Bitmap image;
            image = VippieApplication.getContacts().loadPhoto(contact);
            if (image != null) {
                contactImage.setImageBitmap(image);
            }
            numbersList.setAdapter(new ContactNumbersAdapter(this, contact.getFields()));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadContact();
    }

}
