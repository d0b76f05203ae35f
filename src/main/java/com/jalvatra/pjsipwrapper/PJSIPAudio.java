/*
 * Connects PJSIP's audio callbacks to Android's AudioRecord and AudioTrack, using 8000 Hz mono
 * 16-bit PCM in frames of 160 samples. PJSIP calls init, then start, stop and close. init sizes
 * the buffers and fetches the AudioManager. start sets the audio mode, unmutes the microphone,
 * turns the speaker off and spawns the recorder and player threads. stop clears the sRecording and
 * sPlaying flags and restores normal mode. In between, receiveAudio pulls one decoded frame from
 * PJSIPWrapper into sPlayer, and sendAudio reads one microphone frame from sRecorder, sending
 * silence instead while muted. All state is static and shared by these calls and the threads.
 */
package com.jalvatra.pjsipwrapper;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder.AudioSource;

import com.jalvatra.log.Log;

import net.valmebex.VippieApplication;
import net.valmebex.util.AppVersion;

@SuppressWarnings("unused")
public class PJSIPAudio {

    /**
     * 160 samples at 8000 Hz is 20 ms of audio per frame.
     */
    private static final int FRAME_SIZE = 160;
    private static boolean sMute;
    private static boolean sRecord;
    private static boolean sPlay;

    private static int sRecordBufferSize;
    private static int sPlayBufferSize;

    /**
     * Stored by setAEC and handed to PJSIPWrapper only while the speaker is on; the default of 0
     * is also what is sent when the speaker is off.
     */
    private static int sAECTail = 0;

    private static AudioManager sAudioManager;

    /**
     * Set to true by setSpeaker in media mode and cleared by start.
     */
    static boolean sResetRecording;
    
    /**
     * Only the first FRAME_SIZE entries are filled and sent on each sendAudio call, whatever the
     * array's length.
     */
    static short[] sRecordBuffer;
    /**
     * Left at Java's default zeros and sent in place of microphone data while muted.
     */
    static short[] sRecordNullBuffer;
    static short[] sPlayerBuffer;

    static AudioRecord sRecorder;
    static AudioTrack sPlayer;
    
    protected static boolean sRecording;
    protected static boolean sPlaying;

    /**
     * Called by PJSIP.
     */
    private static void init(boolean rec, boolean play) {
        // The flags are kept so that start, stop and close act only on the directions enabled
        // here.
        sRecord = rec;
        sPlay = play;

        if (sRecord)
            initRecorder();
        if (sPlay)
            initPlayer();

        // start, stop, setSpeaker, isSpeakerEnable, incVolume and decVolume all dereference this,
        // so init must run before any of them.
        sAudioManager = (AudioManager) VippieApplication.getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Called by PJSIP.
     */
    private static void start() {
        sResetRecording = false;
        // In media mode the device passes through in-call mode and ends in normal mode; otherwise
        // it stays in in-call mode for the call.
        if (useMediaMode()) {
            sAudioManager.setMode(AudioManager.MODE_IN_CALL);
            sAudioManager.setMode(AudioManager.MODE_NORMAL);
        }
        else {
            sAudioManager.setMode(AudioManager.MODE_IN_CALL);
        }
        
        sAudioManager.setMicrophoneMute(false);
        sMute = false;
        setSpeaker(false);
    	// setSpeaker(false) just set this to true in media mode, so it is cleared again before the
    	// threads start.
    	sResetRecording = false;

        if (sRecord)
            startRecorder();
        if (sPlay)
            startPlayer();
    }

    /**
     * Called by PJSIP.
     */
    private static void stop() {
        if (sRecord)
            stopRecorder();
        if (sPlay)
            stopPlayer();
        setSpeaker(false);
        sMute = false;
        sAudioManager.setMode(AudioManager.MODE_NORMAL);
    }

    /**
     * Called by PJSIP.
     */
    private static void close() {
        if (sRecord)
            closeRecorder();
        if (sPlay)
            closePlayer();
        // After this, the methods that use sAudioManager need a new init first.
        sAudioManager = null;
    }

    public static void setMute(boolean mute) {
        sMute = mute;
    }

    public static boolean isMuted() {
        return sMute;
    }

    /**
     * Maps 0..100 onto a track gain of 0.0..1.0, e.g. 50 gives 0.5; returns false and does nothing
     * when no player exists.
     */
    public static boolean setVolume(int level) {
        if (sPlayer != null) {
            sPlayer.setStereoVolume(level / 100f, level / 100f);
            return true;
        }
        return false;
    }

    public static boolean incVolume() {
        if (sPlayer != null) {
            // Raises the system voice-call volume by one step and copies the resulting ratio onto
            // the track, e.g. step 4 of 5 gives a gain of 0.8.
            sAudioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
            float level = (float) sAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL) / sAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
            sPlayer.setStereoVolume(level, level);
            return true;
        }
        return false;
    }

