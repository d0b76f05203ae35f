/*
 * Surface view that draws a call's remote video through a VideoRenderThread. Each created surface
 * starts a new render thread, size changes are forwarded to it, and destroying the surface or
 * calling stopRender stops it. An orientation tracker runs from construction until the view is
 * detached.
 */
package net.valmebex.dialer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.jalvatra.log.Log;
import com.jalvatra.sip.CallInfo;

/**
 *  Remote video view.
 */
public class VideoView extends SurfaceView implements SurfaceHolder.Callback {

    CallInfo call;
    VideoRenderThread renderThread;
    int rotation;
    private OrientationEventListener orientationListener;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        rotation = 0;
        init();
    }

    public VideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        rotation = 0;
        init();
    }

    private void init() {
        this.getHolder().addCallback(this);

        orientationListener = new OrientationTracker(this, getContext());
        // If orientation cannot be detected the listener stays disabled and only a log line is
        // written.
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        } else {
            Log.info("VideoView: Orientation can not be detected");
        }
    }

    public final void setCall(CallInfo call) {
        this.call = call;
    }

    /**
     *  Stop rendering thread.
     */
    public final void stopRender() {
        // Dropping the reference lets a later surfaceCreated start a fresh thread; surfaceChanged
        // is ignored while no thread exists.
        if (renderThread != null) {
            renderThread.stopRendering();
            renderThread = null;
        }
    }

    /**
     *  Surface create callback.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        VideoRenderThread newRenderThread = new VideoRenderThread(this, this.getHolder());
        // The field is set before start so stopRender can reach the thread as soon as it runs.
        renderThread = newRenderThread;
        
        newRenderThread.setPriority(Thread.MAX_PRIORITY);
        newRenderThread.start();
    }

    /**
     *  Send view size, surface was changed.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (renderThread != null) {
            renderThread.setViewSize(width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopRender();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the orientation updates that init enabled, once the view leaves its window.
        orientationListener.disable();
    }
}
