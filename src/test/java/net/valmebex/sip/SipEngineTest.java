package net.valmebex.sip;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.widget.TextView;

import com.jalvatra.messages.ChatMessage;
import com.jalvatra.pjsipwrapper.PJSIPWrapper;
import com.jalvatra.sip.CallManager2;
import com.jalvatra.sip.SipHeaders;
import com.jalvatra.sip.SipSession;

import java.lang.reflect.Field;
import java.util.Map;

import net.valmebex.AppTestCase;
import net.valmebex.R;
import net.valmebex.VippieApplication;
import net.valmebex.dialer.CallingActivity;
import net.valmebex.dialer.DialerActivity;
import net.valmebex.service.ISipService;
import net.valmebex.service.SipService;
import net.valmebex.service.SipServiceStub;
import net.valmebex.vps.CheckrateActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The SIP engine's jobs, from the dialer's start through the app's own SipService and the SIP stand-in. */
public class SipEngineTest extends AppTestCase {
	@Rule
	public final TestName test = new TestName();

	/** The service starts the engine with these settings, before each test. */
	@Override
	protected String[] settings() {
		if (test.getMethodName().startsWith("accountWithoutPassword")) {
			return new String[] { "settings_key_activation_code=stored", "settings_key_user_name=100", "settings_key_sip_server=sip.example" };
		}
		if (test.getMethodName().startsWith("codecPriorities")) {
			return new String[] { "settings_key_activation_code=stored", "settings_key_user_name=100", "settings_key_password=secret",
					"settings_key_sip_server=sip.example", "settings_key_G729=false" };
		}
		return super.settings();
	}

	private DialerActivity startDialer() throws Exception {
		DialerActivity dialer = Robolectric.buildActivity(DialerActivity.class).setup().get();
		settle();
		return dialer;
	}

	private void broadcast(String action, Object... extras) throws Exception {
		Intent intent = new Intent(action).setPackage(app.getPackageName());
		for (int i = 0; i < extras.length; i += 2) {
			if (extras[i + 1] instanceof Integer) {
				intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
			} else {
				intent.putExtra((String) extras[i], (String) extras[i + 1]);
			}
		}
		app.sendBroadcast(intent);
		settle();
	}

	@Test
	public void startRegistersTheConfiguredAccount() throws Exception {
		DialerActivity dialer = startDialer();
		SipSession session = VippieApplication.getSipEngine();
		assertTrue(session.isRegistered());
		assertEquals(200, session.getStatus());
		assertEquals("100", session.getAccount().userName);
		assertEquals(dialer.getString(R.string.account_registered), ((TextView) dialer.findViewById(R.id.status_register)).getText());
	}

	@Test
	public void accountWithoutPasswordIsRefusedWith403AndTheErrorDialog() throws Exception {
		DialerActivity dialer = startDialer();
		SipSession session = VippieApplication.getSipEngine();
		assertFalse(session.isRegistered());
		assertEquals(dialer.getString(R.string.error_configure_account), ShadowToast.getTextOfLatestToast());

		SipHeaders headers = new SipHeaders();
		headers.userName = "100";
		headers.domain = "sip.example";
		headers.port = 5060;
		session.connect(headers);
		settle();
		assertEquals(403, session.getStatus());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(dialer.getString(R.string.regstate_authentification_error), shadowOf(dialog).getMessage());
	}

	@Test
	public void quitFromTheDialerMenuUnregistersAndStops() throws Exception {
		DialerActivity dialer = startDialer();
		shadowOf(dialer).clickMenuItem(R.id.dialer_menu_quit);
		settle();
		SipSession session = VippieApplication.getSipEngine();
		assertFalse(session.isConnected() || session.isRegistered());
		assertTrue(dialer.isFinishing());
		assertNull(SipManager.getSipService());
		assertEquals(SipService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		assertEquals(0, PJSIPWrapper.getAccounts().length);
	}

	@Test
	public void bootStartsTheEngineWhenAutoStartIsOn() throws Exception {
		VippieApplication.resetSession();
		settle();
		broadcast(Intent.ACTION_BOOT_COMPLETED);
		assertTrue(VippieApplication.getSipEngine().isRegistered());
	}

	@Test
	public void proxyMirrorsTheServiceStub() throws Exception {
		final IBinder stub = service.get().onBind(new Intent(app, SipService.class));
		ISipService proxy = SipServiceStub.asInterface(new Binder() {
			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
				return stub.transact(code, data, reply, flags);
			}
		});
		assertNotSame(stub, proxy);
		proxy.register("200", "", "sip.example", 5060, "", "Desk");
		settle();
		assertEquals(403, proxy.getRegState());
		proxy.register("200", "secret", "sip.example", 5060, "", "Desk");
		settle();
		assertEquals(200, proxy.getRegState());
		assertTrue(proxy.sendMessage("hi", "300", null));
		proxy.setMute(true);
		assertTrue(proxy.isMuted());
		proxy.setMute(false);
		assertNull(proxy.getRemoteSdp(-1));
	}

