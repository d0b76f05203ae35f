/*
 * Closes the rate-check screen when its cancel button is clicked.
 */
package net.valmebex.vps;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {

	final CheckrateActivity activity;

	CancelClickListener(CheckrateActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.finish();
	}
}
