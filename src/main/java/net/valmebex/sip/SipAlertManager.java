/*
 * Every service control wraps one call to SipManager.getSipService() in a catch-all, so any
 * failure turns into a no-op or a false result. The alerts share one slot: every player first
 * calls stopAudio, so at most one Ringtone or ToneGenerator exists at a time. These methods
 * synchronize on this object, and clearSession stops any alert before the session is dropped.
 */
package net.valmebex.sip;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.provider.Settings;

import com.jalvatra.sip.AttachableComponent;
import com.jalvatra.sip.SipSession;

import net.valmebex.VippieApplication;

/**
 * The session's CallAudio. Mute, speaker, volume, echo cancellation go to the service (nothing
 * happens while it is not bound); the alerts play here: the settings' ringtone for an incoming
 * call, a call-waiting tone for one that comes in during another call, and ringback while the far
 * end rings.
 */
public final class SipAlertManager extends AttachableComponent
{
    private final Context context;
    /**
     * Non-null only while attached; applyAudioMode does nothing while it is null.
     */
    private SipSession session;
    /**
     * Kept so that stopAudio can stop it; cleared once it is stopped.
     */
    private Ringtone ringtone;
    /**
     * Released and cleared in stopAudio, so the next tone gets a new generator.
     */
    private ToneGenerator toneGenerator;

    SipAlertManager(final Context context)
    {
        this.context = context;
    }

    @Override
    protected final void setSession(final SipSession session)
    {
        super.setSession(session);
        this.session = session;
    }

    @Override
    protected final void clearSession()
    {
        // Stopped before detaching so that no ringtone or tone keeps playing after the session is
        // gone.
        stopAudio();
        super.clearSession();
        session = null;
    }

    @Override
    public final void setEchoCancellation(final int tail)
    {
        try
        {
            SipManager.getSipService().setEchoCancellation(tail);
        }
        catch (final Exception ignore)
        {
            // not bound
        }
    }

    @Override
    public final boolean isMuted()
    {
        try
        {
            // Any failure, including an unbound service, reads as not muted.
            return SipManager.getSipService().isMuted();
        }
        catch (final Exception e)
        {
            return false;
        }
    }

    @Override
    public final void setMuted(final boolean muted)
    {
        try
        {
            SipManager.getSipService().setMute(muted);
        }
        catch (final Exception ignore)
        {
            // not bound
        }
    }

    /**
     * False also while no call audio runs.
     */
    @Override
    public final boolean isSpeakerOn()
    {
        try
        {
            return SipManager.getSipService().isSpeakerEnabled();
        }
        catch (final Exception e)
        {
            return false;
        }
    }

    @Override
    public final void setSpeakerOn(final boolean speakerOn)
    {
        try
        {
            SipManager.getSipService().setSpeaker(speakerOn);
        }
        catch (final Exception ignore)
        {
            // no call audio
        }
    }

    @Override
    public final boolean volumeUp()
    {
        try
        {
            // False when the service call fails, the same result as a refused step.
            return SipManager.getSipService().incVolume();
        }
        catch (final Exception e)
        {
            return false;
        }
    }

    @Override
    public final boolean volumeDown()
    {
        try
        {
            return SipManager.getSipService().decVolume();
        }
        catch (final Exception e)
        {
            return false;
        }
    }

    @Override
    public final synchronized void stopAudio()
    {
        if (ringtone != null)
        {
            ringtone.stop();
            ringtone = null;
        }

        if (toneGenerator != null)
        {
            toneGenerator.stopTone();
            // Releases the generator's native resources; clearing the field makes a second
            // stopAudio a no-op.
            toneGenerator.release();
            toneGenerator = null;
        }
    }

    @Override
    public final void playRingback()
    {
        playTone(ToneGenerator.TONE_SUP_RINGTONE);
    }

    @Override
    public final void prepareAudio()
    {
        // Only clears any alert; the service's call audio is left as it is.
        stopAudio();
    }

    /**
     * With no call left the phone goes back to normal audio, also after a call that never had
     * media.
     */
    @Override
    public final void applyAudioMode()
    {
        // Checked on every call, so the mode goes back to normal only once the call count reaches
        // 0.
        if (session != null && session.getCallManager().getCallCount() == 0)
        {
            audioManager().setMode(AudioManager.MODE_NORMAL);
        }
    }

    /**
     * The call's playback follows the phone's voice-call volume.
     */
    @Override
    public final void refreshVolume()
    {
        final AudioManager audioManager = audioManager();
        final int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);

        try
        {
            // The guard avoids a division by zero when the stream reports no volume steps.
            if (max > 0)
            {
                // Multiplying before dividing keeps the percentage exact: volume 3 of max 5 gives
                // 100 * 3 / 5 = 60, whereas 3 / 5 * 100 would give 0.
                SipManager.getSipService().setVolume(100 * audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL) / max);
            }
        }
        catch (final Exception ignore)
        {
            // not bound
        }
    }

    @Override
    public final void playCallWaitingTone()
    {
        playTone(ToneGenerator.TONE_SUP_CALL_WAITING);
    }

    @Override
    public final synchronized void playRingtone()
    {
        stopAudio();

        // Read on each ring, so a ringtone changed in the settings applies to the next call.
        Uri uri = VippieApplication.getSettings().getRingtoneUri();

        if (uri == null)
        {
            uri = Settings.System.DEFAULT_RINGTONE_URI;
        }

        // getRingtone can give null, and then nothing plays and the field stays null.
        ringtone = RingtoneManager.getRingtone(context, uri);

        if (ringtone != null)
        {
            ringtone.play();
        }
    }

    private synchronized void playTone(final int tone)
    {
        // The lock is re-entrant, so calling stopAudio here while holding it is allowed.
        stopAudio();

        try
        {
            // Plays on the voice-call stream at half of the maximum tone volume.
            toneGenerator = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, ToneGenerator.MAX_VOLUME / 2);
            toneGenerator.startTone(tone);
        }
        catch (final RuntimeException e)
        {
            // no tone on this device
            toneGenerator = null;
        }
    }

    private AudioManager audioManager()
    {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }
}
