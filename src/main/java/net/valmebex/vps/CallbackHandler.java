/*
 * Applies the codes posted by ActivityCallbackListener to the activity's views on the handler's
 * thread. Codes 4 and 5 re-enable the controls that accept locked; an error with null text keeps
 * the current status, and unknown codes are ignored.
 */
package net.valmebex.vps;

import android.os.Handler;
import android.os.Message;

final class CallbackHandler extends Handler
{
	final CallbackActivity activity;

	CallbackHandler(CallbackActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:  // STATUS
			String statusMessage = (String) msg.obj;
			activity.statusText.setText(statusMessage);
			break;
			
		case 2:  // CONNECTED
			activity.setStatus("Connected");
			break;

		case 3:  // HANG UP
			activity.setStatus("Hang Up");
			break;

		case 4:  // CALL ENDED
			activity.setControlsEnabled(true);
			break;
			
		case 5: // ERROR
			String error = (String) msg.obj;
			if (error != null) {
				activity.setStatus(error);
			}
			activity.setControlsEnabled(true);
			break;
		}
	}
}
