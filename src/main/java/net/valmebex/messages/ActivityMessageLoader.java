/*
 * Starts a background MessageLoadThread for an address, showing the loading status first when the
 * reload flag is set.
 */
package net.valmebex.messages;

import android.view.View;

import net.valmebex.R;

final class ActivityMessageLoader implements MessageLoader {
	
	final MessagesActivity activity;
	private final MessageUtils utils;
	private boolean reload;
	
	ActivityMessageLoader(MessagesActivity msgsActivity) {
		activity = msgsActivity;
		utils = new MessageUtils();
	}
	
	@Override
	public final void loadMessages(String address) {
		if (reload) {
			activity.statusView.setText(R.string.msg_loading);
			activity.statusView.setVisibility(View.VISIBLE);
		}

		// Always loads type 0 (SIP messages).
		new MessageLoadThread(activity, 0, address).start();
	}

	/**
	 * Synchronized so the flag set here is the one loadMessages reads for this call.
	 */
	public final synchronized void setReloadAndLoad(String address, boolean reloading) {
		reload = reloading;
		loadMessages(address);
	}
}
