/*
 * Keeps the app's settings as a fixed map of Setting objects keyed by preference key, saved in a
 * private file of key=value lines. The constructor registers every key with its default and then
 * reads the file over them; without a file it loads the default SharedPreferences instead and
 * writes the file. loadFromPreferences and saveToPreferences copy values between the map and a
 * SharedPreferences by each setting's type, and save rewrites the file. A caller editing through
 * preferences therefore saves to them first and loads back before saving.
 */
package net.valmebex.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.jalvatra.log.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.valmebex.VippieApplication;

public final class SettingsStore
{
    private Context context = null;
    private String fileName = null;
    /**
     * A raw map from key to Setting; only the constructor adds entries, so the set of keys is
     * fixed after construction.
     */
    private Map settings;

    public SettingsStore(Context context, String fileName)
    {
        this.context = context;
        this.fileName = fileName;
        settings = new HashMap();
        settings.put("settings_key_user_name", new Setting("settings_key_user_name", ""));
        settings.put("settings_key_password", new Setting("settings_key_password", ""));
        settings.put("settings_key_display_name", new Setting("settings_key_display_name", ""));
        settings.put("settings_key_sip_server", new Setting("settings_key_sip_server", ""));
        // Integer defaults become type-1 strings, so 5060 is kept as "5060" and written to
        // preferences with putString.
        settings.put("settings_key_sip_port", new Setting("settings_key_sip_port", 5060));
        settings.put("settings_key_auth_user_name", new Setting("settings_key_auth_user_name", ""));
        settings.put("settings_key_outbound_proxy", new Setting("settings_key_outbound_proxy", ""));
        settings.put("settings_key_nat_traversal", new Setting("settings_key_nat_traversal", 0));
        settings.put("settings_key_stun_server", new Setting("settings_key_stun_server", ""));
        settings.put("settings_key_xmpp_user_name", new Setting("settings_key_xmpp_user_name", ""));
        settings.put("settings_key_xmpp_password", new Setting("settings_key_xmpp_password", ""));
        settings.put("settings_key_xmpp_server", new Setting("settings_key_xmpp_server", ""));
        settings.put("settings_key_xmpp_port", new Setting("settings_key_xmpp_port", 5222));
        settings.put("settings_key_xmpp_service", new Setting("settings_key_xmpp_service", ""));
        settings.put("settings_key_xmpp_register_on_startup", new Setting("settings_key_xmpp_register_on_startup", true));
        settings.put("settings_key_xmpp_presence", new Setting("settings_key_xmpp_presence", 2));
        settings.put("settings_key_xmpp_presence_status", new Setting("settings_key_xmpp_presence_status", ""));
        settings.put("settings_key_default_call", new Setting("settings_key_default_call", 0));
        settings.put("settings_key_video_front_camera", new Setting("settings_key_video_front_camera", true));
        settings.put("settings_key_video_bps", new Setting("settings_key_video_bps", 96000));
        settings.put("settings_key_video_res", new Setting("settings_key_video_res", 2));
        settings.put("settings_key_video_fps", new Setting("settings_key_video_fps", 10));
        // The ringtone defaults come from the system and can be null when none is set.
        settings.put("settings_key_ringtone", new Setting("settings_key_ringtone", getDefaultRingtoneUri(context)));
        settings.put("settings_sms_key_ringtone", new Setting("settings_sms_key_ringtone", getDefaultNotificationUri(context)));
        settings.put("settings_key_keytones", new Setting("settings_key_keytones", true));
        settings.put("settings_key_vibration", new Setting("settings_key_vibration", true));
        settings.put("settings_key_bluetooth", new Setting("settings_key_bluetooth", false));
        settings.put("settings_key_ec", new Setting("settings_key_ec", false));
        settings.put("settings_key_voice", new Setting("settings_key_voice", ""));
        settings.put("settings_key_transport", new Setting("settings_key_transport", 0));
        settings.put("settings_key_native_call_mode", new Setting("settings_key_native_call_mode", 0));
        settings.put("settings_key_service_auto_start", new Setting("settings_key_service_auto_start", true));
        settings.put("settings_key_G729", new Setting("settings_key_G729", true));
        settings.put("settings_key_PCMU_8000", new Setting("settings_key_PCMU_8000", true));
        settings.put("settings_key_PCMA_8000", new Setting("settings_key_PCMA_8000", true));
        settings.put("settings_key_GSM_8000", new Setting("settings_key_GSM_8000", true));
        settings.put("settings_key_speex_8000", new Setting("settings_key_speex_8000", true));
        settings.put("settings_key_iLBC_8000", new Setting("settings_key_iLBC_8000", true));
        settings.put("settings_key_H264_90000", new Setting("settings_key_H264_90000", false));
        settings.put("settings_key_H263_1998_90000", new Setting("settings_key_H263_1998_90000", false));
        settings.put("settings_key_H263_90000", new Setting("settings_key_H263_90000", false));
        settings.put("settings_key_activation_code", new Setting("settings_key_activation_code", ""));
        settings.put("settings_key_dtmf_mode", new Setting("settings_key_dtmf_mode", 0));
        // Runs last so values from the file replace the defaults above; a key not registered above
        // is only logged when read.
        readSettings();
    }

