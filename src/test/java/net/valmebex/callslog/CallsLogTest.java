/*
 * Runs one outgoing call, one answered incoming call and one unanswered incoming call through the
 * dialer and calling screens. It then checks the calls log store, the history list on the dialer,
 * and the calls log screen with its tap-to-call. The dial, started and calls helpers come from
 * CallingTest, and settle() follows every step so call states reach the screens before the next
 * tap.
 */
package net.valmebex.callslog;

import static net.valmebex.dialer.CallingTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvatra.calllog.CallLogEntry;

import net.valmebex.AppTestCase;
import net.valmebex.R;
import net.valmebex.VippieApplication;
import net.valmebex.contacts.ContactsList;
import net.valmebex.dialer.CallingActivity;
import net.valmebex.dialer.DialerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CallsLogTest extends AppTestCase {

	@Test
	public void endedCallsAreLoggedAsOutgoingIncomingOrMissedAndListed() throws Exception {
		DialerActivity dialer = Robolectric.buildActivity(DialerActivity.class, new Intent(app, DialerActivity.class)).setup().get();
		settle();
		started();
		dial(dialer, "200");
		settle();
		// The same calling screen is tapped for the two incoming calls further down.
		CallingActivity calling = Robolectric.buildActivity(CallingActivity.class, started()).setup().get();
		tap(calling.findViewById(R.id.btn_calling_endcall));
		settle();
		incoming("<sip:300@sip.example>", false);
		tap(calling.findViewById(R.id.btn_calling_accept));
		settle();
		tap(calling.findViewById(R.id.btn_calling_endcall));
		settle();
		incoming("<sip:400@sip.example>", false);
		// Ending 400 without accepting it leaves that call unanswered.
		tap(calling.findViewById(R.id.btn_calling_endcall));
		settle();
		// Newest first: the unanswered 400 is type 2, the answered 300 type 0, and the dialed 200
		// type 1.
		CallLogEntry[] entries = VippieApplication.getCallsLogStore().getEntries();
		assertEquals(3, entries.length);
		assertEquals("400", entries[0].getNumber());
		assertEquals(2, entries[0].getType());
		assertEquals("300", entries[1].getNumber());
		assertEquals(0, entries[1].getType());
		assertEquals("200", entries[2].getNumber());
		assertEquals(1, entries[2].getType());
		// the dialer lists them as history once the dialed number is erased
		ListAdapter history = ((ContactsList) dialer.findViewById(R.id.dialer_contacts)).getAdapter();
		// With 200 still typed the history shows one row; three backspaces clear the three digits
		// and all three entries appear.
		waitFor(() -> history.getCount() == 1);
		for (int i = 0; i < 3; i++) {
			tap(dialer.findViewById(R.id.dialpad_btn_bckspace));
		}
		waitFor(() -> history.getCount() == 3);
		// the "more" key opens the calls log, whose tap calls the number again
		tap(dialer.findViewById(R.id.btn_dialer_more));
		Intent log = started();
		assertEquals(CallsLogActivity.class.getName(), log.getComponent().getClassName());
		ListView list = Robolectric.buildActivity(CallsLogActivity.class, log).setup().get().getListView();
		assertEquals(3, list.getAdapter().getCount());
		// Row 2 is the oldest entry, the outgoing call to 200, drawn with the outgoing icon on its
		// left.
		TextView name = (TextView) list.getAdapter().getView(2, null, list).findViewById(android.R.id.text1);
		assertEquals("200", name.getText().toString());
		assertEquals(R.drawable.ic_list_outgoing_call, shadowOf(name.getCompoundDrawables()[0]).getCreatedFromResId());
		// The tap places a new call to that number, which becomes the foreground call.
		shadowOf(list).performItemClick(2);
		settle();
		assertEquals("200", calls().getForegroundCall().getRemoteNumber());
	}
}
