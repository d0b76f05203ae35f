package com.jalvatra.pjsipwrapper;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the native PJSIP library (a JNI wrapper the app loads on a device, not available
 * here). Plain Java, with exactly the calls the app makes. It plays both the network and the SIP
 * server: it keeps accounts (refusing, as the library does, a local URI that is no SIP URI or
 * name-address) and calls, answers a registration with 200 for a user and password of its user
 * table (403 otherwise), takes an outgoing call through calling, ringing (180) and confirmed
 * (200), and answers the SIPLINK command user's "Check rate" from a small rate table.
 * A MESSAGE to another user of the table is kept for that user, and the command user answers that
 * user's "Get SMS messages" with them, once (release drops them). A confirmed call's media state and negotiated video
 * mode are reported before its confirmed state; an attended transfer ends both calls.
 * Callbacks go to the listener (c) from one event thread, never from the caller's, so a callback
 * may call back in. Around a connected call it runs PJSIPAudio's native-side hooks
 * (init/start/stop/close), and the audio frames are paced at 20 ms like a network's.
 * Incoming calls, messages and MWI reach the app through the listener c, which BroadcastListener
 * implements: a run or a test calls that listener as the network would, on the event thread. An
 * incoming call is first taken in with offerCall, so that its video offer and its answer are known.
 */
public final class PJSIPWrapper {
	/** Native invite states. */
	private static final int CALLING = 1, INCOMING = 2, EARLY = 3, CONFIRMED = 5, DISCONNECTED = 6;

	/** The SIPLINK command user on the server. */
	private static final String COMMAND_USER = "jalvatra";

	/** Prefix, destination, rate per minute. */
	private static final String[][] RATES = {
		{ "1", "USA", "0.020" },
		{ "44", "United Kingdom", "0.030" },
		{ "447", "United Kingdom Mobile", "0.150" },
		{ "49", "Germany", "0.025" },
		{ "491", "Germany Mobile", "0.120" },
		{ "33", "France", "0.025" },
		{ "386", "Slovenia", "0.040" },
	};

	/** The server's users and their passwords. */
	private static final String[][] USERS = {
		{ "100", "secret" },
		{ "200", "secret" },
		{ "201", "secret" },
	};

	/** Credit of every account; the rate reply's duration is the minutes it buys. */
	private static final double CREDIT = 10.0;

	/** One thread for every callback, in order. */
	static final ExecutorService events = Executors.newSingleThreadExecutor(r -> {
		Thread thread = new Thread(r, "PJSIP events");
		thread.setDaemon(true);
		return thread;
	});

	/** Codec name to priority, as set by setCodecPriority (0 = disabled). */
	static final Map<String, Integer> codecPriorities = new HashMap<>();

	private static final Map<Integer, String[]> accounts = new HashMap<>();
	private static final Map<Integer, Call> calls = new HashMap<>();
	/** User to the sms_message elements kept for that user. */
	private static final Map<String, List<String>> kept = new HashMap<>();
	private static volatile c listener;
	private static boolean running;
	private static int nextAccountId;
	private static int nextCallId;
	private static boolean audioRunning;

	private static final class Call {
		final int id;
		boolean video;
		boolean held;
		boolean conference;
		int state;

		Call(int id, boolean video, int state) {
			this.id = id;
			this.video = video;
			this.state = state;
		}
	}

	private PJSIPWrapper() {
	}

	public static synchronized void setListener(c l) {
		listener = l;
	}

	/**
	 * The agent string is ignored here, whereas PJSIP puts the configured user agent in the
	 * User-Agent header of its requests.
	 */
	public static synchronized void setUserAgent(String agent) {
	}

	public static boolean isTunnelEnabled() {
		return false;
	}

	public static synchronized void setTunnelIP(String ip) {
	}

	public static synchronized void setTunnelPort(int port) {
	}

	/**
	 * Transport, outbound proxy and STUN server are ignored here and 0 is always returned, whereas
	 * PJSIP sets up its transport and NAT handling from these arguments.
	 */
	public static synchronized int init(int transport, String outboundProxy, String stunServer) {
		return 0;
	}