    public static boolean decVolume() {
        if (sPlayer != null) {
            // Same as incVolume, but lowers the system volume by one step before copying the
            // ratio.
            sAudioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
            float level = (float) sAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL) / sAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
            sPlayer.setStereoVolume(level, level);
            return true;
        }
        return false;
    }
    
    /**
     * Stores the AEC tail used while the speaker is on.
     * 
     * @param aecTail
     */
    public static void setAEC(int aecTail) {
        sAECTail = aecTail;
    }

    public static boolean isSpeakerEnable() {
        return sAudioManager.isSpeakerphoneOn();
    }

    public static void setSpeaker(boolean enable) {
        if (useMediaMode()) {
        	// In media mode a speaker change also sets sResetRecording.
        	sAudioManager.setSpeakerphoneOn(enable);
        	sResetRecording = true;
        }
        else {
        	sAudioManager.setSpeakerphoneOn(enable);
        }
        
        // AEC only while the speaker is on
        PJSIPWrapper.setAEC(enable ? sAECTail : 0, 0);
    }
    
    /**
     * Disabled
     * 
     * @param enable
     */
    public static void setBluetoothEnable(boolean enable) {
    }

    private static void initPlayer() {
        // Skipped while sPlaying is set. The buffer size is at least 640 bytes (FRAME_SIZE * 4),
        // which is 320 samples or 40 ms, and sPlayerBuffer holds exactly one frame.
        if (sPlaying) {
            Log.warn("PJSIPAudio: initPlayer(): Already inited");
            return;
        }

        sPlayBufferSize = Math.max(AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT), FRAME_SIZE * 4);
        sPlayerBuffer = new short[FRAME_SIZE];
    }

    private static void initRecorder() {
        if (sRecording) {
            Log.warn("PJSIPAudio: initPlayer(): Already inited");
            return;
        }

        // Uses the same minimum as the player: the larger of the platform minimum and 640.
        sRecordBufferSize = Math.max(AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT), FRAME_SIZE * 4);
        sRecordBuffer = new short[sRecordBufferSize];
        sRecordNullBuffer = new short[FRAME_SIZE];
    }

    private static void startPlayer() {
        // Each start creates a new thread.
        Thread playerThread = new PlayerThread();
        playerThread.start();
    }

    private static void startRecorder() {
        Thread recorderThread = new RecorderThread();
        recorderThread.start();
    }

    private static void stopPlayer() {
        // Only clears the flag; no track is released here.
        sPlaying = false;
    }

    private static void stopRecorder() {
        sRecording = false;
    }

    private static void closePlayer() {
    }

    private static void closeRecorder() {
    }

    static void receiveAudio() {
        // PJSIP fills sPlayerBuffer with one 160-sample frame, which is then written to sPlayer; a
        // short write is only logged, so sPlayer must already exist.
        PJSIPWrapper.receiveAudio(sPlayerBuffer, FRAME_SIZE);
        if (sPlayer.write(sPlayerBuffer, 0, FRAME_SIZE) != FRAME_SIZE) {
            Log.info("PJSIPAudio: write size != FRAME_SIZE");
        }
    }

    static void sendAudio() {
        // A short read is only logged, and the buffer is still sent as a full frame.
        if (sRecorder.read(sRecordBuffer, 0, FRAME_SIZE) != FRAME_SIZE) {
            Log.info("PJSIPAudio: read size != FRAME_SIZE");
        }

        if (sMute) {
            PJSIPWrapper.sendAudio(sRecordNullBuffer, FRAME_SIZE);
        } else {
            // Reduce volume
            if (useMediaMode()) {
                // Shifting each sample right by 2 divides it by 4 (about -12 dB), e.g. 1000
                // becomes 250.
                for (int i = 0; i < FRAME_SIZE; ++i) {
                    sRecordBuffer[i] >>= 2;
                }
            }
            PJSIPWrapper.sendAudio(sRecordBuffer, FRAME_SIZE);
        }
    }
    
    /**
     * In media mode the audio mode is toggled again before the microphone recorder is created with
     * sRecordBufferSize.
     */
    static AudioRecord crateRecorder() {
        if (useMediaMode()) {
            // Switch to in-call mode and back
            sAudioManager.setMode(AudioManager.MODE_IN_CALL);
            sAudioManager.setMode(AudioManager.MODE_NORMAL);
        }
        return new AudioRecord(AudioSource.MIC, 8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, sRecordBufferSize);
    }
    
    static AudioTrack cratePlayer() {
    	// In media mode the new track's gain is set from the current voice-call volume ratio, as
    	// in incVolume.
    	AudioTrack track = new AudioTrack(AudioManager.STREAM_VOICE_CALL, 8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, sPlayBufferSize, AudioTrack.MODE_STREAM);
    	if (useMediaMode()) {
    		float level = (float) sAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL) / sAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
    		track.setStereoVolume(level, level);
    	}
    	return track;
    }
    
    // Whether this device needs the audio mode workaround
    private static boolean useMediaMode() {
        // This is evaluated on every call, so the choice follows AppVersion.needsWorkaround each
        // time.
        return AppVersion.needsWorkaround();
    }
}
