/*
 * Exercises video calls on the calling screen. An incoming video call is answered with video, and
 * the camera preview and received frames are checked on surfaces. Hang-up, or an SDP without
 * video, must leave the video pipeline stopped. Robolectric surfaces cannot be drawn on, so the
 * DrawableSurface shadow supplies a holder whose canvas counts drawn bitmaps. createSurface()
 * fires the surface callbacks a shown view would get. Both tests start from ringingVideoCall(),
 * which stores the call id and controller in fields for later steps.
 */
package net.valmebex.dialer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.jalvatra.account.Resolution;
import com.jalvatra.video.Video;
import com.jalvatra.video.VideoException;
import com.jalvatra.video.VideoReceiver;
import com.jalvatra.video.VideoSender;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import net.valmebex.AppTestCase;
import net.valmebex.Main;
import net.valmebex.R;
import net.valmebex.VippieApplication;
import net.valmebex.dialer.widget.CameraPreview;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;

@Config(shadows = VideoCallTest.DrawableSurface.class)
public class VideoCallTest extends AppTestCase {
	/**
	 * The incoming call's id; the SDP test builds the file name video<callId>.sdp from it.
	 */
	private int callId;
	/**
	 * Kept so the first test can destroy the screen and check that it unregisters its sensor
	 * listener.
	 */
	private ActivityController<CallingActivity> controller;

	/** Robolectric's surface gives no canvas; this one counts the frames drawn on it. */
	@Implements(SurfaceView.class)
	public static class DrawableSurface extends ShadowSurfaceView {
		/**
		 * Counts only calls of the int[] overload of drawBitmap.
		 */
		final AtomicInteger drawn = new AtomicInteger();
		private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
			@Override
			public Canvas lockCanvas(Rect dirty) {
				return new Canvas() {
					@Override
					public void drawBitmap(int[] colors, int offset, int stride, int x, int y, int width, int height,
							boolean alpha, Paint paint) {
						drawn.incrementAndGet();
					}
				};
			}
		};

		/**
		 * getHolder and getFakeSurfaceHolder return the same holder, so the callbacks registered
		 * through the view are the ones createSurface() fires.
		 */
		@Override
		@Implementation
		protected SurfaceHolder getHolder() {
			return holder;
		}

