/*
 * Stand-in for the native engine (libclinometer / libClinometer), whose C++ sources are not part
 * of this tree. It implements every `native` method of com.dalmelia.android.* and
 * org.belbelia.framework.* under its JNI name: jniNewWindow hands out fresh non-zero window ids,
 * stringFromJNI builds a string from its arguments, and every other method does nothing.
 * The Maven build compiles it into target/native under both names that System.loadLibrary asks for.
 */
#include <jni.h>
#include <stdio.h>

static jlong lastWindowId = 0;

static jlong newWindowId(void) { return ++lastWindowId; }

JNIEXPORT jstring JNICALL Java_com_dalmelia_android_AndroidApplication_stringFromJNI(JNIEnv *env, jobject self, jstring locale, jstring foo, jstring device, jstring androidVersion, jstring cpu, jlong memsize, jboolean isTablet)
{
	jstring parts[] = { locale, foo, device, androidVersion, cpu };
	char text[1024];
	int length = 0;
	for (int i = 0; i < 5; i++) {
		const char *part = parts[i] ? (*env)->GetStringUTFChars(env, parts[i], NULL) : NULL;
		length += snprintf(text + length, sizeof(text) - length, "%s, ", part ? part : "null");
		if (part) (*env)->ReleaseStringUTFChars(env, parts[i], part);
		if (length >= (int) sizeof(text)) length = sizeof(text) - 1;
	}
	snprintf(text + length, sizeof(text) - length, "%lld bytes, %s", (long long) memsize, isTablet ? "tablet" : "phone");
	return (*env)->NewStringUTF(env, text);
}

JNIEXPORT jlong JNICALL Java_com_dalmelia_android_AndroidOpenGLDevice_jniNewWindow(JNIEnv *env, jclass cls, jint x, jint y, jint width, jint height, jint screenOrientation, jboolean opaque, jboolean eVsyn) { return newWindowId(); }
JNIEXPORT jlong JNICALL Java_org_belbelia_framework_AndroidOpenGLDevice_jniNewWindow(JNIEnv *env, jclass cls, jint x, jint y, jint xdpi, jint ydpi, jint backgroundColor, jboolean opaque, jboolean depthBufferEnabled) { return newWindowId(); }

