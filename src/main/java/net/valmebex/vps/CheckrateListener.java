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
		activity.destinationText.setText(value.destination);
		activity.rateText.setText(value.rate);
		activity.durationText.setText(value.duration);
	}
}
