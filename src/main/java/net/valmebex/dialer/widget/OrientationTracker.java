/*
 * Turns device orientation readings into a snapped rotation of 0, 90 or 270 degrees for a
 * VideoView. It stores the result in the view's rotation field and passes any change on to the
 * view's render thread.
 */
package net.valmebex.dialer.widget;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

final class OrientationTracker extends OrientationEventListener {
    final VideoView view;

    OrientationTracker(VideoView view, Context context) {
        super(context, SensorManager.SENSOR_DELAY_NORMAL);
        this.view = view;
    }

    public final void onOrientationChanged(int orientation) {

        int newRotation = view.rotation;

        // Negative readings, meaning the orientation is unknown, are ignored. So are angles
        // outside ±15 degrees of 0, 90 and 270, and the last rotation then holds. For example, 100
        // gives 90, while 50 or 180 keeps the previous value.
        if (orientation >= 0 &&
                (orientation > 345 || orientation < 15 ||
                        (orientation > 75 && orientation < 105) ||
                        (orientation > 255 && orientation < 285))) {

            if (orientation > 345 || orientation < 15)
                newRotation = 0;
            else if (orientation > 75 && orientation < 105)
                newRotation = 90;
            else if (orientation > 255 && orientation < 285)
                newRotation = 270;

            // Only a real change reaches the render thread, and the null check covers the time
            // before a render thread exists.
            if (newRotation != view.rotation) {
                view.rotation = newRotation;
                if (view.renderThread != null)
                    view.renderThread.setRotation(view.rotation);
            }

        }

    }
}
