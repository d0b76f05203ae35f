/*
 * Drives the PJSIP native wrapper through a static facade that holds one registered SIP account.
 * Callers set a context with setContext, then call initialize, which installs BroadcastListener
 * and starts the stack, then register. Calls, transfers and messages build their destination URIs
 * from the host, port and transport saved by register. Most operations turn a nonzero wrapper
 * status or a negative id into SipException. State lives in static fields shared with
 * BroadcastListener, which updates regState.
 */
package net.valmebex.service.pjsip;

import android.content.Context;
import android.os.Build;

import com.jalvatra.pjsipwrapper.PJSIPAudio;
import com.jalvatra.pjsipwrapper.PJSIPWrapper;

import java.net.InetAddress;

import net.valmebex.R;
import net.valmebex.VippieApplication;
import net.valmebex.util.AppVersion;

/*
 * SIP Service Android interface
 */
@SuppressWarnings("StringConcatenationMissingWhitespace")
public final class PJSIPManager {

  /**
   * BroadcastListener reads this for every broadcast and initialize reads it for string resources,
   * so it must be set before initialize runs.
   */
  protected static Context appContext = null;

  /**
   * Written by BroadcastListener callbacks and reset to -1 by register; it is reported only while
   * an account exists.
   */
  static int regState;
  /**
   * -1 means no account. register sets it from the wrapper and removeAccount clears it back to -1.
   */
  private static int  accountId    = -1;
  private static int  serverPort;
  private static int  transport;
  private static String serverHost;
  private static String userName;
  private static String displayName;
  private static String authName;

  private PJSIPManager()
  {
  }

  /**
   * accId goes to the wrapper alongside the stored account id. A negative call id from the wrapper
   * counts as failure.
   */
  public static int makeCall( String callee, int accId ) throws SipException {
    if (accountId < 0)
      throw new SipException("PJSIPWrapper.makeCall: Account not registered");
    final int callId = PJSIPWrapper.makeCall(accountId, buildSipUri(callee), accId);
    if (callId < 0)
      throw new SipException("PJSIPWrapper.makeCall: callId="+callId);
    return callId;
  }

  /*
   * Shutdown SIP Service
   */
  public static void shutdown() throws SipException {
    // Every account the wrapper still holds is removed, not only the one tracked here, before the
    // stack is released.
    for (int id : PJSIPWrapper.getAccounts()) {
      removeAccount(id);
    }
    final int status = PJSIPWrapper.release();
    // The listener is cleared before the status check, so it is detached even when release fails.
    PJSIPWrapper.setListener(null);
    if (status != 0)
      throw new SipException("PJSIPWrapper.release(): " + status);
  }

  public static void hangup( final int callId ) throws SipException {
    final int status = PJSIPWrapper.hangupCall(callId);
    if (status != 0)
      throw new SipException("PJSIPWrapper.hangupCall: status="+status);
  }

  public static void bridgeCalls( final int callA, final int callB ) throws SipException {
    final int status = PJSIPWrapper.transferCalls(callA, callB);
    if (status != 0)
      throw new SipException("PJSIPWrapper.transferCalls: status="+status);
  }

  /**
   * Shared by acceptCall and rejectCall, which differ only in the SIP response code: 200 to
   * accept, and 486 (Busy Here) without video to reject.
   */
  private static void answerCall( final int callId, final int code, final boolean video ) throws SipException {
    final int status = PJSIPWrapper.answerCall(callId, code, video);
    if (status != 0)
      throw new SipException("PJSIPWrapper.answerCall: status="+status);
  }

  public static void blindTransfer( final int callId, String to ) throws SipException {
    final int status = PJSIPWrapper.transferCall(callId, buildSipUri(to));
    if (status != 0)
      throw new SipException("PJSIPWrapper.transferCall: status="+status);
  }

  public static void sendDtmf( final int callId, final String tones, final int duration ) throws SipException {
    final int status = PJSIPWrapper.dialDTMF(callId, tones, duration);
    if (status != 0)
      throw new SipException("PJSIPWrapper.dialDTMF: status="+status);
  }

