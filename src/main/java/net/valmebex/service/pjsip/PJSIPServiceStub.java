/*
 * Exposes PJSIPManager through the SipServiceStub interface. Most call-control methods turn a
 * SipException into a bare RemoteException. makeCall and sendMessage report failure as -1 or false
 * instead. Audio controls go straight to PJSIPAudio, and the SDP getters go straight to
 * PJSIPWrapper, bypassing PJSIPManager.
 */
package net.valmebex.service.pjsip;

import android.os.RemoteException;

import com.jalvatra.pjsipwrapper.PJSIPAudio;
import com.jalvatra.pjsipwrapper.PJSIPWrapper;

public final class PJSIPServiceStub extends net.valmebex.service.SipServiceStub
{

    @Override
    public int makeCall( String callee, int accId ) {
      try {
        return PJSIPManager.makeCall(callee, accId);
      } catch( SipException e ) {
        // -1 covers both a missing account and a negative call id from the wrapper, so callers
        // cannot tell the two apart.
        return -1;
      }
    }

    @Override
    public void unregister() {
      // With no account registered this does nothing and reports no error.
      PJSIPManager.unregister();
    }

    @Override
    public void hangup( int callId ) throws RemoteException {
      try {
        PJSIPManager.hangup(callId);
      } catch( SipException e ) {
        // The SipException message and status are dropped, so callers see only a RemoteException
        // with no detail.
        throw new RemoteException();
      }
    }

    @Override
    public void bridgeCalls( int callA, int callB ) throws RemoteException {
      try {
        PJSIPManager.bridgeCalls(callA, callB);
      } catch( SipException e ) {
        throw new RemoteException();
      }
    }

    @Override
    public void blindTransfer( int callId, String callee ) throws RemoteException {
      try {
        PJSIPManager.blindTransfer(callId, callee);
      } catch( SipException e ) {
        throw new RemoteException();
      }
    }

    @Override
    public void sendDtmf( int callId, String tones, int duration ) throws RemoteException {
      try {
        PJSIPManager.sendDtmf(callId, tones, duration);
      } catch( SipException e ) {
        throw new RemoteException();
      }
    }

    @Override
    public void acceptCall( int callId, boolean video ) throws RemoteException {
      try {
        // The video flag only chooses whether to answer with video; the answer code is always 200.
        PJSIPManager.acceptCall(callId, video);
      } catch( SipException e ) {
        throw new RemoteException();
      }
    }

    @Override
    public void setTunnelHost( String ip ) {
      PJSIPManager.setTunnelHost(ip);
    }

    @Override
    public void register(String userName,
                         String password,
                         String serverHost,
                         int port,
                         String aname,
                         String dname)
        throws RemoteException {
      try {
        PJSIPManager.register(userName, password, serverHost, port, aname, dname);
      } catch( SipException e ) {
        // Registration failures, including a tunnel DNS lookup failure, reach callers as a plain
        // RemoteException.
        throw new RemoteException();
      }
    }

    @Override
    public void setMute( boolean mute ) {
      PJSIPAudio.setMute(mute);
    }

    @Override
    public boolean sendMessage( String message, String to, String uid ) {
      try {
        PJSIPManager.sendMessage(message, to, uid);
        return true;
      } catch( SipException e ) {
        // false means the wrapper returned a nonzero status. A null message still throws
        // NullPointerException instead of returning false.
        return false;
      }
    }

    @Override
    public int getRegState() {
      // Returns 0 when no account exists. Otherwise it returns the last state the listener stored,
      // or -1 just after registering.
      return PJSIPManager.getRegState();
    }

    @Override
    public void rejectCall( int callId ) throws RemoteException {
      try {
        PJSIPManager.rejectCall(callId);
      } catch( SipException e ) {
        throw new RemoteException();
      }
    }

    @Override
    public void holdCall( int callId, boolean hold ) throws RemoteException {
      try {
        PJSIPManager.holdCall(callId, hold);
      } catch( SipException e ) {
        throw new RemoteException();
      }
    }

    @Override
    public void setCodecPriority( String coder, int prio ) {
      PJSIPManager.setCodecPriority(coder, prio);
    }

    @Override
    public void setSpeaker( final boolean speaker )
    {
      PJSIPAudio.setSpeaker(speaker);
    }

    @Override
    public void joinConference(int callId) {
      PJSIPManager.joinConference(callId);
    }

    @Override
    public void setBluetoothEnabled( final boolean enable) {
      PJSIPAudio.setBluetoothEnable(enable);
    }

    @Override
    public boolean incVolume() {
      return PJSIPAudio.incVolume();
    }

  @Override
  public void leaveConference(int callId) {
    PJSIPManager.leaveConference(callId);
  }

    @Override
    public boolean decVolume() {
      return PJSIPAudio.decVolume();
    }

    @Override
    public boolean isMuted() {
      return PJSIPAudio.isMuted();
    }

    @Override
    public boolean setVolume( final int level ) {
      return PJSIPAudio.setVolume(level);
    }

    @Override
    public void setEchoCancellation( final int params ) {
      PJSIPManager.setEchoCancellation(params);
    }

    @Override
    public boolean isSpeakerEnabled() {
      return PJSIPAudio.isSpeakerEnable();
    }

    @Override
    public int getRemoteVideoMode( final int callId ) {
      return PJSIPManager.getRemoteVideoMode(callId);
    }

  @Override
  public boolean isTunnelEnabled() {
    return PJSIPManager.isTunnelEnabled();
  }

  @Override
  public int getLocalVideoMode( final int callId ) {
      return PJSIPManager.getLocalVideoMode(callId);
    }

    @Override
    public String getRemoteSdp( final int callId ) {
      // Negative call ids return null without calling the wrapper; other ids go straight through.
      if (callId<0) return null;
      return PJSIPWrapper.getCallRemoteSDP(callId);
    }

    @Override
    public String getLocalSdp( final int callId ) {
      if (callId<0) return null;
      return PJSIPWrapper.getCallLocalSDP(callId);
    }

    @Override
    public void setTunnelPort( final int port ) {
      PJSIPManager.setTunnelPort(port);
    }
}