	public static synchronized int main() {
		running = true;
		return 0;
	}

	public static synchronized int release() {
		for (Integer id : calls.keySet().toArray(new Integer[0])) {
			end(id, 200, "OK");
		}
		accounts.clear();
		kept.clear();
		running = false;
		return 0;
	}

	/**
	 * Adds the account and answers its registration later: 200 for a user and password of USERS,
	 * 403 otherwise. As the library, it refuses a local URI that is neither a SIP URI nor a
	 * name-address ("\"Name\" <sip:user@host>").
	 */
	public static synchronized int registerAccount(String localUri, String regUri, String realm, String authUser, String password, String proxy, boolean isDefault) {
		if (!running || localUri == null || regUri == null || !localUri.matches("sip:[^<>\"\\s]+|(\"[^\"]*\" *)?<sip:[^<>\"\\s]+>")) {
			return -1;
		}
		final int id = nextAccountId++;
		accounts.put(id, new String[] { localUri, regUri });
		final int status = password != null && password.equals(passwordOf(authUser)) ? 200 : 403;
		fire(l -> l.a(status));
		return id;
	}

	public static synchronized int removeAccount(int id) {
		return accounts.remove(id) != null ? 0 : -1;
	}

	public static synchronized int[] getAccounts() {
		int[] ids = new int[accounts.size()];
		int index = 0;
		for (Integer id : accounts.keySet()) {
			ids[index++] = id;
		}
		return ids;
	}

	/**
	 * Returns the new call's id; the far end then rings and answers.
	 */
	public static synchronized int makeCall(int accountId, String uri, int video) {
		if (!accounts.containsKey(accountId) || uri == null || !uri.startsWith("sip:")) {
			return -1;
		}
		final Call call = new Call(nextCallId++, video != 0, CALLING);
		calls.put(call.id, call);
		fire(l -> l.a(call.id, CALLING, 0, ""));
		fire(l -> l.a(call.id, EARLY, 180, "Ringing"));
		confirm(call, 200);
		return call.id;
	}

	/**
	 * An incoming call's INVITE, with or without a video offer: the call is taken in and its id
	 * returned. The network then tells the listener of it (the call, then its state 2).
	 */
	public static synchronized int offerCall(boolean video) {
		final Call call = new Call(nextCallId++, video, INCOMING);
		calls.put(call.id, call);
		return call.id;
	}

	/**
	 * 200 connects an incoming call, with video when both the offer and the answer have it; 486
	 * (or any other code) declines it.
	 */
	public static synchronized int answerCall(int callId, int code, boolean video) {
		final Call call = calls.get(callId);
		if (call == null || call.state != INCOMING) {
			return -1;
		}
		call.video &= video;
		if (code == 200) {
			confirm(call, 200);
		} else {
			end(callId, code, "Busy Here");
		}
		return 0;
	}

	public static synchronized int hangupCall(int callId) {
		return end(callId, 200, "Normal call clearing");
	}

	public static synchronized int setCallHold(int callId, boolean hold) {
		final Call call = calls.get(callId);
		if (call == null || call.state != CONFIRMED) {
			return -1;
		}
		call.held = hold;
		fire(l -> l.a(callId, hold ? 2 : 1));
		return 0;
	}

	public static synchronized int transferCall(int callId, String uri) {
		if (uri == null || !uri.startsWith("sip:")) {
			return -1;
		}
		return end(callId, 202, "Transferred");
	}

	/** Joins the two far ends; both of this side's calls end, as a completed transfer does. */
	public static synchronized int transferCalls(int callId, int targetId) {
		if (!calls.containsKey(callId) || !calls.containsKey(targetId)) {
			return -1;
		}
		end(targetId, 202, "Transferred");
		return end(callId, 202, "Transferred");
	}

	public static synchronized int dialDTMF(int callId, String digits, int duration) {
		final Call call = calls.get(callId);
		return (call != null && call.state == CONFIRMED && digits != null && digits.matches("[0-9*#A-Da-d]+")) ? 0 : -1;
	}