  public static void acceptCall( final int callId, boolean video ) throws SipException {
    answerCall(callId, 200, video);
  }

  public static void setContext(Context context) {
    appContext = context;
  }

  /*
   * Initialize SIP Service
   */
  public static void initialize(String userAgent) throws SipException {
    boolean tunnel = false;
    if (PJSIPWrapper.isTunnelEnabled()) tunnel = true;

    transport = 0;
    String outboundProxy = null;
    boolean useStun = false;
    String stunServer = null;
    String init_args = "PJSIPManager.init:";
    init_args += " transport="+transport;
    init_args += " outboundproxy="+outboundProxy;
    init_args += " stunServer="+stunServer;
    PJSIPWrapper.setListener(new BroadcastListener());

    // The agent string has the form "<app name>/<version name> (Android <release>)". appContext
    // must be non-null here or this throws NullPointerException.
    userAgent = appContext.getString(R.string.app_name)+"/"+AppVersion.getVersionName()+" (Android "+Build.VERSION.RELEASE+")";

    init_args += " userAgent="+userAgent;
    PJSIPWrapper.setUserAgent(userAgent);

    // The STUN flag is false, so null goes in for the STUN server. The stored transport 0 is what
    // applyTransport later reads.
    int status = PJSIPWrapper.init(transport, outboundProxy, (useStun ? stunServer : null));
    if (status != 0)
      throw new SipException("PJSIPWrapper.init: " + status);

    // init must succeed before main is called. Either failure stops initialization and reports its
    // status.
    status = PJSIPWrapper.main();
    if (status != 0)
      throw new SipException("PJSIPWrapper.main(): " + status);
  }

  public static void sendMessage(String body, String to, String uid ) throws SipException {
    String uri = buildLocalUri();
    // A one-character body is padded with a space, so "k" is sent as "k ". An empty body passes
    // unchanged, and a null body throws NullPointerException.
    if (body.length() == 1)
      body += " ";
    // Uses the stored account id without checking it, so this relies on an earlier successful
    // register.
    final int status = PJSIPWrapper.sendSMS(accountId, body, buildSipUri(to), uri, uid);
    String sendStatus = "PJSIPWrapper.sendSMS status: " + status;
    if (status != 0)
      throw new SipException("PJSIPWrapper.sendMessage: status="+status);
  }

  public static void register(String userName,
                             String password,
                             String serverHost,
                             int pport,
                             String aname,
                             String dname) throws SipException {
    // Any previous account is dropped first. If a later step throws, no account remains
    // registered.
    removeAccount(accountId);

    // The transport setting is read before resetSettings. Transport 1 forces port 0; any other
    // keeps pport.
    final int transportSetting = VippieApplication.getSettings().getTransport();
    int port;
    VippieApplication.resetSettings();

    if (transportSetting == 1) port = 0;
    else port = pport;

    // These fields feed buildLocalUri and buildSipUri for every later call, transfer and message.
    PJSIPManager.serverHost = serverHost;
    PJSIPManager.userName = userName;
    PJSIPManager.displayName = dname;
    PJSIPManager.authName = aname;
    PJSIPManager.serverPort = port;
    // Empty display and auth names become null. The local URI then omits the quoted display part,
    // and authentication falls back to the user name.
    if (isNullOrEmpty(displayName))
      displayName = null;
    if (isNullOrEmpty(authName))
      authName = null;

    String uri = buildLocalUri();
    // With host "h" and port 5060 this gives "sip:h:5060", plus the TCP suffix when transport is
    // 1.
    String regUri = applyTransport(String.format("sip:%s:%d", serverHost, serverPort));
    String logdata = "SIP register:";
    logdata += " uri=" + uri;
    logdata += " reguri=" + regUri;
    // In tunnel mode the host is resolved to an IP through a blocking DNS lookup. A resolution
    // failure aborts registration before any account is created.
    if (PJSIPWrapper.isTunnelEnabled()) {
      PJSIPWrapper.setTunnelPort(port);
      String ip;
      try {
        ip = InetAddress.getByName(serverHost).getHostAddress();
      } catch (java.net.UnknownHostException e) {
        throw new SipException("Cannot resolve domain address.");
      }
      PJSIPWrapper.setTunnelIP(ip);
      logdata = "PJSIPManager: initTunnel ip="+ip+":"+port;
    }

    // Reset so that getRegState does not report the previous account's state until the listener
    // reports on the new one.
    regState = -1;
    accountId = PJSIPWrapper.registerAccount(uri, regUri, "*", (authName != null  ? authName : userName), password, "", true);
    logdata = "PJSIPManager: register: id=" + accountId;
    if (accountId < 0)
      throw new SipException("PJSIPWrapper.register(): accountId=" + accountId);
  }

