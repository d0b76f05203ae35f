/*
 * Extends AccountSettings with access to the settings store, the XMPP account, the notification
 * and ringtone URIs, several integer options and the auto-start flag.
 */
package net.valmebex.settings;

import android.net.Uri;

import com.jalvatra.account.AccountSettings;

import net.valmebex.service.xmpp.XmppAccount;

public abstract interface AppSettings
    extends AccountSettings {
    public abstract SettingsStore getSettingsStore();

    public abstract XmppAccount getXmppAccount();

    public abstract Uri getNotificationUri();

    public abstract Uri getRingtoneUri();

    public abstract int getEchoCancellation();

    public abstract int getNativeCallMode();

    public abstract int getDtmfDuration();

    public abstract int getTransport();

    public abstract boolean isAutoStartEnabled();

    public abstract int getCameraId();

}
