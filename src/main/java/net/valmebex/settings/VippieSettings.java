/*
 * Holds one lazily built instance whose store is a SettingsStore over the private settings file,
 * and load replaces that store with a freshly read one. Each getter looks a key up in the store
 * and converts the stored value; a few map it to fixed numbers or objects. Changes stay in the
 * store object until saved: validate repairs integer settings in place, and only apply or an
 * accepted activate write the file.
 */
package net.valmebex.settings;

import android.net.Uri;

import com.jalvatra.account.Resolution;

import java.io.IOException;
import java.util.Iterator;

import net.valmebex.VippieApplication;
import net.valmebex.service.xmpp.XmppAccount;

/**
 * The app's settings. Every getter reads its value from the SettingsStore on each call, so edits
 * made through SettingsActivity show at once, and resetInstance makes the next getInstance re-read
 * the file.
 */
public final class VippieSettings implements AppSettings {
    /** The private file the SettingsStore keeps. */
    public static final String FILE_NAME = "settings";

    /** Echo canceller tail length in milliseconds, used while echo cancellation is on. */
    private static final int EC_TAIL = 200;

    /** Length of each DTMF tone in milliseconds. */
    private static final int DTMF_DURATION = 160;

    /** Frame sizes by settings_key_video_res index; VideoSender takes at most 640x480. */
    private static final int[][] RESOLUTIONS = {{176, 144}, {320, 240}, {352, 288}, {640, 480}};

    /**
     * Null until the first getInstance, and again after resetInstance.
     */
    private static VippieSettings instance;

    /**
     * Set only by load; every getter, validate and apply go through whichever store was read last.
     */
    private SettingsStore store;

    private VippieSettings() {
        load();
    }

    /**
     * Synchronized so that two threads making the first call at once still build only one instance
     * and read the file once.
     */
    public static synchronized AppSettings getInstance() {
        if (instance == null) {
            instance = new VippieSettings();
        }
        return instance;
    }

    /**
     * Only drops the reference: code still holding the old instance keeps using its old store.
     */
    public static synchronized void resetInstance() {
        instance = null;
    }

    private String getString(String key) {
        return store.getSetting(key).getValue();
    }

    private int getInt(String key) {
        return store.getSetting(key).getInt();
    }

    private boolean getBoolean(String key) {
        return store.getSetting(key).getBoolean();
    }

    /**
     * Null, empty and the literal text "null" all count as unset and give a null Uri, so callers
     * can pick their own default; SipAlertManager then falls back to the system ringtone.
     */
    private Uri getUri(String key) {
        String value = getString(key);
        if (value == null || value.equals("") || value.equals("null"))
            return null;
        return Uri.parse(value);
    }

    /**
     * Integer.parseInt also throws NumberFormatException for null, so a missing value counts as
     * not an int.
     */
    private static boolean isInt(String value) {
        try {
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Asks the licence server about the serial. An accepted serial is stored and saved, so the app
     * counts as activated from then on.
     */
    public boolean activate(String serial) throws IOException {
        // An IOException from the check reaches the caller, and a rejected serial leaves the store
        // unchanged.
        if (!LicenceServer.checkSerial(serial))
            return false;
        store.getSetting("settings_key_activation_code").setValue(serial);
        // Saved at once, so the activation survives even if apply is never called.
        store.save();
        return true;
    }

    public boolean isActivated() {
        // A null or empty code means not activated.
        String code = getString("settings_key_activation_code");
        return code != null && !code.equals("");
    }

    public void load() {
        // A new store re-reads the file, so changes made on the previous store object and never
        // saved are no longer seen here.
        store = new SettingsStore(VippieApplication.getContext(), FILE_NAME);
    }

    public void validate() {
        Iterator iterator = store.getSettings().iterator();
        while (iterator.hasNext()) {
            Setting setting = (Setting) iterator.next();
            // Applies only to type 1 settings whose default parses as an int. A current value such
            // as "abc" or null is reset to the default, for example "5"; the change stays in
            // memory until apply.
            if (setting.getType() == 1 && isInt(setting.getDefaultValue()) && !isInt(setting.getValue()))
                setting.setValue(setting.getDefaultValue());
        }
    }

    public void apply() {
        store.save();
    }

    public String getUserName() {
        return getString("settings_key_user_name");
    }

    public String getPassword() {
        return getString("settings_key_password");
    }

    public String getDomain() {
        return getString("settings_key_sip_server");
    }

    public String getAuthUserName() {
        return getString("settings_key_auth_user_name");
    }

    public String getDisplayName() {
        return getString("settings_key_display_name");
    }

    public String getOutboundProxy() {
        return getString("settings_key_outbound_proxy");
    }

    public int getEchoCancellation() {
        // Gives 200 while the switch is on and 0 while it is off.
        return getBoolean("settings_key_ec") ? EC_TAIL : 0;
    }

    public int getNativeCallMode() {
        return getInt("settings_key_native_call_mode");
    }

    public int getDtmfDuration() {
        return DTMF_DURATION;
    }

    /**
     * The SIP transport: 1 is TCP.
     */
    public int getTransport() {
        return getInt("settings_key_transport");
    }

    public boolean isAutoStartEnabled() {
        return getBoolean("settings_key_service_auto_start");
    }

    public boolean isKeyTonesEnabled() {
        return getBoolean("settings_key_keytones");
    }

    public boolean isVibrationEnabled() {
        return getBoolean("settings_key_vibration");
    }

    public String getVoiceNumber() {
        String voice = getString("settings_key_voice");
        // Empty string in place of null, so callers never get null.
        return voice != null ? voice : "";
    }

    public int getFrameRate() {
        return getInt("settings_key_video_fps");
    }

    public Resolution getResolution() {
        // The stored index picks the row: 1 gives 320x240. An index outside 0 to 3 throws
        // ArrayIndexOutOfBoundsException.
        int[] size = RESOLUTIONS[getInt("settings_key_video_res")];
        return new Resolution(size[0], size[1]);
    }

    public int getBitRate() {
        return getInt("settings_key_video_bps");
    }

    /**
     * 2 is the front camera, 1 the back one.
     */
    public int getCameraId() {
        return getBoolean("settings_key_video_front_camera") ? 2 : 1;
    }

    public SettingsStore getSettingsStore() {
        return store;
    }

    public XmppAccount getXmppAccount() {
        // A new account object is built on every call from the current values; the service, port,
        // user and password come from settings, and the remaining arguments are always null,
        // false, 0 and null.
        return new XmppAccount(getString("settings_key_xmpp_server"), getInt("settings_key_xmpp_port"),
                getString("settings_key_xmpp_service"), null, getString("settings_key_xmpp_user_name"),
                getString("settings_key_xmpp_password"), false, 0, null);
    }

    public Uri getRingtoneUri() {
        return getUri("settings_key_ringtone");
    }

    public Uri getNotificationUri() {
        return getUri("settings_sms_key_ringtone");
    }
}
