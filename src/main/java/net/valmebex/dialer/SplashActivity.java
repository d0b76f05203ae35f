/*
 * Shows the splash layout. In onCreate, message 0 is queued to SplashHandler four seconds ahead,
 * and the first touch removes that pending message before finishing. This way the delayed message
 * and the touch do not both act.
 */
package net.valmebex.dialer;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;

import net.valmebex.R;

public class SplashActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash);

        splashHandler.sendEmptyMessageDelayed(0, 4000);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        splashHandler.removeMessages(0);

        finish();

        return super.onTouchEvent(event);
    }

    /**
     * Created with the activity, so it exists before onCreate queues the delayed message.
     */
    private Handler splashHandler = new SplashHandler(this);
}
