/*
 * Checks the capture parameters and pulls the server, port, payload type and codec from SDP text,
 * then starts the native sender; stop frees it. The started flag keeps a second start or stop from
 * reaching the native layer, and reset clears the SDP-derived fields after a stop or a failed
 * parse.
 */
package com.jalvatra.video;

import com.jalvatra.log.Log;

public final class VideoSender {

	/**
	 * Set to true before senderInit runs, so it stays true even when the native init throws.
	 */
	private boolean started = false;

	private int fps;
	private int width;
	private int height;
	private int bitRate;
	private String server;
	private int port;
	private int payloadType;
	private int codec;

	VideoSender() {
	}

	/**
	 * Any negative native result becomes a VideoException.
	 */
	public static void writeFrame(byte[] frame, int codec) throws VideoException {
		if (Video.writeFrame(frame, codec) < 0) {
			throw new VideoException();
		}
	}

	/**
	 * Parses "o=" lines for the text after "IP4" (trimmed) as server. For "m=video 5004 RTP/AVP
	 * 96" it takes the tokens after "video", giving port 5004 and payloadType 96 from the third
	 * token. It then scans the following "a=" lines until a line of another type. "a=rtpmap:96
	 * H264/90000" sets codec 3, H263-1998 sets 2 and plain H263 sets 1. H263-1998 is tested before
	 * H263 because it contains that text. Any exception, including an empty line inside the scan,
	 * triggers reset.
	 */
	private boolean parseSdp(String sdp) {
		boolean result = false;
		String[] parts = sdp.split("\n");
		int count = parts.length;
		for (int i = 0; i < count; ++i) {
			String line = parts[i];
			if (line.length() == 0)
				continue;

			char type = line.charAt(0);
			if (type == 'o') {
				int index = line.indexOf("IP4");
				if (index >= 0) {
					server = line.substring(index + 3).trim();
				} else
					server = null;				
			} else if (type == 'm') {
				int index = line.indexOf("video");
				if (index > 0) {
					result = true;
					try {
						String[] parts2 = line.substring(index + 5).trim().split(" ");
						port = Integer.parseInt(parts2[0].trim());
						payloadType = Integer.parseInt(parts2[2].trim());
						for (int j = i + 1; j < count; ++j) {
							line = parts[j];
							type = line.charAt(0);
							if (type == 'a') {
								index = line.indexOf("rtpmap:");
								if (index > 0) {
									parts2 = line.substring(index + 7).trim().split(" ");
									int pt = Integer.parseInt(parts2[0].trim());
									if (pt == payloadType) {
										line = parts2[1].toUpperCase();
										index = line.indexOf("H264");
										if (index >= 0) {
											codec = 3;
											continue;
										}
										index = line.indexOf("H263-1998");
										if (index >= 0) {
											codec = 2;
											continue;
										}
										index = line.indexOf("H263");
										if (index >= 0) {
											codec = 1;
											continue;
										}
									}
								}
							} else break;
						}
					} catch (Exception e) {
						reset();
					}
				}
			}
		}
		return result;
	}

	/**
	 * fps, width, height and bitRate are not cleared here; the next start overwrites them.
	 */
	private void reset() {
		server = null;
		port = 0;
		payloadType = 0;
		codec = 0;
	}

	public final void stop() {
		if (started) {
			started = false;
			Video.senderFree();
			reset();
		} else
			Log.info("VideoSender: stop: not started");
	}

	public final void start(int fps, int width, int height, int bitRate, String sdp) throws VideoException {
		if (started) {
			Log.info("VideoSender: start: already started");
		} else {
			// Accepted ranges are fps 1..25, width 1..640, height 1..480 and bitRate
			// 48000..768000.
			if (fps <= 0 || fps > 25)
				throw new VideoException("VideoSender: setFps: parameter check ERROR");
			this.fps = fps;
			if (width <= 0 || width > 640 || height <= 0 || height > 480)
				throw new VideoException("VideoSender: setSize: parameter check ERROR");
			this.width = width;
			this.height = height;
			if (48000 > bitRate || bitRate > 768000)
				throw new VideoException("VideoSender: setbitRate: parameter check ERROR");
			this.bitRate = bitRate;
			// The return value is ignored, and the fields checked next decide whether the SDP was
			// usable.
			parseSdp(sdp);
			if (server == null || port <= 0 || codec <= 0) {
				reset();
				throw new VideoException("VideoSender: start: parameter check ERROR");
			}
			
			started = true;
			// A nonzero native status throws, but started has already been set.
			if (Video.senderInit(server, port, width, height, this.fps, codec, this.bitRate, payloadType) != 0) {
				throw new VideoException("VideoSender: start: native ERROR");
			}
		}
	}
}
