/*
 * An activation screen that shows the serial layout and attaches SerialInputClickListener to the
 * submit button. That listener reads serialField and activation directly, which is why they are
 * package-visible.
 */
package net.valmebex;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;

import com.jalvatra.account.AccountSettings;

public class SerialInput extends Activity {

    EditText      serialField;
    private Button submitButton;
    /**
     * Holds the settings instance whose activate call checks the entered serial.
     */
    AccountSettings activation;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        activation = VippieApplication.getSettings();
        setContentView(R.layout.serial_input);
        serialField = (EditText) findViewById(R.id.serial_input_edit);
        submitButton = (Button) findViewById(R.id.serial_input_button);
        submitButton.setOnClickListener(new SerialInputClickListener(this));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        // The call key is consumed here so it cannot start a call from the activation screen.
        if (keyCode == KeyEvent.KEYCODE_CALL){
            return true;
        }
        return super.onKeyDown(keyCode, msg);
    }

}
