/*
 * Views, adds or edits an XMPP contact, with the mode taken from the "request_code" extra. 101
 * adds with an editable JID, 102 edits with the JID locked, and 103, the default, only views with
 * the editor hidden. onCreate reads the mode and titles the screen from the "contact" extra;
 * onBarReady then fills the editor. OK finishes with RESULT_OK, carrying a new XmppContact built
 * from the fields in modes 101 and 102; Cancel finishes without setting a result.
 */
package net.valmebex.contacts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import net.valmebex.R;
import net.valmebex.service.xmpp.XmppContact;
import net.valmebex.widget.BottomBar;
import net.valmebex.widget.BottomBarCallback;
import net.valmebex.widget.Button;

public class XmppContactActivity extends Activity implements BottomBarCallback {

    private static final int[] buttonIds = new int[] { R.id.btn_left, R.id.btn_right };

    private TextView nameView;

    private TableLayout editTable;

    private EditText jidEdit;

    private EditText nameEdit;

    private BottomBar bottomBar;

    private Button leftButton;

    private Button rightButton;

    /**
     * Without this extra the screen opens in view mode 103.
     */
    public static void putRequestCode(Intent target, int requestCode) {
        target.putExtra("request_code", requestCode);
    }

    private int requestCode = 103;

    @Override
    public final int getLayoutId() {
        return R.layout.bottom_bar_left_right;
    }

    /**
     * A "contact" extra takes priority over the plain "jid" extra. The buttons are relabelled OK
     * and Cancel whether or not the editor shows.
     */
    private void showFields(boolean enabled) {
        if (enabled) {
            XmppContact contact = null;
            if ((contact = getContactExtra()) != null) {
                nameEdit.setText(contact.getDisplayName());
                jidEdit.setText(contact.getJid());
            } else {
                String jid = getIntent().getStringExtra("jid");
                jidEdit.setText(jid);
            }
            editTable.setVisibility(View.VISIBLE);
        } else {
            editTable.setVisibility(View.GONE);
        }
        leftButton.setText(R.string.button_ok);
        rightButton.setText(R.string.button_cancel);
    }

    private XmppContact getContactExtra() {
        return (XmppContact) getIntent().getParcelableExtra("contact");
    }

    @Override
    public final void onBarReady(BottomBar bar) {
        // showFields uses these buttons, so it can only run from here.
        leftButton = (Button) bottomBar.findViewById(R.id.btn_left);
        rightButton = (Button) bottomBar.findViewById(R.id.btn_right);
        String.format("Setting views for: %d", requestCode);
        switch (requestCode) {
        case 101:
            showFields(true);
            jidEdit.setEnabled(true);
            break;
        case 102:
            showFields(true);
            jidEdit.setEnabled(false);
            break;
        case 103:
            showFields(false);
            break;
        }
    }

    @Override
    public final void onButtonReleased(Button button) {
        switch (button.getId()) {
        case R.id.btn_left:
            Intent result = new Intent();
            // In view mode 103 the intent goes back empty: RESULT_OK but no contact.
            switch (requestCode) {
            case 101:
            case 102:
                String jid = jidEdit.getText().toString();
                String displayName = nameEdit.getText().toString();
                result.putExtra("contact",
                        new XmppContact(jid, displayName, (byte) 0));
                break;
            }
            setResult(RESULT_OK, result);
            finish();
            break;
        case R.id.btn_right:
            // Cancel sets no result, so the caller receives RESULT_CANCELED.
            finish();
            break;
        }
    }

    @Override
    public final int[] getButtonIds() {
        return buttonIds;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xmpp_contact_info);
        nameView = (TextView) findViewById(R.id.contact_info_name);
        editTable = (TableLayout) findViewById(R.id.contact_info_edit);
        jidEdit = (EditText) findViewById(R.id.jid_edt);
        nameEdit = (EditText) findViewById(R.id.name_edt);
        bottomBar = (BottomBar) findViewById(R.id.contact_info_bottom_bar);
        // Read here, before the bar callback below is registered, since onBarReady switches on it.
        requestCode = getIntent().getIntExtra("request_code", 103);
        XmppContact contact;
        // The title uses the contact's name in every mode when that extra is present.
        if ((contact = getContactExtra()) != null) {
            nameView.setText(contact.getDisplayName());
        }
        String.format("Activity start in mode: %d", requestCode);
        // The callback is set last, once every view field is bound, because onBarReady uses them.
        bottomBar.setCallback(this);
    }

}
