/*
 * Tracks message-waiting status from text. update upper-cases the message and scans each line for
 * a waiting flag and a new/old voice count. It calls onMailboxStateChanged on listeners when the
 * flag is YES and the new count has changed. A listener added while new messages exist gets
 * onMailboxEvent at once, and setSession sends that event to every listener. reset sends
 * onMailboxCleared and then zeroes all state.
 */
package com.jalvatra.sip;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class MessageWaitingIndicator implements MailboxSource {
	private List listeners;
	private boolean waiting;
	private boolean changed;
	private int newCount;
	private int oldCount;

	public MessageWaitingIndicator() {
		listeners = new LinkedList();
	}

	/**
	 * Takes the first space-separated token after the label and splits it on '/'; "VOICE-MESSAGE:
	 * 2/5 (0/0)" gives new 2 and old 5. Returns true only when the new count differs from the
	 * stored one.
	 */
	private boolean parseVoiceCounts(int position, String message) {
		String[] parts = message.substring(position + "VOICE-MESSAGE:".length()).trim().split(" ");
		boolean update = false;

		// Any parse failure, such as a missing '/', reaches the catch before either count is
		// stored, so both counts stay as they were and false is returned.
		try {
			parts = parts[0].split("/");

			int tempNewCount = Integer.parseInt(parts[0]);

			oldCount = Integer.parseInt(parts[1]);

			if(tempNewCount != newCount) {
				update = true;
				newCount = tempNewCount;
				update = true;
			} else {
				update = false;
			}
		} catch (Exception exception) {
		}

		return update;
	}

	protected void reset() {
		Iterator iterator = listeners.iterator();

		while(iterator.hasNext()) {
			MailboxListener listener = (MailboxListener) iterator.next();

			listener.onMailboxCleared();
		}

		waiting = false;
		newCount = 0;
		oldCount = 0;
		changed = false;
	}

	public final void addListener(MailboxListener listener) {
		listeners.add(listener);

		if(newCount > 0) {
			listener.onMailboxEvent(this);
		}
	}

	protected void setSession(SipSession session) {
		Iterator iterator = listeners.iterator();

		while(iterator.hasNext()) {
			((MailboxListener) iterator.next()).onMailboxEvent(this);
		}
	}

	public final void update(String message) {
		boolean update = false;

		if(message != null) {
			message = message.toUpperCase();

			int position;
			String[] lines = message.split("\n");

			for(int index = 0, size = lines.length; index < size; index++) {
				String line = lines[index];

				// Only the exact word YES after the label sets waiting; any other text clears it.
				if((position = line.indexOf("MESSAGES-WAITING:")) >= 0) {
					waiting = line.substring(position + "MESSAGES-WAITING:".length()).trim().equals("YES");
				} else if((position = line.indexOf("VOICE-MESSAGE:")) >= 0) {
					update = parseVoiceCounts(position, line);
				}
			}

			// Only the last VOICE-MESSAGE line decides update. For example, YES with 2/5 after 1/5
			// gives true, and the same message again gives false.
			changed = (waiting && update);
		}

		message =
			"MWI: mMessagesWaiting=" + waiting +
			" mVoiceMessagesNew=" + newCount +
			" mVoiceMessagesOld=" + oldCount;

		// A null message skips parsing but keeps the previous changed value, so a change that was
		// just reported is reported again.
		if(changed) {
			Iterator iterator = listeners.iterator();

			while(iterator.hasNext()) {
				((MailboxListener) iterator.next()).onMailboxStateChanged(newCount, oldCount);
			}
		}
	}

	public final int getNewCount() {
		return newCount;
	}

	/**
	 * A removed listener receives onMailboxCleared; null is neither removed nor called.
	 */
	public final void removeListener(MailboxListener listener) {
		listeners.remove(listener);

		if(listener != null) {
			listener.onMailboxCleared();
		}
	}
}