JNIEXPORT void JNICALL Java_com_dalmelia_android_AbstractApplicationController_triggerToolbarButton(JNIEnv *env, jclass cls, jlong toolbarUID, jint triggered) {}
JNIEXPORT void JNICALL Java_com_dalmelia_android_AndroidApplication_initApplicationContext(JNIEnv *env, jobject self, jstring locale, jstring foo, jstring device, jstring androidVersion, jstring cpu, jlong memsize, jboolean isTablet) {}
JNIEXPORT void JNICALL Java_com_dalmelia_android_AndroidApplication_sendGenericEvent(JNIEnv *env, jobject self, jint event, jlong windowId) {}
JNIEXPORT void JNICALL Java_com_dalmelia_android_AndroidApplication_startApplicationInternal(JNIEnv *env, jclass cls, jlong windowId, jint density) {}
JNIEXPORT void JNICALL Java_com_dalmelia_android_AndroidApplication_invalidatePreference(JNIEnv *env, jclass cls, jlong uuid) {}
JNIEXPORT void JNICALL Java_com_dalmelia_android_AndroidOpenGLDevice_jniRemoveWindow(JNIEnv *env, jclass cls, jlong windowId) {}
JNIEXPORT void JNICALL Java_com_dalmelia_android_AndroidOpenGLDriver_jniTouchEvent(JNIEnv *env, jclass cls, jlong windowId, jint action, jfloat x, jfloat y, jfloat prevX, jfloat prevY) {}
JNIEXPORT void JNICALL Java_com_dalmelia_android_AndroidOpenGLDriverRenderer_jniSurfaceCreated(JNIEnv *env, jclass cls, jlong glWindowId) {}
JNIEXPORT void JNICALL Java_com_dalmelia_android_AndroidOpenGLDriverRenderer_jniUpdateWindow(JNIEnv *env, jclass cls, jlong glWindowId, jint width, jint height, jint orientation) {}
JNIEXPORT void JNICALL Java_com_dalmelia_android_AndroidOpenGLDriverRenderer_jniDrawFrame(JNIEnv *env, jclass cls, jlong glWindowId) {}
JNIEXPORT void JNICALL Java_com_dalmelia_android_AndroidSensorDriver_jniEnableDriver(JNIEnv *env, jclass cls, jint sensorsArray) {}
JNIEXPORT void JNICALL Java_com_dalmelia_android_AndroidSensorDriver_jniDisableDriver(JNIEnv *env, jclass cls) {}
JNIEXPORT void JNICALL Java_com_dalmelia_android_AndroidSensorDriver_jniUpdateMagneticFieldSensorValue(JNIEnv *env, jclass cls, jfloat x, jfloat y, jfloat z, jfloat referenceX, jfloat referenceY, jfloat referenceZ) {}
JNIEXPORT void JNICALL Java_com_dalmelia_android_AndroidSensorDriver_jniUpdateAccelerometerSensorValue(JNIEnv *env, jclass cls, jfloat x, jfloat y, jfloat z) {}
JNIEXPORT void JNICALL Java_com_dalmelia_android_AndroidSensorDriver_jniUpdateGyroscopeSensorValue(JNIEnv *env, jclass cls, jfloat x, jfloat y, jfloat z) {}
JNIEXPORT void JNICALL Java_com_dalmelia_android_AndroidSoundDriver_jniSoundDeviceSystemSoundCompletionProc(JNIEnv *env, jclass cls, jlong play_track_instance_id) {}
JNIEXPORT void JNICALL Java_org_belbelia_framework_AbstractApplicationController_triggerToolbarButton(JNIEnv *env, jclass cls, jlong uid, jint triggered) {}
JNIEXPORT void JNICALL Java_org_belbelia_framework_AndroidApplication_initApplicationContext(JNIEnv *env, jclass cls, jstring language, jstring id, jstring model, jstring os, jstring cpu, jlong memsize) {}
JNIEXPORT void JNICALL Java_org_belbelia_framework_AndroidApplication_startApplicationInternal(JNIEnv *env, jclass cls, jlong windowId, jint coreId) {}
JNIEXPORT void JNICALL Java_org_belbelia_framework_AndroidApplication_sendGenericEvent(JNIEnv *env, jclass cls, jint eventId, jlong value) {}
JNIEXPORT void JNICALL Java_org_belbelia_framework_AndroidApplication_invalidatePreference(JNIEnv *env, jclass cls, jlong nativePreferenceId) {}
JNIEXPORT void JNICALL Java_org_belbelia_framework_AndroidOpenGLDevice_jniRemoveWindow(JNIEnv *env, jclass cls, jlong windowId) {}
JNIEXPORT void JNICALL Java_org_belbelia_framework_AndroidOpenGLDriver_jniTouchEvent(JNIEnv *env, jclass cls, jlong windowId, jint action, jfloat x, jfloat y, jfloat prevX, jfloat prevY) {}
JNIEXPORT void JNICALL Java_org_belbelia_framework_AndroidOpenGLDriverRenderer_jniSurfaceCreated(JNIEnv *env, jclass cls, jlong windowId) {}
JNIEXPORT void JNICALL Java_org_belbelia_framework_AndroidOpenGLDriverRenderer_jniUpdateWindow(JNIEnv *env, jclass cls, jlong windowId, jint width, jint height, jint orientation) {}
JNIEXPORT void JNICALL Java_org_belbelia_framework_AndroidOpenGLDriverRenderer_jniDrawFrame(JNIEnv *env, jclass cls, jlong windowId) {}
JNIEXPORT void JNICALL Java_org_belbelia_framework_AndroidSensorDriver_jniEnableDriver(JNIEnv *env, jclass cls, jint sensorEnumeratorHandle) {}
JNIEXPORT void JNICALL Java_org_belbelia_framework_AndroidSensorDriver_jniDisableDriver(JNIEnv *env, jclass cls) {}
JNIEXPORT void JNICALL Java_org_belbelia_framework_AndroidSensorDriver_jniUpdateAccelerometerSensorValue(JNIEnv *env, jclass cls, jfloat values, jfloat values2, jfloat values3) {}
JNIEXPORT void JNICALL Java_org_belbelia_framework_AndroidSensorDriver_jniUpdateMagneticFieldSensorValue(JNIEnv *env, jclass cls, jfloat values, jfloat values2, jfloat values3, jfloat values4, jfloat values5, jfloat values6) {}
JNIEXPORT void JNICALL Java_org_belbelia_framework_AndroidSoundDriver_jniSoundDeviceSystemSoundCompletionProc(JNIEnv *env, jclass cls, jlong soundPlayTrackInstanceId) {}
