/*
 * Stand-in for the native library liveMedia (an RTSP client with an H.264 decoder that also
 * measures focus), which cannot be had here. It plays no stream: connect() reads focus values,
 * one a line, from the frames file that the system property liveMedia.frames names, and for each
 * one paints the bitmap a solid colour and calls back util.live555 as a decoded frame would.
 */
#include <jni.h>
#include <stdio.h>
#include <time.h>
#include <unistd.h>

#define FRAME_INTERVAL_US 200000

/* Each connect() plays while this still holds the value it set; disconnect() moves it on. */
static volatile int generation;

/* Calls a void method of live555; true when it threw, so that the caller stops. */
static jboolean callVoid(JNIEnv *env, jobject self, const char *name, const char *sig, jint arg)
{
	jmethodID method = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), name, sig);
	(*env)->CallVoidMethod(env, self, method, arg);
	return (*env)->ExceptionCheck(env);
}

static jstring framesProperty(JNIEnv *env)
{
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
			"(Ljava/lang/String;)Ljava/lang/String;");
	return (*env)->CallStaticObjectMethod(env, system, getProperty,
			(*env)->NewStringUTF(env, "liveMedia.frames"));
}

JNIEXPORT void JNICALL Java_tw_com_jalvatra_vms_util_live555_connect(JNIEnv *env, jobject self, jobject bitmap)
{
	int mine = __sync_add_and_fetch(&generation, 1);
	jstring path = framesProperty(env);
	if (path == NULL)
		return;
	const char *file = (*env)->GetStringUTFChars(env, path, NULL);
	FILE *frames = fopen(file, "r");
	(*env)->ReleaseStringUTFChars(env, path, file);
	if (frames == NULL)
		return;
	jmethodID eraseColor = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, bitmap), "eraseColor", "(I)V");
	int value;
	while (generation == mine && fscanf(frames, "%d", &value) == 1)
	{
		int level = value / 4 > 255 ? 255 : (value < 0 ? 0 : value / 4);
		(*env)->CallVoidMethod(env, bitmap, eraseColor, (jint)(0xff000000u | (level / 2) << 16 | level << 8 | 96));
		if ((*env)->ExceptionCheck(env)
				|| callVoid(env, self, "updateRender", "(I)V", (jint)time(NULL))
				|| callVoid(env, self, "removeLoading", "()V", 0)
				|| callVoid(env, self, "displayFocusValue", "(I)V", value))
			break;
		usleep(FRAME_INTERVAL_US);
	}
	fclose(frames);
}

JNIEXPORT void JNICALL Java_tw_com_jalvatra_vms_util_live555_disconnect(JNIEnv *env, jobject self)
{
	__sync_add_and_fetch(&generation, 1);
	callVoid(env, self, "live555DidStop", "()V", 0);
}

JNIEXPORT void JNICALL Java_tw_com_jalvatra_vms_util_live555_checkReconnect(JNIEnv *env, jobject self, jint preTime)
{
	callVoid(env, self, "recoverBitmap", "()V", 0);
}
