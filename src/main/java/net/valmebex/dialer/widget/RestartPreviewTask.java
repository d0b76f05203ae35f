package net.valmebex.dialer.widget;

final class RestartPreviewTask implements Runnable {
    final PreviewFrameCallback callback;

    RestartPreviewTask(PreviewFrameCallback callback) {
        this.callback = callback;
    }

    /**
     * Stops, waits 250 ms and starts again. Clearing restartPending afterwards lets a later send
     * failure schedule another restart.
     */
    public final void run() {
        callback.preview.stopPreview();
        try {
            Thread.sleep(250);
        } catch (InterruptedException e) {

        }
        callback.preview.startPreview(callback.preview.surfaceHolder);
        callback.preview.restartPending = false;
    }
}