	/**
	 * A "Check rate" command to the command user is answered with a MESSAGE from that user, and so
	 * is "Get SMS messages", with the messages kept for the account's user (then dropped). A
	 * message to another user of USERS is kept for that user; any other is delivered and needs no
	 * answer.
	 */
	public static synchronized int sendSMS(int accountId, String body, String toUri, String fromUri, final String uid) {
		if (!accounts.containsKey(accountId) || body == null || toUri == null) {
			return -1;
		}
		final String[] parts = body.split(":");
		final String user = user(toUri);
		final String self = user(accounts.get(accountId)[0]);
		final boolean command = user.equals(COMMAND_USER) && parts.length > 1 && parts[0].trim().equals("SIPLINK_COMMAND");
		final String from = toUri.replaceFirst(":\\d+.*$", "");
		if (command && parts.length > 2 && parts[1].trim().equalsIgnoreCase("Check rate")) {
			final String reply = "SIPLINK_COMMAND : Rate : " + rate(parts[2].trim());
			fire(l -> l.a(from, reply, uid));
		} else if (command && parts[1].trim().equalsIgnoreCase("Get SMS messages")) {
			final List<String> messages = kept.remove(self);
			final String reply = "SIPLINK_COMMAND : SMS messages : <sms_messages>" + (messages == null ? "" : String.join("", messages)) + "</sms_messages>";
			fire(l -> l.a(from, reply, uid));
		} else if (passwordOf(user) != null) {
			final String time = new SimpleDateFormat("MM/dd/yyyy KK:mm:ss aa", Locale.US).format(new Date());
			kept.computeIfAbsent(user, k -> new ArrayList<>()).add("<sms_message><from_number>" + accounts.get(accountId)[0].replaceFirst("^.*sip:", "sip:").replace(">", "")
					+ "</from_number><to_number>" + user + "</to_number><delivery_time>" + time + "</delivery_time><sms_text>"
					+ body.replace("&", "&amp;").replace("<", "&lt;") + "</sms_text></sms_message>");
		}
		return 0;
	}

	public static synchronized void setCodecPriority(String codec, int priority) {
		codecPriorities.put(codec, priority);
	}

	public static synchronized void addToConference(int callId) {
		final Call call = calls.get(callId);
		if (call != null) {
			call.conference = true;
		}
	}

	public static synchronized void removeFromConference(int callId) {
		final Call call = calls.get(callId);
		if (call != null) {
			call.conference = false;
		}
	}

	public static synchronized int getRemoteVideoMode(int callId) {
		final Call call = calls.get(callId);
		return (call != null && call.video) ? 4 : 0;
	}

	public static synchronized int getLocalVideoMode(int callId) {
		return getRemoteVideoMode(callId);
	}

	public static synchronized String getCallRemoteSDP(int callId) {
		final Call call = calls.get(callId);
		return call != null ? sdp(call, 4000) : null;
	}

	public static synchronized String getCallLocalSDP(int callId) {
		final Call call = calls.get(callId);
		return call != null ? sdp(call, 5000) : null;
	}

	/**
	 * Writes the call's remote SDP to path; nothing for an unknown call.
	 */
	public static void saveVideoSdp(int callId, String path) {
		final String sdp = getCallRemoteSDP(callId);
		if (sdp == null) {
			return;
		}
		try (Writer writer = new FileWriter(path)) {
			writer.write(sdp);
		} catch (IOException e) {
			// as the library: no result
		}
	}

	/**
	 * Does nothing here, whereas PJSIP configures its echo canceller with this tail length and
	 * these options.
	 */
	public static synchronized void setAEC(int tail, int options) {
	}

	/** Fills one frame of the far end's audio (silence here), at the network's pace. */
	public static void receiveAudio(short[] buffer, int samples) {
		java.util.Arrays.fill(buffer, 0, samples, (short) 0);
		pace();
	}

	/** Takes one frame of microphone audio, at the network's pace. */
	public static void sendAudio(short[] buffer, int samples) {
		pace();
	}

