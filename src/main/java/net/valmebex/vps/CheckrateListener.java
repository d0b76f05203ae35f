/*
 * Writes the three parts of a parsed rate answer into the destination, rate and duration fields,
 * in the order first, second and third.
 */
package net.valmebex.vps;

import com.jalvatra.sip.ParsedValueListener;
import com.jalvatra.sip.ThreePartValue;

final class CheckrateListener implements ParsedValueListener {
	final CheckrateActivity activity;

	CheckrateListener(CheckrateActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onValueParsed(ThreePartValue value) {
		activity.destinationText.setText(value.first);
		activity.rateText.setText(value.second);
		activity.durationText.setText(value.third);
	}
}
