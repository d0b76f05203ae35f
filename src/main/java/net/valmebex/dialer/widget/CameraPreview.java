/*
 * Shows the local camera preview during a video call and feeds its frames to the video sender.
 * Once the surface exists and a call is set, a StartPreviewThread runs startPreview. It starts the
 * sender with the call's remote SDP, configures the camera, queues three frame buffers and
 * installs PreviewFrameCallback. stop() clears previewRunning, then releases camera and sender.
 * cameraId persists across starts: 0 means detect, and setFrontCamera changes it for the next
 * start.
 */
package net.valmebex.dialer.widget;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.jalvatra.account.AccountSettings;
import com.jalvatra.account.Resolution;
import com.jalvatra.sip.CallInfo;
import com.jalvatra.video.Video;
import com.jalvatra.video.VideoSender;

import net.valmebex.VippieApplication;
import net.valmebex.sip.SipCall;
import net.valmebex.util.AppVersion;

/**
 *  Self video view.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    SurfaceHolder surfaceHolder;
    private CallInfo call;
    private Handler handler;
    private Camera camera;
    private VideoSender videoStream;
    int frameRate;    
    private int cameraId;

    private int previewWidth;
    private int previewHeight;
    
    private int measuredWidth;
    private int measuredHeight;
    
    LayoutRefresher previewListener;
    boolean restartPending;
    boolean previewRunning;
    
    static long frameTimestamp;
    static int frameCounter;

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        handler = new PreviewHandler(this);
        camera = null;
        
        cameraId = 0;
        
        // A 4:3 ratio for onMeasure until startPreview loads the configured resolution into these
        // fields.
        previewWidth = 4;
        previewHeight = 3;

        measuredWidth = 0;
        measuredHeight = 0;
        
        restartPending = false;
        previewRunning = false;
        
        setupHolder();
    }
    
    public CameraPreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        handler = new PreviewHandler(this);
        camera = null;
        
        cameraId = 0;
        
        previewWidth = 4;
        previewHeight = 3;

        measuredWidth = 0;
        measuredHeight = 0;
        
        restartPending = false;
        previewRunning = false;
        
        setupHolder();
    }
    
    @Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	// The size is computed on the first measure only; once both values are nonzero they are
    	// reused, even after startPreview changes the preview resolution.
    	if (measuredWidth == 0 || measuredHeight == 0) {
	        int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
	        int viewHeight = MeasureSpec.getSize(heightMeasureSpec);
	        
	        // Width is two sevenths of the offered width, and height uses the inverted ratio for
	        // an upright preview: with 700x1000 offered and 4:3, width is 200 and height 200*4/3 =
	        // 266.
	        measuredWidth = viewWidth * 2 / 7;
	        measuredHeight = measuredWidth * previewWidth / previewHeight;
	        
	        // If that height does not fit, it becomes the offered height and width follows the
	        // same ratio: 700x200 offered gives 200 by 266, clamped to height 200 and width
	        // 200*3/4 = 150.
	        if (measuredHeight > viewHeight) {
	        	measuredHeight = viewHeight;
	        	measuredWidth = measuredHeight * previewHeight / previewWidth;
	        }
    	}
        
		setMeasuredDimension(measuredWidth, measuredHeight);
	}
    
    private void setupHolder() {
       	SurfaceHolder holder = this.getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }
    
    boolean startPreview(SurfaceHolder holder) {
    	boolean result = false;
    	
		try {            
        	videoStream = Video.getInstance().getSender();
        	
        	AccountSettings accountSettings = VippieApplication.getSettings();
        	frameRate = accountSettings.getFrameRate();
        	Resolution res = accountSettings.getResolution();
        	previewWidth = res.width;
        	previewHeight = res.height;
            int videoBitRate = accountSettings.getBitRate();

            // Needs call to be set; surfaceCreated starts this only when it is. The far end's SDP
            // gives the destination address, port and codec.
            videoStream.start(frameRate, previewWidth, previewHeight, videoBitRate, ((SipCall) this.call).getRemoteSdp());

            camera = Camera.open();
            
            Camera.Parameters previewParameters = camera.getParameters();
            previewParameters.setPreviewFormat(ImageFormat.NV21);
            previewParameters.setPreviewSize(previewWidth, previewHeight);
            previewParameters.setPreviewFrameRate(frameRate);                              
            
            // With cameraId 0 the id is detected: setting camera-id to 2 and reading back 2 keeps
            // 2, otherwise 1; if setting or reading throws, 1 is set instead.
            if (cameraId <= 0) {
                try {
                	previewParameters.set("camera-id", 2);
                	camera.setParameters(previewParameters);
                	previewParameters = camera.getParameters();
                	if (previewParameters.getInt("camera-id") == 2)
						cameraId = 2;
                	else
                		cameraId = 1;
                }
                catch (Exception e) {
                	previewParameters.set("camera-id", 1);
                	camera.setParameters(previewParameters);
                	cameraId = 1;
                }
            }
            else {
            	previewParameters.set("camera-id", cameraId);
            	camera.setParameters(previewParameters);
            }
            
            // setDisplayOrientation exists only from API level 8, and the 90 degree turn is
            // applied for camera 1 only.
            if (cameraId == 1 /* rear camera */ && AppVersion.getSdkVersion() >= 8)
            	camera.setDisplayOrientation(90);

            handler.sendEmptyMessage(1);
            
    		// NV21 uses 12 bits per pixel, so one frame needs width*height*3/2 bytes; 320x240
    		// gives 115200. Three such buffers are queued for the callback to reuse.
    		int length = previewWidth * previewHeight * 3 / 2;
    		byte[] buffer = new byte[length];
    		camera.addCallbackBuffer(buffer);
    		buffer = new byte[length];
    		camera.addCallbackBuffer(buffer);
    		buffer = new byte[length];
    		camera.addCallbackBuffer(buffer);
            
        	camera.setPreviewDisplay(holder);

        	// These static counters are shared by all instances and reset before the callback is
        	// installed, so each start counts from zero.
        	frameTimestamp = 0;
        	frameCounter = 0;
        	camera.setPreviewCallbackWithBuffer(new PreviewFrameCallback(this));
            camera.startPreview(); 
                
            result = true;
        } catch (Exception exception) {
            if (camera != null) {
                camera.release();
                camera = null;
            }
            if (videoStream != null) {
            	videoStream.stop();
                videoStream = null;
            }
        }
        
        return result;
    }
    
    /**
     *  Lets PreviewFrameCallback pass frames to the sender.
     */
    final void onPreviewStarted() {
    	previewRunning = true;
    }

    public final int getCameraId() {
    	return cameraId;
    }

    /**
     *  Sets current call being performed
     */
    public final void setCall(CallInfo call) {
        this.call = call;
    }
    
    public final void setPreviewListener(LayoutRefresher previewListener) {
    	this.previewListener = previewListener;
    }
    
    /**
     * Front keeps an already detected id 2 but turns 1 back into 0 so the next start detects
     * again; rear forces 1. Either applies only at the next startPreview.
     */
    public final void setFrontCamera(boolean front) {
    	if (front) {
    		if (cameraId == 1)
    			cameraId = 0; // detect camera again on next start
    	}
    	else
    		cameraId = 1; // use rear camera
    }
    
    protected final void stopPreview() {
    	if (camera != null) {
    		camera.stopPreview();
    	    camera.release();
    	    camera = null;
    	}
    	if (videoStream != null) {
    		videoStream.stop();
    		videoStream = null;
    	}
    }
    
    /**
     * previewRunning is cleared first, so frames stop being passed to the sender before it and the
     * camera are released.
     */
    public final void stop() {
    	previewRunning = false;
    	stopPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {    	
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.surfaceHolder = holder;
        // Preview needs a call because startPreview reads its remote SDP; the start runs on its
        // own thread, not on the caller's.
        if (surfaceHolder != null && call != null) {
    		new StartPreviewThread(this).start();
   		}
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        stop();
    }
}
