/*
 * Stand-in for the native video library libvideo.so (System.loadLibrary("video") in
 * com.jalvatra.video.Video), which encodes camera frames to RTP and decodes the peer's stream.
 * No codec and no network here: the sender keeps the destination, size, rate and codec it is
 * given and counts the NV21 frames it accepts; the receiver reads the call's SDP file, takes the
 * frame size from an "a=framesize:<pt> <w>-<h>" line (176x144 when the m=video line has none)
 * and fills every frame with one plain colour. Plain C and JNI only, for any architecture.
 */
#define _POSIX_C_SOURCE 199309L
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define DEFAULT_WIDTH 176
#define DEFAULT_HEIGHT 144
#define FRAME_COLOUR ((jint) 0xFF2060A0)

static char sender_server[256];
static int sender_port, sender_width, sender_height, sender_fps, sender_codec, sender_bitrate, sender_pt;
static volatile int sender_ready;
static volatile long sender_frames;

static volatile int receiver_width, receiver_height, receiver_ready, receiver_stopped;

JNIEXPORT jint JNICALL Java_com_jalvatra_video_Video_senderInit(JNIEnv *env, jclass cls, jstring server,
		jint port, jint width, jint height, jint fps, jint codec, jint bitRate, jint rtpPT)
{
	const char *s;

	if (server == NULL || port <= 0 || width <= 0 || height <= 0 || fps <= 0)
		return -1;
	s = (*env)->GetStringUTFChars(env, server, NULL);
	if (s == NULL)
		return -1;
	strncpy(sender_server, s, sizeof(sender_server) - 1);
	sender_server[sizeof(sender_server) - 1] = '\0';
	(*env)->ReleaseStringUTFChars(env, server, s);
	sender_port = port;
	sender_width = width;
	sender_height = height;
	sender_fps = fps;
	sender_codec = codec;
	sender_bitrate = bitRate;
	sender_pt = rtpPT;
	sender_frames = 0;
	sender_ready = 1;
	return 0;
}

JNIEXPORT void JNICALL Java_com_jalvatra_video_Video_senderFree(JNIEnv *env, jclass cls)
{
	sender_ready = 0;
	sender_server[0] = '\0';
	sender_port = sender_width = sender_height = sender_fps = sender_codec = sender_bitrate = sender_pt = 0;
}

/* Accepts one NV21 frame of the configured size (12 bits a pixel). */
JNIEXPORT jint JNICALL Java_com_jalvatra_video_Video_writeFrame(JNIEnv *env, jclass cls, jbyteArray frame, jint codec)
{
	if (!sender_ready || frame == NULL)
		return -1;
	if ((*env)->GetArrayLength(env, frame) < sender_width * sender_height * 3 / 2)
		return -1;
	sender_frames++;
	return 0;
}

/* sdp: path of the call's SDP file. Fails without a readable file holding an m=video line. */
JNIEXPORT jint JNICALL Java_com_jalvatra_video_Video_receiverInit(JNIEnv *env, jclass cls, jstring sdp)
{
	const char *path;
	FILE *file;
	char line[512];
	int video = 0, in_video = 0, width = DEFAULT_WIDTH, height = DEFAULT_HEIGHT, w, h;

	if (sdp == NULL)
		return -1;
	path = (*env)->GetStringUTFChars(env, sdp, NULL);
	if (path == NULL)
		return -1;
	file = fopen(path, "r");
	(*env)->ReleaseStringUTFChars(env, sdp, path);
	if (file == NULL)
		return -1;
	while (fgets(line, sizeof(line), file) != NULL) {
		if (strncmp(line, "m=", 2) == 0) {
			in_video = strncmp(line, "m=video ", 8) == 0 && atoi(line + 8) > 0;
			video |= in_video;
		} else if (in_video && strncmp(line, "a=framesize:", 12) == 0
				&& sscanf(line + 12, "%*d %d-%d", &w, &h) == 2 && w > 0 && h > 0) {
			width = w;
			height = h;
		}
	}
	fclose(file);
	receiver_ready = 0;
	if (!video)
		return -1;
	receiver_width = width;
	receiver_height = height;
	receiver_stopped = 0;
	receiver_ready = 1;
	return 0;
}

JNIEXPORT void JNICALL Java_com_jalvatra_video_Video_receiverFree(JNIEnv *env, jclass cls)
{
	receiver_ready = 0;
	receiver_width = receiver_height = 0;
}

JNIEXPORT void JNICALL Java_com_jalvatra_video_Video_receiverStop(JNIEnv *env, jclass cls)
{
	receiver_stopped = 1;
}

JNIEXPORT jint JNICALL Java_com_jalvatra_video_Video_receiverGetWidth(JNIEnv *env, jclass cls)
{
	return receiver_width;
}

JNIEXPORT jint JNICALL Java_com_jalvatra_video_Video_receiverGetHeight(JNIEnv *env, jclass cls)
{
	return receiver_height;
}

/* Fills frame (one ARGB int a pixel) after about a tenth of a second, as a 10 fps stream would. */
JNIEXPORT jint JNICALL Java_com_jalvatra_video_Video_readFrame(JNIEnv *env, jclass cls, jintArray frame, jboolean key)
{
	struct timespec pause = { 0, 100000000L };
	jint *pixels;
	jsize count, i;

	if (!receiver_ready || receiver_stopped || frame == NULL)
		return -1;
	nanosleep(&pause, NULL);
	if (receiver_stopped)
		return -1;
	count = (*env)->GetArrayLength(env, frame);
	if (count > receiver_width * receiver_height)
		count = receiver_width * receiver_height;
	pixels = (*env)->GetIntArrayElements(env, frame, NULL);
	if (pixels == NULL)
		return -1;
	for (i = 0; i < count; i++)
		pixels[i] = FRAME_COLOUR;
	(*env)->ReleaseIntArrayElements(env, frame, pixels, 0);
	return 0;
}
