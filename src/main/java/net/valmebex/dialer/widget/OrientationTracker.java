package net.valmebex.dialer.widget;

import android.content.Context;
import android.view.OrientationEventListener;

final class OrientationTracker extends OrientationEventListener {
    final VideoView view;

    OrientationTracker(VideoView paramVideoView, Context paramContext) {
        // 3 is SensorManager.SENSOR_DELAY_NORMAL.
        super(paramContext, 3);
        view = paramVideoView;
    }

    public final void onOrientationChanged(int paramInt) {

        int newRotation = view.rotation;

        // Only readings within 15 degrees of 0, 90 or 270 change the rotation. For example, 80
        // gives 90 but 50 keeps the current value. -1 (orientation unknown) and readings near 180
        // are ignored.
        if (paramInt >= 0 &&
                (paramInt > 345 || paramInt < 15 ||
                        (paramInt > 75 && paramInt < 105) ||
                        (paramInt > 255 && paramInt < 285))) {

            if (paramInt > 345 || paramInt < 15)
                newRotation = 0;
            else if (paramInt > 75 && paramInt < 105)
                newRotation = 90;
            else if (paramInt > 255 && paramInt < 285)
                newRotation = 270;

            // The render thread is updated only on an actual change.
            if (newRotation != view.rotation) {
                view.rotation = newRotation;
                if (view.renderThread != null)
                    view.renderThread.setRotation(view.rotation);
            }

        }

    }
}
