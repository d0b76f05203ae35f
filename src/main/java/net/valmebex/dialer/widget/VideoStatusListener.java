package net.valmebex.dialer.widget;

/**
 * Receives progress updates as text plus an integer, and a finish notification.
 */
public abstract interface VideoStatusListener {
    public abstract void onProgress(String paramString, int paramInt);

    public abstract void onFinished();
}
