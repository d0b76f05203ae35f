/*
 * Base codec provider that holds an optional session. refresh pulls the codec array from the
 * subclass's getCodecs and passes each element to its applyCodec.
 */
package com.jalvatra.sip;

public abstract class AbstractCodecProvider implements CodecProvider {
	private SipSession session;

	protected void clearSession() {
		session = null;
	}

	public abstract void applyCodec(Codec codec);

	protected void setSession(SipSession session) {
		this.session = session;
	}

	/**
	 * Calls applyCodec once per codec, in array order; getCodecs must not return null.
	 */
	public void refresh() {
		Codec[] codecs = getCodecs();

		for(int index = 0, size = codecs.length; index < size; index++) {
			applyCodec(codecs[index]);
		}
	}
}
