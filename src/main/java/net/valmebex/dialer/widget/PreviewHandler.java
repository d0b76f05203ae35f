/*
 * Handles preview messages: code 1 calls the preview listener's refresh when a listener is set,
 * and other codes just go to Handler's default handling.
 */
package net.valmebex.dialer.widget;

import android.os.Handler;
import android.os.Message;

final class PreviewHandler extends Handler {
    final CameraPreview preview;

    PreviewHandler(CameraPreview preview) {
        this.preview = preview;
    }

    public final void handleMessage(Message message) {
        switch (message.what) {
            case 1:
                if (preview.previewListener != null) {
                    preview.previewListener.refresh();
                }
                break;
        }

        super.handleMessage(message);

    }
}