    static String getDefaultRingtoneUri(Context context) {
        // The result is null when no default is set.
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
        if (uri == null)
            return null;
        return uri.toString();
    }

    static String getDefaultNotificationUri(Context context) {
        // The result is null when no default is set.
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
        if (uri == null)
            return null;
        return uri.toString();
    }

    // Reads "key=value" lines from the settings file.
    private void readSettings() {
        DataInputStream inputStream = null;
        try {
            // readLine maps each byte to one char. writeSettings writes UTF-8, so a line that is
            // valid UTF-8 is decoded as such; any other line, as a file of single-byte chars holds
            // it, is kept as read.
            inputStream = new DataInputStream(new BufferedInputStream(this.context.openFileInput(this.fileName)));
            String line;
            // readLine ends a line at a newline, a carriage return or both; any exception other
            // than a missing file ends the loop, keeping the values from lines already read.
            while ((line = inputStream.readLine()) != null) {
                try {
                    // Example: the UTF-8 bytes C3 A9 arrive as two chars, getBytes with ISO-8859-1
                    // restores the two bytes, and decoding yields é.
                    line = StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(line.getBytes(StandardCharsets.ISO_8859_1))).toString();
                } catch (CharacterCodingException singleByte) {
                }
                int separator = line.indexOf('=');
                // Lines without '=' or starting with it are skipped; "a=b=c" splits at the first
                // '=' into key a and value b=c, and "a=" gives an empty value.
                if (separator > 0) {
                    String key = line.substring(0, separator);
                    String value = line.substring(separator + 1);
                    Setting setting = (Setting) this.settings.get(key);
                    if (setting != null) {
                        setting.setValue(value);
                    } else {
                        // Unknown keys change nothing and are lost at the next write.
                        Log.info("Unknow setting: " + key);
                    }
                }
            }
        } catch (FileNotFoundException notFound) {
            // No settings file yet: take the values from the default preferences and write them out.
            loadFromPreferences(PreferenceManager.getDefaultSharedPreferences(VippieApplication.getContext()));
            // Writing at once means the next construction reads the file instead of the
            // preferences.
            writeSettings();
        } catch (Exception ignored) {
        } finally {
            // The stream is closed on every path, and a failure to close is ignored.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ignored) {
                }
            }
        }
    }


    private void writeSettings() {
        DataOutputStream outputStream = null;
        try {
            // The file is replaced each time. Lines follow
            // HashMap order, which is unspecified. A value containing a newline would split into
            // two lines on the next read.
            outputStream = new DataOutputStream(new BufferedOutputStream(this.context.openFileOutput(this.fileName, Context.MODE_PRIVATE)));
            Iterator iterator = this.settings.values().iterator();
            while (iterator.hasNext()) {
                Setting setting = (Setting) iterator.next();
                // Each line is UTF-8, matching the decoding in readSettings; a null value is
                // written as the text null.
                outputStream.write((setting.getKey() + "=" + setting.getValue() + "\n").getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception ignored) {
        } finally {
            // Write errors are dropped, so save returns normally whether or not the file was
            // written.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public final void save()
    {
        // Writes the current map, not the preferences; callers copy preferences in first with
        // loadFromPreferences.
        writeSettings();
    }

    final Collection getSettings() {
        // Returns the map's live values view, so changes to these Setting objects change the
        // store.
        return this.settings.values();
    }

    public final Setting getSetting(String key) {
        // Returns null for a key not registered in the constructor.
        return (Setting) this.settings.get(key);
    }

    /**
     * Overwrites every setting from prefs; a key missing from prefs resets that setting to its
     * default, not to its current value.
     */
    public final void loadFromPreferences(SharedPreferences prefs) {
        Iterator iterator = this.settings.values().iterator();
        while (true) {
            if (!iterator.hasNext())
                return;
            Setting setting = (Setting) iterator.next();
            switch (setting.getType()) {
                default:
                    break;
                case 1:
                    // String-typed settings, integer ones included, are read with getString, so
                    // the preference must hold a string under that key.
                    setting.setValue(prefs.getString(setting.getKey(), setting.getDefaultValue()));
                    break;
                case 2:
                    // Boolean settings fall back to parsing the default, so a default of true
                    // gives true when the key is absent.
                    setting.setValue(prefs.getBoolean(setting.getKey(), setting.getDefaultBoolean()));
                    break;
                case 3:
                    setting.setValue(prefs.getInt(setting.getKey(), setting.getDefaultInt()));
                    break;
            }
        }
    }

    /**
     * Copies every setting into prefs through one editor; commit writes them together and blocks
     * until they are stored.
     */
    public final void saveToPreferences(SharedPreferences prefs) {
        Iterator iterator = this.settings.values().iterator();
        SharedPreferences.Editor editor = prefs.edit();
        Setting setting;
        while (true) {
            if (!iterator.hasNext()) {
                editor.commit();
                return;
            }
            setting = (Setting) iterator.next();
            switch (setting.getType()) {
                default:
                    break;
                case 1:
                    editor.putString(setting.getKey(), setting.getValue());
                    break;
                case 2:
                    // The stored string is parsed, so anything other than "true" in any letter
                    // case is written as false.
                    editor.putBoolean(setting.getKey(), setting.getBoolean());
                    break;
                case 3:
                    editor.putInt(setting.getKey(), setting.getInt());
                    break;
            }
        }
    }
}
