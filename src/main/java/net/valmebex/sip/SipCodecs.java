/*
 * Supplies a fixed codec list and syncs it with the user's settings and the bound SIP service.
 * SipManager calls refresh once the service is bound; refresh sets each codec's enabled flag from
 * the settings store and then runs the base refresh. applyCodec pushes one codec's name and
 * effective rank to the service.
 */
package net.valmebex.sip;

import com.jalvatra.sip.Codec;
import com.jalvatra.sip.AbstractCodecProvider;
import com.jalvatra.sip.SipSession;

import net.valmebex.VippieApplication;
import net.valmebex.settings.Setting;
import net.valmebex.settings.SettingsStore;

public final class SipCodecs extends AbstractCodecProvider
{
    /**
     * Shared static objects: refresh changes the enabled flag on these same instances, and
     * getCodecs returns the array itself.
     */
    private static final Codec[] CODECS = new Codec[] {
            new Codec("G729", 128, 0),
            new Codec("PCMU/8000", 32, 0),
            new Codec("PCMA/8000", 64, 0),
            new Codec("GSM/8000", 16, 0),
            new Codec("speex/8000", 8, 0),
            new Codec("iLBC/8000", 4, 0),
            new Codec("H264/90000", 3, 1),
            new Codec("H263-1998/90000", 2, 1),
            new Codec("H263/90000", 1, 1)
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
    public final void applyCodec(final Codec codec)
    {
        try
        {
            final String description = codec.getName() + " - proirity: " + codec.getEffectiveRank();

            // Any failure, such as no bound service, is swallowed, so that codec's priority in the
            // service stays unchanged.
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
    public final Codec[] getCodecs()
    {
        return CODECS;
    }

    @Override
    public final void refresh()
    {
        final SettingsStore store = VippieApplication.getSettings().getSettingsStore();

        for (final Codec codec : CODECS)
        {
            final boolean enabled;

            // Video codecs are always disabled, whatever the settings hold.
            if (codec.isVideo())
            {
                enabled = false;
            }
            else
            {
                // Slashes and hyphens become underscores, e.g. "PCMU/8000" looks up
                // "settings_key_PCMU_8000".
                final String key = ("settings_key_" + codec.getName()).replace("/", "_").replace("-", "_");
                final Setting setting = store.getSetting(key);

                // An audio codec with no stored setting is disabled.
                enabled = setting != null ? setting.getBoolean() : false;
            }

            codec.setEnabled(enabled);
        }

        // All flags are set before the base refresh runs, so it sees the complete new set.
        super.refresh();
    }
}
