/*
 * Stand-in for the ePad driver libraries, which need the pad itself: a plain JNI library that
 * answers the native methods of EpadDiscovery and SignatureCaptureServiceGenericEpad.
 * The system property epad.guid is the GUID of the attached pad (unset: no pad). The system
 * property epad.pen names a text file of pen samples, one "x y pressure contact" a line
 * (contact 0 is a pen lift), played as the pad would send them once capture has begun.
 */
#include <jni.h>
#include <stdio.h>
#include <time.h>

#define PAD_MAX_X 2000
#define PAD_MAX_Y 1000
#define PAD_OPEN 1
#define PAD_CLOSED -1
#define SAMPLE_MS 5
#define POLL_MS 10
#define OPEN_MS 50

static jstring systemProperty(JNIEnv *env, const char *name)
{
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
			"(Ljava/lang/String;)Ljava/lang/String;");
	return (jstring)(*env)->CallStaticObjectMethod(env, system, getProperty, (*env)->NewStringUTF(env, name));
}

static void sleepMillis(long ms)
{
	struct timespec t = { ms / 1000, (ms % 1000) * 1000000L };
	nanosleep(&t, NULL);
}

JNIEXPORT jstring JNICALL Java_com_intuit_dms_jpos_signature_epad_comapi_EpadDiscovery_getAttachedDeviceGUID(
		JNIEnv *env, jclass discovery)
{
	return systemProperty(env, "epad.guid");
}

/* Sends the pen file's samples to dataCaptured until it ends or the pad is closed. */
static void playPenFile(JNIEnv *env, jobject service, jfieldID handle)
{
	jstring path = systemProperty(env, "epad.pen");
	if (path == NULL)
		return;
	const char *name = (*env)->GetStringUTFChars(env, path, NULL);
	FILE *pen = fopen(name, "r");
	if (pen == NULL)
		fprintf(stderr, "ePad driver stand-in: cannot read pen file %s\n", name);
	(*env)->ReleaseStringUTFChars(env, path, name);
	if (pen == NULL)
		return;

	jmethodID dataCaptured = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, service), "dataCaptured", "(IIIII)V");
	int x, y, pressure, contact, timeStamp = 0;
	while ((*env)->GetIntField(env, service, handle) == PAD_OPEN
			&& fscanf(pen, "%d %d %d %d", &x, &y, &pressure, &contact) == 4) {
		sleepMillis(SAMPLE_MS);
		timeStamp += SAMPLE_MS;
		(*env)->CallVoidMethod(env, service, dataCaptured, x, y, pressure, contact, timeStamp);
	}
	fclose(pen);
}

/* Runs on the service's open thread: reports the open, then plays the pen file on each capture until closed. */
JNIEXPORT void JNICALL Java_com_intuit_dms_jpos_signature_epad_comapi_SignatureCaptureServiceGenericEpad_openEpadDevice(
		JNIEnv *env, jobject service, jstring logicalName)
{
	jclass cls = (*env)->GetObjectClass(env, service);
	jfieldID handle = (*env)->GetFieldID(env, cls, "m_pEpad", "I");
	jfieldID capturing = (*env)->GetFieldID(env, cls, "m_capturing", "Z");

	(*env)->SetIntField(env, service, (*env)->GetFieldID(env, cls, "m_maxX", "I"), PAD_MAX_X);
	(*env)->SetIntField(env, service, (*env)->GetFieldID(env, cls, "m_maxY", "I"), PAD_MAX_Y);
	(*env)->SetIntField(env, service, handle, PAD_OPEN);
	sleepMillis(OPEN_MS); /* as a pad takes a moment to open */
	(*env)->CallVoidMethod(env, service, (*env)->GetMethodID(env, cls, "deviceOpenedSuccessfully", "()V"));

	jboolean played = JNI_FALSE;
	while ((*env)->GetIntField(env, service, handle) == PAD_OPEN) {
		jboolean capturingNow = (*env)->GetBooleanField(env, service, capturing);
		if (capturingNow && !played)
			playPenFile(env, service, handle);
		played = capturingNow;
		sleepMillis(POLL_MS);
	}
}

JNIEXPORT void JNICALL Java_com_intuit_dms_jpos_signature_epad_comapi_SignatureCaptureServiceGenericEpad_closeEpadDevice(
		JNIEnv *env, jobject service)
{
	jclass cls = (*env)->GetObjectClass(env, service);
	(*env)->SetIntField(env, service, (*env)->GetFieldID(env, cls, "m_pEpad", "I"), PAD_CLOSED);
}