  public static void unregister()
  {
    removeAccount(accountId);
  }

  public static void rejectCall( final int callId ) throws SipException {
    answerCall(callId, 486, false);
  }

  public static void holdCall( final int callId, final boolean hold ) throws SipException {
    final int status = PJSIPWrapper.setCallHold(callId, hold);
    if (status != 0)
      throw new SipException("PJSIPWrapper.setCallHold: status="+status);
  }

  public static void setTunnelHost( final String ip ) {
    PJSIPWrapper.setTunnelIP(ip);
  }

  public static void setCodecPriority( final String coder, final int prio ) {
    PJSIPWrapper.setCodecPriority(coder, prio);
  }

  //////////////////////////////////////////////////////////////
  // Private helper routines

  private static boolean isNullOrEmpty( final String str ) {
    return ((str == null) || (str.equals("")));
  }

  /**
   * For example, display "Desk", user "100" and host "h" give "\"Desk\" <sip:100@h>"; with no
   * display name the result is "sip:100@h".
   */
  private static String buildLocalUri() {
    String uri;
    final String domain = serverHost;
    if (displayName != null)
      uri = String.format("\"%s\" <sip:%s@%s>", displayName, userName, domain);
    else
      uri = String.format("sip:%s@%s", userName, domain);
    return uri;
  }

  private static String applyTransport(String uri){
    // Only transport 1 changes the URI, appending ";lr;transport=tcp"; any other value leaves it
    // as it is.
    switch (transport){
      case 1:
        uri += ";lr;transport=tcp";
        break;
      default:
        break;
    }
    return uri;
  }

  private static String buildSipUri( String destination ) {
    // For destination "200", host "h" and port 5060 this yields "sip:200@h:5060". A port forced to
    // 0 by register yields "sip:200@h:0".
    return applyTransport(String.format("sip:%s@%s:%d", destination, serverHost, serverPort));
  }

  public static void joinConference(int callId) {
    PJSIPWrapper.addToConference(callId);
  }

  public static boolean isTunnelEnabled() {
  return PJSIPWrapper.isTunnelEnabled();
  }

  public static int getRegState() {
    // Without an account this reads as 0, whatever value was last stored.
    if (accountId < 0) {
      return 0;
    }
    return regState;
  }

  public static void setEchoCancellation(final int params) {
    PJSIPAudio.setAEC(params);
  }

  public static void leaveConference(int callId) {
    PJSIPWrapper.removeFromConference(callId);
  }

  public static void setTunnelPort(final int port) {
    PJSIPWrapper.setTunnelPort(port);
  }

  public static int getRemoteVideoMode( final int callId ) {
    return PJSIPWrapper.getRemoteVideoMode(callId);
  }

  public static int getLocalVideoMode( final int callId ) {
    return PJSIPWrapper.getLocalVideoMode(callId);
  }

  private static void removeAccount(int id){
    // Negative ids are ignored. accountId is cleared only when it matches, and the wrapper's
    // removal status is not acted on.
    if (id >= 0) {
      if (accountId == id)
        accountId = -1;
      String logdata = "PJSIPManager: removeAccount: id="+id+" status="+PJSIPWrapper.removeAccount(id);
    }
  }
}