		@Override
		public FakeSurfaceHolder getFakeSurfaceHolder() {
			return holder;
		}
	}

	/** From the start to a ringing incoming video call on the calling screen. */
	private CallingActivity ringingVideoCall() throws Exception {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// Main starts the dialer, and the dialer is built from the intent Main started.
		Robolectric.buildActivity(DialerActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		settle();
		callId = incoming("sip:200@sip.example", true);
		Intent intent = shadowOf(app).getNextStartedActivity();
		// Other starts may be queued before the calling screen; they are skipped, and a null means
		// the screen was never started.
		while (intent != null && !intent.getComponent().getClassName().equals(CallingActivity.class.getName())) {
			intent = shadowOf(app).getNextStartedActivity();
		}
		assertNotNull("calling screen opened", intent);
		controller = Robolectric.buildActivity(CallingActivity.class, intent).setup();
		return controller.get();
	}

	private static DrawableSurface surface(View view) {
		return (DrawableSurface) Shadow.extract(view);
	}

	/** Android creates a shown view's surface. */
	private static void createSurface(View view) {
		SurfaceHolder holder = ((SurfaceView) view).getHolder();
		for (SurfaceHolder.Callback callback : surface(view).getFakeSurfaceHolder().getCallbacks()) {
			// Each callback gets creation first, then a 480 by 640 size change.
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, 0, 480, 640);
		}
	}

	private static Camera camera(CameraPreview preview) throws Exception {
		// The camera is private to CameraPreview and is replaced on restart, so it is read again
		// each time.
		Field field = CameraPreview.class.getDeclaredField("camera");
		field.setAccessible(true);
		return (Camera) field.get(preview);
	}

	@Test
	@Config(qualifiers = "w640dp-h360dp")
	public void answeredVideoCallSendsPreviewDrawsReceivedFramesAndHangUpStopsBoth() throws Exception {
		SensorManager sensors = (SensorManager) app.getSystemService(android.content.Context.SENSOR_SERVICE);
		// An accelerometer is added so the calling screen's listener can be counted: one while
		// ringing, none after destroy.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		CallingActivity calling = ringingVideoCall();
		assertEquals(1, shadowOf(sensors).getListeners().size());
		View acceptVideo = calling.findViewById(R.id.btn_calling_accept_video);
		assertEquals(View.VISIBLE, acceptVideo.getVisibility());
		tap(acceptVideo);
		settle();
		assertEquals(View.VISIBLE, calling.findViewById(R.id.calling_content_video).getVisibility());
		View video = calling.findViewById(R.id.calling_video_view);
		CameraPreview preview = (CameraPreview) calling.findViewById(R.id.calling_camera_view);
		createSurface(video);
		createSurface(preview);
		// on this wide, short screen the preview takes the content's height and keeps its 3:4 shape
		int height = calling.findViewById(R.id.calling_content_video).getHeight();
		assertEquals(height, preview.getMeasuredHeight());
		// For example, a content height of 360 px gives a preview 270 px wide, with integer
		// division.
		assertEquals(height * 3 / 4, preview.getMeasuredWidth());

		waitFor(() -> camera(preview) != null && shadowOf(camera(preview)).isPreviewing());
		// A frame that the sender refuses (not of the configured size) restarts the camera; an
		// NV21 frame of that size is taken.
		Camera refused = camera(preview);
		shadowOf(refused).invokePreviewCallback(new byte[16]);
		// Idling the main looper lets the restart run before the old camera is checked as
		// released.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(refused).isReleased());
		Camera camera = camera(preview);
		assertTrue(shadowOf(camera).isPreviewing());
		Resolution size = VippieApplication.getSettings().getResolution();
		// An NV21 frame takes width × height × 3 / 2 bytes; at 176 × 144 that is 38016.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		shadowOf(camera).invokePreviewCallback(frame);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(camera, camera(preview));

		AtomicInteger drawn = surface(video).drawn;
		// At least two drawn frames show that received video keeps arriving; the receiver then
		// reports a width of 176.
		waitFor(() -> drawn.get() >= 2);
		assertEquals(176, VideoReceiver.getWidth());

		tap(calling.findViewById(R.id.btn_calling_endcall));
		settle();
		assertEquals(View.GONE, calling.findViewById(R.id.calling_content_video).getVisibility());
		assertTrue(shadowOf(camera).isReleased());
		waitFor(() -> VideoReceiver.getWidth() == 0);
		// The count is taken after the receiver stops and must stay the same for 400 ms, proving
		// that no frame is drawn later.
		int frames = drawn.get();
		Thread.sleep(400);
		assertEquals(frames, drawn.get());
		try {
			// After hang-up the sender refuses even a frame of the right size.
			VideoSender.writeFrame(frame, frame.length);
			fail("sender still takes frames");
		} catch (VideoException expected) {
		}
		// the closed screen's video view leaves the orientation sensor
		controller.destroy();
		assertEquals(0, shadowOf(sensors).getListeners().size());
	}

	@Test
	public void sdpWithoutVideoLeavesVideoOffAndCallConnected() throws Exception {
		CallingActivity calling = ringingVideoCall();
		tap(calling.findViewById(R.id.btn_calling_accept_video));
		settle();
		// Writes an SDP with only an audio media line to the file named for this call, for the
		// video side to find.
		try (FileWriter sdp = new FileWriter(new File(app.getCacheDir(), "video" + callId + ".sdp"))) {
			sdp.write("v=0\r\no=- 7 1 IN IP4 127.0.0.1\r\nm=audio 4028 RTP/AVP 0\r\n");
		}
		View video = calling.findViewById(R.id.calling_video_view);
		createSurface(video);
		// The sleep gives a receiver time to draw, and nothing must be drawn.
		Thread.sleep(800);
		assertEquals(0, surface(video).drawn.get());
		assertEquals(0, VideoReceiver.getWidth());
		settle();
		// The call stays connected and the screen stays open, so missing video does not end the
		// call.
		assertTrue(VippieApplication.getSipEngine().getCallManager().getForegroundCall().isConnected());
		assertFalse(calling.isFinishing());
		// An SDP without video gives the sender no destination either.
		try {
			// The same audio-only description, passed straight to the sender, is refused as well.
			Video.getInstance().getSender().start(10, 176, 144, 96000, "v=0\no=- 7 1 IN IP4 127.0.0.1\nm=audio 4028 RTP/AVP 0\n");
			fail("sender started without video");
		} catch (VideoException expected) {
		}
		tap(calling.findViewById(R.id.btn_calling_endcall));
		settle();
	}
}