	@Test
	public void incomingMessageIsStoredAndRateReplyReachesCheckRate() throws Exception {
		startDialer();
		broadcast("net.valmebex.MESSAGE_RECEIVED", "EXTRA_MESSAGE_FROM", "\"Bob\" <sip:200@sip.example>",
				"EXTRA_MESSAGE_ID", "100", "EXTRA_MESSAGE_BODY", "hello");
		ChatMessage message = (ChatMessage) VippieApplication.getMessageService().getMessages(0, "200").get(0);
		assertEquals("hello", message.getText());
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(notifications).getNotification(2));

		CheckrateActivity checkrate = Robolectric.buildActivity(CheckrateActivity.class).setup().get();
		broadcast("net.valmebex.MESSAGE_RECEIVED", "EXTRA_MESSAGE_FROM", "sip:jalvatra@sip.example",
				"EXTRA_MESSAGE_ID", "100", "EXTRA_MESSAGE_BODY", "SIPLINK_COMMAND : Rate : Germany;0.025;400");
		assertEquals("Germany", ((TextView) checkrate.findViewById(R.id.checkrate_info_destination_value)).getText().toString());
		assertEquals("400", ((TextView) checkrate.findViewById(R.id.checkrate_info_duration_value)).getText().toString());
		assertTrue(VippieApplication.getMessageService().getMessages(0, "jalvatra").isEmpty());
	}

	@Test
	public void mwiBroadcastReachesTheMailboxListeners() throws Exception {
		DialerActivity dialer = startDialer();
		broadcast("net.valmebex.MWI", "EXTRA_MESSAGE_BODY", "Messages-Waiting: yes\r\nVoice-Message: 2/5 (0/0)");
		assertEquals(2, VippieApplication.getSipEngine().getNetworkInfo().getNewCount());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(String.format(dialer.getString(R.string.new_messages_voice_msg), 2), shadowOf(dialog).getMessage());
	}

	@Test
	public void incomingCallRingsAndIsLoggedMissedWhenDeclined() throws Exception {
		startDialer();
		broadcast("net.valmebex.INCOMING_CALL", "EXTRA_CALL_ID", 40, "EXTRA_URI", "\"Bob\" <sip:200@sip.example>", "EXTRA_VIDEO_MODE", 0);
		broadcast("net.valmebex.CALLSTATE_CHANGED", "EXTRA_CALL_ID", 40, "EXTRA_CALLSTATE", 2, "EXTRA_STATUS", 180, "EXTRA_STATUS_INFO", "Ringing");
		CallManager2 calls = VippieApplication.getSipEngine().getCallManager();
		SipCall call = (SipCall) calls.getForegroundCall();
		assertTrue(call.isIncoming());
		assertEquals("Bob", call.getDisplayName());
		assertEquals(CallingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		calls.addCall(call);
		settle();
		assertEquals(0, calls.getCallCount());
		assertEquals(2, VippieApplication.getCallsLogStore().getEntries("200")[0].getType());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void codecPrioritiesFromSettingsReachTheEngine() throws Exception {
		startDialer();
		Field field = PJSIPWrapper.class.getDeclaredField("codecPriorities");
		field.setAccessible(true);
		Map<String, Integer> priorities = (Map<String, Integer>) field.get(null);
		assertEquals(Integer.valueOf(0), priorities.get("G729"));
		assertEquals(Integer.valueOf(64), priorities.get("PCMA/8000"));
	}
}
