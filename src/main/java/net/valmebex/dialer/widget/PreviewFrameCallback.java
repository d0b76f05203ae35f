/*
 * Handles each camera preview frame while the preview runs. It sends the frame to VideoSender and
 * queues one preview restart when a send fails. It then paces frames to preview.frameRate by
 * sleeping on the callback thread. The timing window lives in CameraPreview's static
 * frameTimestamp and frameCounter, which all instances share. Finally it hands the buffer back
 * with addCallbackBuffer so the camera can reuse it.
 */
package net.valmebex.dialer.widget;

import android.hardware.Camera;
import android.os.Handler;

import com.jalvatra.video.VideoSender;

final class PreviewFrameCallback implements Camera.PreviewCallback {
    final CameraPreview preview;

    PreviewFrameCallback(CameraPreview preview) {
        this.preview = preview;
    }

    public final void onPreviewFrame(byte[] data, Camera camera) {
        if (preview.previewRunning) {


            // A zero timestamp marks a new measuring window, which starts at the first frame
            // received.
            if (CameraPreview.frameTimestamp == 0) {
                CameraPreview.frameTimestamp = System.currentTimeMillis();
            }

            try {

                VideoSender.writeFrame(data, data.length);
            } catch (Exception e) {

                // Setting restartPending before posting queues only one restart, even if sends
                // keep failing, until the restart clears the flag.
                if (preview.previewRunning && !preview.restartPending) {
                    // Try to restart the preview
                    preview.restartPending = true;
                    new Handler().post(new RestartPreviewTask(this));
                }
            }

            CameraPreview.frameCounter++;
            long now = System.currentTimeMillis();
            // Frame n is due n*(1000/frameRate) ms after the window start, and the code sleeps for
            // whatever gap remains. At 15 fps the integer delay is 66 ms, so frame 3 is due at 198
            // ms; if 150 ms have passed, it sleeps 48 ms.
            long delay = 1000 / preview.frameRate;

            long dueTime = delay * CameraPreview.frameCounter;
            delay = dueTime - (now - CameraPreview.frameTimestamp);
            if (delay > 0) {
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                }
                ;
            }
            // After frameRate frames, the measured rate is computed and the window restarts from
            // now, so pacing drift resets roughly once per window.
            if (CameraPreview.frameCounter >= preview.frameRate) {
                float fps = CameraPreview.frameCounter * 1000.0F / (now - CameraPreview.frameTimestamp);
                CameraPreview.frameTimestamp = now;
                CameraPreview.frameCounter = 0;
                String msg = "CameraPreview: Record fps = " + fps;
            }
        }
        camera.addCallbackBuffer(data);
    }

}
