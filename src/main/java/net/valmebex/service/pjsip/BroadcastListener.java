/*
 * Turns native SIP stack callbacks into Android broadcasts, one action string per event kind, with
 * the callback arguments carried as intent extras. PJSIPManager.initialize installs it and
 * shutdown removes it. Every send reads PJSIPManager.appContext, and registration callbacks write
 * PJSIPManager.regState.
 */
package net.valmebex.service.pjsip;

import android.content.Intent;

import com.jalvatra.pjsipwrapper.PJSIPWrapper;

final class BroadcastListener implements com.jalvatra.pjsipwrapper.c {
  @Override
  public void a( int callId, int callState, int status, String statusInfo ) {

    // When callState equals 5, the call's video SDP is written to "<cacheDir>/video<callId>.sdp"
    // before the broadcast; for example, call 3 gives video3.sdp.
    if (callState==5)
      PJSIPWrapper.saveVideoSdp(callId, PJSIPManager.appContext.getCacheDir()+"/video"+callId+".sdp");

    Intent intent = new Intent("net.valmebex.CALLSTATE_CHANGED");
    intent.putExtra("EXTRA_CALL_ID", callId);
    intent.putExtra("EXTRA_CALLSTATE", callState);
    intent.putExtra("EXTRA_STATUS", status);
    intent.putExtra("EXTRA_STATUS_INFO", statusInfo);
    broadcast(intent);
  }

  @Override
  public void a( int callId, int mediaState ) {
    Intent intent = new Intent("net.valmebex.MEDIASTATE_CHANGED");
    intent.putExtra("EXTRA_CALL_ID", callId);
    intent.putExtra("EXTRA_MEDIA_STATE", mediaState);
    broadcast(intent);
    }

  @Override
  public void a( int callId, String uri ) {
    Intent intent = new Intent("net.valmebex.INCOMING_CALL");
    intent.putExtra("EXTRA_CALL_ID", callId);
    intent.putExtra("EXTRA_URI", uri);
    // The video mode is not passed by this callback, so it is queried from the stack at broadcast
    // time.
    intent.putExtra("EXTRA_VIDEO_MODE", PJSIPManager.getRemoteVideoMode(callId));
    broadcast(intent);
  }

  @Override
  public void a( String body ) {
    Intent intent = new Intent("net.valmebex.MWI");
    intent.putExtra("EXTRA_MESSAGE_BODY", body);
    broadcast(intent);
  }

  @Override
  public void a( String from, String body, String uid ) {
    Intent intent = new Intent("net.valmebex.MESSAGE_RECEIVED");
    intent.putExtra("EXTRA_MESSAGE_FROM", from);
    intent.putExtra("EXTRA_MESSAGE_ID", uid);
    intent.putExtra("EXTRA_MESSAGE_BODY", body);
    broadcast(intent);
  }

  @Override
  public void a( int regState ) {
    // Stored before broadcasting so that a receiver calling getRegState already sees the new
    // state.
    PJSIPManager.regState = regState;
    Intent intent = new Intent("net.valmebex.REGSTATE_CHANGED");
    intent.putExtra("EXTRA_REGSTATE", regState);
    broadcast(intent);
  }

  @Override
  public void b(int callId, int mode) {
    Intent video = new Intent("net.valmebex.VIDEOMODE_CHANGED");
    video.putExtra("EXTRA_CALL_ID", callId);
    video.putExtra("EXTRA_VIDEO_MODE", mode);
    broadcast(video);

  }

  private static void broadcast(Intent intent) {
    // With no context set, the event is silently dropped. setPackage limits delivery to receivers
    // in this app's own package.
    if (PJSIPManager.appContext != null) {
      intent.setPackage(PJSIPManager.appContext.getPackageName());
      PJSIPManager.appContext.sendBroadcast(intent);
    }
  }
}
