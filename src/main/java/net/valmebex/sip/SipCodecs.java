package net.valmebex.sip;

import com.jalvatra.sip.Account;
import com.jalvatra.sip.AbstractEventSource;
import com.jalvatra.sip.SipSession;

import net.valmebex.VippieApplication;
import net.valmebex.settings.Setting;
import net.valmebex.settings.SettingsStore;

public final class SipCodecs extends AbstractEventSource
{
    private static final Account[] CODECS = new Account[] {
            new Account("G729", 128, 0),
            new Account("PCMU/8000", 32, 0),
            new Account("PCMA/8000", 64, 0),
            new Account("GSM/8000", 16, 0),
            new Account("speex/8000", 8, 0),
            new Account("iLBC/8000", 4, 0),
            new Account("H264/90000", 3, 1),
            new Account("H263-1998/90000", 2, 1),
            new Account("H263/90000", 1, 1)
    };

    protected SipCodecs()
    {
        // NOP
    }

    @Override
    public final void clearSession()
    {
        super.clearSession();
    }

    @Override
    public final void handleAccount(final Account codec)
    {
        try
        {
            final String description = codec.getName() + " - proirity: " + codec.getEffectiveRank();

            SipManager.getSipService().setCodecPriority(codec.getName(), codec.getEffectiveRank());
        }
        catch (final Exception e)
        {
            // ignore
        }
    }

    @Override
    public final void setSession(final SipSession sipSession)
    {
        super.setSession(sipSession);
    }

    @Override
    public final Account[] getAccounts()
    {
        return CODECS;
    }

    @Override
    public final void refresh()
    {
        final SettingsStore store = VippieApplication.getSettings().getSettingsStore();

        for (final Account codec : CODECS)
        {
            final boolean enabled;

            if (codec.isPrimary())
            {
                enabled = false;
            }
            else
            {
                final String key = ("settings_key_" + codec.getName()).replace("/", "_").replace("-", "_");
                final Setting setting = store.getSetting(key);

                enabled = setting != null ? setting.getBoolean() : false;
            }

            codec.setEnabled(enabled);
        }

        super.refresh();
    }
}
