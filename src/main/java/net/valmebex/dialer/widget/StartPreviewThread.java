/*
 * Starts the camera preview, trying up to three times, and calls onPreviewStarted once after the
 * first attempt that succeeds.
 */
package net.valmebex.dialer.widget;

final class StartPreviewThread extends Thread {
    final CameraPreview preview;

    StartPreviewThread(CameraPreview preview) {
        this.preview = preview;
    }

    public final void run() {
        boolean ok = false;
        for (int i = 0; i < 3; i++) {
            ok = preview.startPreview(preview.surfaceHolder);
            if (ok) {
                preview.onPreviewStarted();
                break;
            }
        }

    }
}
