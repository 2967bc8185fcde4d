/*
 * Stand-in for the OpenEdge libraries PPManager loads before the preprocessor (promsgs, snbdcm, category,
 * prow32 and the .NET bridge's Progress.clrbridge, dotnetmsgs/Progress.Messages, Progress.NetUI). The
 * stand-in preprocessor (oealx.c) needs nothing from them: each is a loadable library that only declares
 * the JNI version it was built for.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
	return JNI_VERSION_1_8;
}
