/*
 * Loads the native "video" library and exposes its sender and receiver entry points. It also acts
 * as a lazy singleton that holds one VideoSender and one VideoReceiver, and those classes call the
 * natives declared here.
 */
package com.jalvatra.video;

public class Video {

	static {
		// Runs when the class is first initialized, so the library is loaded before any native
		// method can be called.
		System.loadLibrary("video");
	}

    private VideoSender sender;
    private VideoReceiver receiver;
    private static Video instance;
	
	private Video() {
        sender = new VideoSender();
        receiver = new VideoReceiver();
    }

    public static final Video getInstance() {
    	// The null check and creation happen under the class lock, so concurrent first calls
    	// create only one instance.
    	synchronized (Video.class) {
    		if (instance == null) {
    			instance = new Video();
    		}
    	}
		return instance;
	}
	
    /**
     * Native methods.
     */
    protected static final native int senderInit(String server, int port, int width, int height, int fps, int codec, int bitRate, int rtpPT);
    protected static final native void senderFree();
    protected static final native int writeFrame(byte[] frame, int codec);
    protected static final native int receiverInit(String sdp);
    protected static final native void receiverFree();
    protected static final native void receiverStop();
    protected static final native int receiverGetWidth();
    protected static final native int receiverGetHeight();
    protected static final native int readFrame(int[] frame, boolean key);

    public final VideoSender getSender() {
		return sender;
	}

    public final VideoReceiver getReceiver() {
		return receiver;
	}
}
