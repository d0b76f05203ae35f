/*
 * Asks how to call a number passed as EXTRA_NUMBER. The list has a native-dialer entry and an
 * entry named after the app, under a title showing the matching contact's name. The first choice
 * dials through VippieApplication.dial and closes the list; the second hands the number to
 * handleNumber. The activity finishes whenever it stops, and both back and stop call clearNumber.
 */
package net.valmebex.dialer;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvatra.contacts.ContactRecord;

import net.valmebex.R;
import net.valmebex.VippieApplication;

public class NativeCallmodeActivity extends ListActivity {

    private TextView titleView;

    private String phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        phoneNumber = getIntent().getStringExtra("EXTRA_NUMBER");

        // Without a number there is nothing to offer, so the activity closes before any layout is
        // set.
        if (phoneNumber == null) {
            finish();
            return;
        }

        setContentView(R.layout.native_callmode_dialog);

        titleView = (TextView) findViewById(R.id.dialog_title);

        CharSequence name;
        ContactRecord contact;

        contact = VippieApplication.getContacts().findContact(phoneNumber, false);

        // The number itself is passed as the fallback name.
        name = VippieApplication.resolveDisplayName(contact, phoneNumber);
        titleView.setText(name);

        // The order matters: onListItemClick maps position 0 to the native dial and position 1 to
        // the app.
        String[] items = new String[]{
                getString(R.string.native_callmode_dialog_native),
                getString(R.string.app_name),
        };

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, items);
        setListAdapter(adapter);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        switch (position) {
            case 0:
                VippieApplication.dial(phoneNumber);
                finish();
                break;

            case 1:
                // This branch does not call finish; the activity closes from onStop once it is no
                // longer visible.
                VippieApplication.handleNumber(this, phoneNumber, 1);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        VippieApplication.clearNumber();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Finishing on every stop keeps the chooser out of the back stack once the user leaves it.
        finish();

        VippieApplication.clearNumber();
    }
}
