/*
 * Submits the entered serial. Empty input does nothing. A successful activation relaunches Main,
 * which checks isActivated again and routes to the dialer. A rejected serial shows a short toast,
 * and an IOException shows a longer error toast.
 */
package net.valmebex;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import java.io.IOException;

final class SerialInputClickListener implements View.OnClickListener {
    final SerialInput activity;

    SerialInputClickListener(SerialInput parent) {
        this.activity = parent;
    }

    @Override
    public final void onClick(View v) {
        String serial = activity.serialField.getText().toString();

        // Validate serial
        if (!serial.equals("")) {
            try {
                // Starting Main and then finishing this activity removes the serial screen from
                // the back stack.
                if (activity.activation.activate(serial)) {
                    Intent intent = new Intent(activity, Main.class);
                    activity.startActivity(intent);
                    activity.finish();
                } else
                    Toast.makeText(activity, R.string.toast_serial_incorrect, Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                Toast.makeText(activity, R.string.toast_activation_error, Toast.LENGTH_LONG).show();
            }
        }
    }
}
