/*
 * Copies the typed prefix into the activity and requests its rate; checkRate ignores an empty
 * prefix, so an empty field sends nothing.
 */
package net.valmebex.vps;

import android.view.View;

final class CheckClickListener implements View.OnClickListener {

	final CheckrateActivity activity;

	CheckClickListener(CheckrateActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.prefix = (activity.prefixEdit.getText().toString());
		activity.checkRate();
	}
}
