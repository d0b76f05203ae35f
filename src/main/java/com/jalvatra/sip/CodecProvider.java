/*
 * Supplies the codec array and a refresh step; AbstractCodecProvider's refresh applies the codecs
 * one by one.
 */
package com.jalvatra.sip;

/**
 * Codec source reached through SipSession.getCodecProvider.
 */
public interface CodecProvider
{
	void refresh();

	Codec[] getCodecs();
}