	private static void pace() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** The answer's media state and negotiated video mode come first, then the confirmed state. */
	private static void confirm(final Call call, int status) {
		call.state = CONFIRMED;
		fire(l -> l.a(call.id, 1));
		fire(l -> l.b(call.id, call.video ? 4 : 0));
		fire(l -> l.a(call.id, CONFIRMED, status, "OK"));
		events.execute(PJSIPWrapper::audio);
	}

	private static int end(final int callId, final int status, final String text) {
		final Call call = calls.remove(callId);
		if (call == null) {
			return -1;
		}
		call.state = DISCONNECTED;
		fire(l -> l.a(callId, DISCONNECTED, status, text));
		events.execute(PJSIPWrapper::audio);
		return 0;
	}

	/**
	 * PJSIPAudio's native-side hooks: init and start when the first call is confirmed, stop and
	 * close when none is left. Runs on the event thread.
	 */
	private static void audio() {
		final boolean needed;
		synchronized (PJSIPWrapper.class) {
			boolean confirmed = false;
			for (Call call : calls.values()) {
				confirmed |= call.state == CONFIRMED;
			}
			needed = confirmed && running;
			if (needed == audioRunning) {
				return;
			}
			audioRunning = needed;
		}
		try {
			if (needed) {
				hook("init", true, true);
				hook("start");
			} else {
				hook("stop");
				hook("close");
			}
		} catch (Exception e) {
			// no audio device: the call goes on without audio
		}
	}

	private static void hook(String name, Object... args) throws Exception {
		Class<?>[] types = new Class<?>[args.length];
		for (int i = 0; i < args.length; i++) {
			types[i] = boolean.class;
		}
		Method method = PJSIPAudio.class.getDeclaredMethod(name, types);
		method.setAccessible(true);
		method.invoke(null, args);
	}

	/** The user part of a SIP URI, with or without a display name in front. */
	private static String user(String uri) {
		return uri.replaceFirst("^.*sip:", "").replaceFirst("@.*$", "");
	}

	/** The user's password in USERS, or null when the server has no such user. */
	private static String passwordOf(String user) {
		for (String[] row : USERS) {
			if (row[0].equals(user)) {
				return row[1];
			}
		}
		return null;
	}

	/**
	 * The longest prefix of the number's digits in the rate table gives "destination;rate;minutes".
	 */
	private static String rate(String number) {
		String digits = number.replaceAll("[^0-9]", "").replaceFirst("^00", "");
		String[] best = null;
		for (String[] row : RATES) {
			if (digits.startsWith(row[0]) && (best == null || row[0].length() > best[0].length())) {
				best = row;
			}
		}
		if (best == null) {
			return "Unknown destination;0;0";
		}
		return best[1] + ";" + best[2] + ";" + (int) (CREDIT / Double.parseDouble(best[2]));
	}

	/**
	 * The call's SDP as the far end (port base 4000) or this side (5000) offers it: audio PCMU,
	 * and video with the preferred of H264 and H263 (port 0 when the call has no video).
	 */
	private static String sdp(Call call, int base) {
		final boolean h263 = priority("H263/90000") > priority("H264/90000");
		final int payloadType = h263 ? 34 : 96;
		final int port = base + 4 * call.id;
		return "v=0\r\n"
				+ "o=- " + call.id + " 1 IN IP4 127.0.0.1\r\n"
				+ "s=pjmedia\r\n"
				+ "c=IN IP4 127.0.0.1\r\n"
				+ "t=0 0\r\n"
				+ "m=audio " + port + " RTP/AVP 0\r\n"
				+ "a=rtpmap:0 PCMU/8000\r\n"
				+ "m=video " + (call.video ? port + 2 : 0) + " RTP/AVP " + payloadType + "\r\n"
				+ "a=rtpmap:" + payloadType + (h263 ? " H263/90000" : " H264/90000") + "\r\n";
	}

	private static int priority(String codec) {
		final Integer priority = codecPriorities.get(codec);
		return priority != null ? priority : 0;
	}

	private interface Event {
		void run(c l);
	}

	private static void fire(final Event event) {
		events.execute(() -> {
			final c l = listener;
			if (l != null) {
				event.run(l);
			}
		});
	}
}
