/*
 * Receives remote video frames and paints them onto a SurfaceHolder's canvas, centred, rotated and
 * scaled to fit the view. The outer loop fetches the receiver and initialises it from the call's
 * SDP file in the cache directory. It then sizes the pixel buffer and runs an inner loop that
 * reads and paints frames until an error or a stop request. Each session ends by freeing the
 * receiver before the next attempt. The holder object is the lock shared by the setters and the
 * drawing code, so rotation, view size and scale change only between frames.
 */
package net.valmebex.dialer.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceHolder;

import com.jalvatra.video.Video;
import com.jalvatra.video.VideoReceiver;

final class VideoRenderThread extends Thread {
    /**
     * Number of frames in each fps measuring window.
     */
    private final int batchSize;
    private Rect clipRect;
    private int frameHeight;
    private int frameWidth;
    private SurfaceHolder holder;
    private int[] pixels;
    private VideoReceiver player;
    private float scale;
    private int rotation;
    /**
     * running ends the current receiver session, and stopRequested ends the whole thread. Both are
     * volatile because other threads set them.
     */
    private volatile boolean running;
    private volatile boolean stopRequested;
    private int viewHeight;
    private int viewWidth;
    final VideoView view;

    public VideoRenderThread(VideoView view, SurfaceHolder holder) {
        this.view = view;
        scale = 1f;
        batchSize = 15;
        this.holder = holder;
        stopRequested = false;
    }

    /**
     * Fit-to-view scale: it fits the frame width first and falls back to fitting the height if the
     * scaled height would overflow. Any nonzero rotation is treated as a quarter turn, so width
     * and height are swapped. For example, a 720x1280 view and a 640x480 frame give scale 1.125
     * and a scaled height of 540, which fits.
     */
    private void updateScale() {
        int width = viewWidth;
        int height = viewHeight;
        if (rotation != 0) {
            int t = height;
            height = width;
            width = t;
        }
        scale = width * 1.0F / frameWidth;
        if (height - (int) (frameHeight * scale) < 0) {
            scale = height * 1.0F / frameHeight;
        }
    }

    public final void stopRendering() {
        if (player != null) {
            VideoReceiver.stop();
        }
        stopRequested = true;
        running = false;
    }

    public final void setRotation(int degrees) {
        synchronized (holder) {
            // Stored negated; the draw loop rotates the canvas by this value.
            rotation = (-degrees);
            updateScale();
            return;
        }
    }

    public final void setViewSize(int width, int height) {
        synchronized (holder) {
            viewWidth = width;
            viewHeight = height;
            updateScale();
        }
    }

    public final void run() {
        Paint localPaint = new Paint();
        localPaint.setColor(Color.WHITE);
        // Each pass is one receiver session, and a failed initialisation is retried on the next
        // pass until a stop is requested.
        while (!stopRequested) {

            player = Video.getInstance().getReceiver();

            long batchStart = System.currentTimeMillis();
            running = true;

            int frameCount = 0;
            try {
                try {
                    // Short pause before every initialisation attempt, which also spaces out the
                    // retries after a failure.
                    Thread.sleep(250L);
                } catch (InterruptedException e) {
                }

                // Initialise the receiver from the call's SDP file
                VideoReceiver.init(view.getContext().getCacheDir() + "/video" + view.call.getCallIdText() + ".sdp");

                frameWidth = VideoReceiver.getWidth();
                frameHeight = VideoReceiver.getHeight();
                // One int per pixel, refilled by every readFrame call.
                pixels = new int[frameWidth * frameHeight];
                updateScale();
            } catch (Exception e) {
                running = false;
                continue;
            }

            while (running) {

                if (stopRequested) {
                    running = false;
                    break;
                }

                Canvas localCanvas = null;
                try {

                    VideoReceiver.readFrame(pixels);

                    // Every 15 frames the playback rate is measured over the elapsed time and the
                    // window restarts.
                    if (++frameCount >= batchSize) {
                        long now = System.currentTimeMillis();
                        float fps = frameCount * 1000.0F / (now - batchStart);
                        batchStart = now;
                        frameCount = 0;

                        String msg = "VideoView: Play fps = " + fps;
                    }


                    // lockCanvas can return null when the surface is not ready; the frame is then
                    // skipped and the next one is read.
                    localCanvas = holder.lockCanvas(null);

                    if (localCanvas != null) {

                        try {
                            // Painting holds the holder lock so that setRotation and setViewSize
                            // cannot change scale or size partway through a frame.
                            synchronized (holder) {
                                localCanvas.drawRGB(0, 0, 0);

                                localCanvas.save();
                                // Moves the origin to the view centre, then rotates and scales
                                // about it. Drawing the bitmap at minus half its size centres it;
                                // for example, a 640x480 frame is drawn at (-320, -240).
                                localCanvas.translate(viewWidth / 2, viewHeight / 2);
                                if (rotation != 0) {
                                    localCanvas.rotate(rotation, 0, 0);
                                }
                                localCanvas.scale(scale, scale);
                                localCanvas.drawBitmap(pixels, 0, frameWidth, -frameWidth / 2, -frameHeight / 2, frameWidth, frameHeight, false, null);
                                localCanvas.restore();
                                // The optional clip rectangle is painted in white over the frame.
                                if (clipRect != null) {
                                    localCanvas.drawRect(clipRect, localPaint);
                                }

                            }
                        } catch (Exception e) {
                            running = false;

                        } finally {
                            // Unlocking in finally posts the canvas even when painting throws, so
                            // the surface is not left locked.
                            if (localCanvas != null) {
                                holder.unlockCanvasAndPost(localCanvas);
                            }

                        }


                    }
                } catch (Exception e) {
                    running = false;
                }

            }
            // Session cleanup: frees the receiver and resets the frame size and buffer before the
            // next outer pass or thread exit.
            if (player != null) {
                VideoReceiver.free();
                player = null;
            }
            frameWidth = (frameHeight = 0);
            pixels = null;
        }

    }
}
