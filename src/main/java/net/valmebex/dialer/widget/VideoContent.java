package net.valmebex.dialer.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import net.valmebex.R;
import net.valmebex.VippieApplication;
import com.jalvatra.sip.CallInfo;

/**
 *  Calling content shown for a video call.
 */
public class VideoContent extends CallingContent {
    private VideoView videoView;
    private CameraPreview cameraPreview;
    private CallInfo call;
    private boolean showVideo;
    private boolean showPreview;

    private Rect bounds = new Rect();

    public VideoContent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoContent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     *  Lays out the remote video over the whole view and the camera preview
     * in a bottom corner.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        videoView.layout(l, t, r, b);

        int w = cameraPreview.getMeasuredWidth();
        int h = cameraPreview.getMeasuredHeight();

        // Camera 2 swaps width and height and places the preview bottom right; any other id places
        // it bottom left. With l=0, r=480, b=800, w=137, h=182 that gives (298, 663, 480, 800) or
        // (0, 618, 137, 800).
        if (cameraPreview.getCameraId() == 2)
			bounds.set(r - h, b - w, r, b);
        else
        	bounds.set(l, b - h, l + w, b);
        
        cameraPreview.layout(bounds.left, bounds.top, bounds.right, bounds.bottom);

        videoView.layout(l, t, r, b);
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.calling_video_view;
    }

    @Override
    public void setVisibility(int visibility) {
        // Child surfaces are started or stopped before this view's own visibility changes.
        updateVisibility(visibility == VISIBLE);
        super.setVisibility(visibility);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        videoView = (VideoView) findViewById(R.id.calling_video_view);
        cameraPreview = (CameraPreview) findViewById(R.id.calling_camera_view);
        cameraPreview.setPreviewListener(new ContentLayoutRefresher(this));
    }

    /**
     *  Stops rendering surfaces, or redraws on make visible.
     */
    private void updateVisibility(boolean visible) {
        if (visible) {
        	boolean front = VippieApplication.getSettings().getCameraId() == 2;
        	cameraPreview.setFrontCamera(front);
            
            if (showPreview) {
            	// Draws the preview surface above the remote video surface.
            	cameraPreview.setZOrderMediaOverlay(true);
            	cameraPreview.setVisibility(VISIBLE);
            } else {
                cameraPreview.stop();
                cameraPreview.setVisibility(GONE);
            }

            if (showVideo) {
                videoView.setVisibility(VISIBLE);
            } else {
                videoView.stopRender();
                videoView.setVisibility(GONE);
            }
        } else {
            cameraPreview.stop();
            videoView.stopRender();

            cameraPreview.setVisibility(GONE);
            videoView.setVisibility(GONE);
        }
    }

    /**
     *  Updates transmitting / receiving video flags depending on call info.
     */
    private void updateState() {
        int direction = ((call != null) ?
                call.getDirection() : 0);

        /*
         *  Direction 1 hides both the remote video and the preview.
         */
        if (call != null && (call.isHeld() || call.isRemotelyHeld())) {
            // A call put on hold here (isHeld) or without active media (isRemotelyHeld: not yet
            // answered, or held by the other side) forces direction 1, and a null call gives 0;
            // in both cases neither view is shown.
            direction = 1;
        }

        // Directions 3 and 4 show remote video; 4 and 2 show the preview.
        if ((direction == 3) ||
                (direction == 4)) {
            showVideo = true;
        } else {
            showVideo = false;
        }

        if ((direction == 4) ||
                (direction == 2)) {
            showPreview = true;
        } else {
            showPreview = false;
        }
    }

    /**
     *  Sets the call whose video is shown.
     */
    public final void setCall(CallInfo call) {
        this.call = call;

        // Only recomputes the flags; refresh() applies them to the views.
        updateState();

        cameraPreview.setCall(call);
        videoView.setCall(call);
    }

    public final void refresh() {
        updateState();

        final boolean visible = getVisibility() == VISIBLE;
        updateVisibility(visible);
    }
}
