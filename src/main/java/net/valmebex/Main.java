/*
 * A launcher activity that sends the user to SerialInput when settings are not activated, and to
 * DialerActivity otherwise.
 */
package net.valmebex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import net.valmebex.dialer.DialerActivity;

public class Main extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!VippieApplication.getSettings().isActivated()) {
            startActivity(new Intent(this, SerialInput.class));
        } else {
            startActivity(new Intent(this, DialerActivity.class));
        }
        
        // Finishing right away keeps this routing activity off the back stack.
        finish();
    }

}
