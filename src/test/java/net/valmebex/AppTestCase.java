/*
 * Base for the app's Robolectric tests: before each test it clears the app's static singletons by
 * reflection, shuts down the SIP manager and lets pending work run, reopens the database, writes a
 * settings file and binds SipService so the app finds a running service. Subclasses then drive
 * screens and feed network events through network() or incoming(). After each step they call
 * settle() or waitFor(), since SIP callbacks arrive on the library's executor and the app's
 * results reach the views only through the main looper. setStatic and getStatic reach private
 * static fields by name, so a renamed field fails the setup with NoSuchFieldException.
 */
package net.valmebex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvatra.pjsipwrapper.PJSIPWrapper;
import com.jalvatra.pjsipwrapper.c;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import net.valmebex.service.SipService;
import net.valmebex.settings.VippieSettings;
import net.valmebex.stubs.ContactsProviderStandIn;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Setup shared by the app's tests. Robolectric makes a new Application for each test, while the
 * app's singletons are static: they are dropped here, so each test starts the app afresh. The
 * settings file gets a stored activation and an account (tests begin behind the activation
 * check), the contacts-provider stand-in is registered, and the app's own SipService is created
 * and handed to bindService, as Android would bind it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	/**
	 * The Application Robolectric created for the current test; it is replaced on every startApp.
	 */
	protected Application app;
	/** The app's SipService, as Android created it; destroy() stops it as the system would. */
	protected ServiceController<SipService> service;

	@Before
	public void startApp() throws Exception {
		// Every static reset below would otherwise carry a previous test's objects or flags, tied
		// to an Application that no longer runs, into this test.
		app = RuntimeEnvironment.getApplication();
		setStatic("net.valmebex.VippieApplication", "callHandler", null);
		setStatic("net.valmebex.VippieApplication", "sipListener", null);
		setStatic("net.valmebex.VippieApplication", "errorDialog", null);
		setStatic("net.valmebex.VippieApplication", "lastNativeNumber", null);
		setStatic("net.valmebex.sip.SipManager", "instance", null);
		setStatic("net.valmebex.sip.SipManager", "sipService", null);
		setStatic("net.valmebex.service.SipService", "started", false);
		setStatic("net.valmebex.contacts.ContactsRepository", "instance", null);
		setStatic("net.valmebex.messages.MessageStoreManager", "instance", null);
		setStatic("net.valmebex.callslog.CallsLogRepository", "instance", null);
		setStatic("net.valmebex.dialer.BaseCallingActivity", "created", false);
		setStatic("net.valmebex.dialer.BaseCallingActivity", "paused", true);
		net.valmebex.service.pjsip.PJSIPManager.shutdown(); // the SIP stand-in drops accounts and calls
		// Settling here lets any work that shutdown queued run out before the database and
		// settings are replaced.
		settle();
		// Closing first drops a connection an earlier test may still hold, so init opens one on
		// this test's Application.
		DatabaseProvider.close();
		DatabaseProvider.init(app);
		// settings() can be overridden, so a subclass may start from other settings; StartTest
		// instead overwrites them with writeSettings before launching.
		writeSettings(settings());
		Robolectric.setupContentProvider(ContactsProviderStandIn.class, "com.android.contacts");
		// buildService only constructs SipService, and onBind is called on that instance before
		// create(), so any bindService for the SipService component made from then on receives
		// this binder.
		service = Robolectric.buildService(SipService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SipService.class),
				service.get().onBind(new Intent(app, SipService.class)));
		service.create();
	}

	/** Lines of the settings file: a stored activation and a working account. */
	protected String[] settings() {
		return new String[] { "settings_key_activation_code=stored", "settings_key_user_name=100",
				"settings_key_password=secret", "settings_key_sip_server=sip.example" };
	}

	/** Replaces the app's settings file, as SettingsStore keeps it, and makes the app re-read it. */
	protected void writeSettings(String... lines) throws Exception {
		// Mode 0 is Context.MODE_PRIVATE, so an existing file is truncated rather than appended
		// to.
		FileOutputStream out = app.openFileOutput(VippieSettings.FILE_NAME, 0);
		for (String line : lines) {
			out.write((line + "\n").getBytes("UTF-8"));
		}
		out.close();
		VippieSettings.resetInstance();
	}

	/** Adds a contact as the platform does: a raw contact, then its name and phone rows. */
	protected void addContact(String name, Object... phones) {
		ContentResolver resolver = app.getContentResolver();
		// The insert returns the new row's URI, whose last path segment is the raw contact id that
		// the data rows point to.
		long raw = Long.parseLong(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues())
				.getLastPathSegment());
		insertData(raw, StructuredName.CONTENT_ITEM_TYPE, name, null);
		// Phones come in pairs, number then type: ("555123", TYPE_MOBILE) gives one phone row with
		// data1 555123 and the type as text in data2. An odd count throws
		// ArrayIndexOutOfBoundsException on the missing type, and a non-String number throws
		// ClassCastException.
		for (int i = 0; i < phones.length; i += 2) {
			insertData(raw, Phone.CONTENT_ITEM_TYPE, (String) phones[i], phones[i + 1]);
		}
	}

	/**
	 * Writes one Data row: data1 holds the name or the number, data2 the phone type as text, left
	 * null for the name row.
	 */
	private void insertData(long raw, String mimetype, String data1, Object data2) {
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Data.RAW_CONTACT_ID, raw);
		values.put(ContactsContract.Data.MIMETYPE, mimetype);
		values.put("data1", data1);
		values.put("data2", data2 == null ? null : String.valueOf(data2));
		app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
	}

	/** The SIP stand-in's event thread, on which the library calls its listener. */
	protected static ExecutorService events() throws Exception {
		// Read by reflection on every call, so it is whatever executor the wrapper holds at that
		// moment.
		return (ExecutorService) getStatic(PJSIPWrapper.class, "events");
	}

	/** Lets the SIP stand-in's callbacks and the main looper run until both are quiet. */
	protected static void settle() throws Exception {
		// Five rounds, because a callback may post to the main looper and a looper task may queue
		// a new callback. Each round waits up to 5 s for an empty task on the event executor, then
		// runs everything due on the looper; a task not done in time throws TimeoutException.
		for (int i = 0; i < 5; i++) {
			events().submit(() -> { }).get(5, TimeUnit.SECONDS);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * A network event (a message, MWI, a registration or call state) as the SIP library delivers it:
	 * to its listener c, which BroadcastListener implements, on the library's event thread.
	 */
	protected static void network(Consumer<c> event) throws Exception {
		// The listener is read at each call, so it is the one the app registered most recently.
		c listener = (c) getStatic(PJSIPWrapper.class, "listener");
		// The event runs on the executor rather than the test thread, and get() rethrows its
		// failure wrapped in ExecutionException; settle then lets the app's reaction reach the
		// views.
		events().submit(() -> event.accept(listener)).get(5, TimeUnit.SECONDS);
		settle();
	}

	/** A call from uri reaches the SIP stand-in, with or without video, and rings: returns its id. */
	protected static int incoming(String uri, boolean video) throws Exception {
		// offerCall gives the id both events below use; they run in one task, so no settle happens
		// between them.
		int id = PJSIPWrapper.offerCall(video);
		network(l -> {
			l.a(id, uri);
			l.a(id, 2, 180, "Ringing");
		});
		return id;
	}

	/** A touch down and up, as a finger gives it. */
	public static void tap(View view) {
		// Down and up share one timestamp at point (1,1), so the view sees a press released at
		// once: a click, not a long press.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** The text of a view in a list's row, as the list's adapter draws it. */
	protected static String rowText(ListView list, int row, int id) {
		// A null convertView makes the adapter inflate a fresh row, so the text comes from what
		// getView binds now, not from a recycled view.
		View view = list.getAdapter().getView(row, null, list);
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Idles the main looper until the condition holds, while the app's loader threads post to it. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// The condition is checked before each round; a failing round idles the main looper and
		// sleeps 10 ms, and after 10 s of wall time the test fails. The real sleep gives loader
		// threads, which run outside the looper, time to post.
		for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(10)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met within 10 s");
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void setStatic(String className, String name, Object value) throws Exception {
		// Takes a class name and a null instance, so only static fields work; setAccessible lets
		// it write private ones.
		Field field = Class.forName(className).getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** A static field of the app or a stand-in, as it is now. */
	protected static Object getStatic(Class<?> type, String name) throws Exception {
		// Same lookup as setStatic, but from a Class object, reading with a null instance.
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}
}
