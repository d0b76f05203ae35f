/*
 * Shows the preference screens and keeps the settings store, the default SharedPreferences and the
 * SIP session in step. onCreate copies the store into SharedPreferences before the screen loads so
 * the widgets show stored values. It then hides the video, server, advanced and XMPP parts and
 * starts listening for changes. Each change sets flags that record whether the SIP session needs a
 * full restart or only new account settings. onPause copies the preferences back into the store,
 * writes its file, applies the flagged work and clears the flags.
 */
package net.valmebex.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.jalvatra.sip.SipSession;

import net.valmebex.R;
import net.valmebex.VippieApplication;

public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Set by any preference change; tells onPause to unregister and reapply the account settings.
     */
    private boolean accountChanged;
    /**
     * Tells onPause to disconnect and reconnect the SIP session instead of doing the account-only
     * step.
     */
    private boolean serviceRestartNeeded;
    private boolean xmppChanged;

    private void updateStunServerEnabled() {
        Preference stunPreference = getPreferenceScreen().findPreference("settings_key_stun_server");
        if (stunPreference != null) {
            int natTraversal = 0;
            try {
                // The value is read as a string because the store writes every non-boolean setting
                // with putString; an empty or non-numeric value leaves the mode at 0, which
                // disables the field.
                natTraversal = Integer.parseInt(getPreferenceScreen().getSharedPreferences().getString("settings_key_nat_traversal", ""));
            } catch (Exception ignored) {
            }
            // The STUN server can only be edited for NAT traversal mode 2.
            stunPreference.setEnabled(natTraversal == 2);
        }
    }

    /**
     * True for null and for the empty string.
     */
    private static boolean isEmpty(String value) {
        return (value == null) || (value.equals(""));
    }

    private void updateSummaries() {
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        SharedPreferences sharedPreferences = preferenceScreen.getSharedPreferences();
        String userName = sharedPreferences.getString("settings_key_user_name", "");
        Preference userNamePreference = preferenceScreen.findPreference("settings_key_user_name");
        if (userNamePreference != null) {
            // Shows the entered value as the summary, or the stock hint string when the value is
            // null or empty.
            userNamePreference.setSummary(isEmpty(userName) ? getString(R.string.settings_key_user_name_summary) : userName);
        }
        String displayName = sharedPreferences.getString("settings_key_display_name", "");
        Preference displayNamePreference = preferenceScreen.findPreference("settings_key_display_name");
        if (displayNamePreference != null) {
            displayNamePreference.setSummary(isEmpty(displayName) ? getString(R.string.settings_key_display_name_summary) : displayName);
        }
        ListPreference nativeCallModePreference = (ListPreference) preferenceScreen.findPreference("settings_key_native_call_mode");
        if (nativeCallModePreference != null)
            nativeCallModePreference.setSummary(nativeCallModePreference.getEntry());
        String voice = sharedPreferences.getString("settings_key_voice", "");
        Preference voicePreference = preferenceScreen.findPreference("settings_key_voice");
        if (voicePreference != null) {
            voicePreference.setSummary(isEmpty(voice) ? getString(R.string.settings_key_voice_summary) : voice);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        // Runs before addPreferencesFromResource so the inflated preferences pick up the store's
        // values.
        VippieApplication.getSettings().getSettingsStore().saveToPreferences(PreferenceManager.getDefaultSharedPreferences(this));
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.layout.settings);
        // Registered before any edits, so every change made on this screen reaches
        // onSharedPreferenceChanged.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        preferenceScreen.removePreference(preferenceScreen.findPreference("settings_screen_video"));
        PreferenceScreen sipScreen = (PreferenceScreen) preferenceScreen.findPreference("settings_screen_sip");
        if (sipScreen != null) {
            sipScreen.removePreference(preferenceScreen.findPreference("settings_key_category_server"));
            sipScreen.removePreference(preferenceScreen.findPreference("settings_key_category_account_advanced"));
        }
        // The transport option is hidden only when the SIP engine reports the tunnel enabled.
        if (VippieApplication.getSipEngine().isTunnelEnabled()) {
            PreferenceCategory advancedCategory = (PreferenceCategory) preferenceScreen.findPreference("settings_key_category_account_advanced");
            if (advancedCategory != null) {
                advancedCategory.removePreference(preferenceScreen.findPreference("settings_key_transport"));
            }
        }
        PreferenceScreen xmppScreen = (PreferenceScreen) preferenceScreen.findPreference("settings_screen_xmpp");
        if (xmppScreen != null)
            preferenceScreen.removePreference(xmppScreen);
        // Summaries and the STUN field's enabled state are set once here, then again on each
        // change.
        updateSummaries();
        updateStunServerEnabled();
        this.serviceRestartNeeded = false;
        this.xmppChanged = false;
    }

    protected void onPause() {
        super.onPause();
        AppSettings appSettings = VippieApplication.getSettings();
        SettingsStore settingsStore = appSettings.getSettingsStore();
        // Preferences are copied into the store before save, so the file receives this screen's
        // edits.
        settingsStore.loadFromPreferences(getPreferenceScreen().getSharedPreferences());
        settingsStore.save();
        // Any exception here stops the remaining steps without notice, and the flags are still
        // cleared below.
        try {
            SipSession sipSession = VippieApplication.getSipEngine();
            // The codec provider is refreshed whenever the session is connected, whatever the
            // flags say.
            if (sipSession.isConnected())
                sipSession.getCodecProvider().refresh();
            // When both flags are set, unregister and applyAccountSettings are not called.
            if (this.serviceRestartNeeded) {
                sipSession.disconnect();
                sipSession.connect();
            } else if (this.accountChanged) {
                sipSession.unregister();
                VippieApplication.applyAccountSettings();
            }
            if (this.xmppChanged)
                appSettings.getXmppAccount();
        } catch (Exception ignored) {
        }
        // The edits are applied once; a later pause with no new change applies nothing.
        this.accountChanged = false;
        this.serviceRestartNeeded = false;
        this.xmppChanged = false;
    }

    protected void onResume() {
        super.onResume();
    }

    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Any key sets this, including keys unrelated to the account such as ringtone or
        // vibration.
        this.accountChanged = true;
        if ((key.equals("settings_key_outbound_proxy")) || (key.equals("settings_key_transport"))) {
            // Proxy, transport, NAT traversal and STUN server changes need a full disconnect and
            // reconnect of the SIP session.
            this.serviceRestartNeeded = true;
        } else {
            if (key.equals("settings_key_nat_traversal")) {
                // Enables or disables the STUN field at once to follow the new NAT traversal
                // value.
                updateStunServerEnabled();
                this.serviceRestartNeeded = true;
            } else if (key.equals("settings_key_stun_server")) {
                this.serviceRestartNeeded = true;
            }
        }
        // Refreshes the summaries so an edited name or voice shows on screen right away.
        updateSummaries();
    }
}
