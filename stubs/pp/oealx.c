/*
 * Stand-in for OpenEdge's native ABL preprocessor library oealx.dll: the JNI methods
 * com.daltelin.core.pp.PPManager declares (initialize, preprocess0). The preprocessing itself is done
 * by the stand-in's Java half, ppstub.Preprocessor in oealx.jar next to this library; this library
 * loads it and fills PPResult with PPTokens through the setters PPResult and PPToken define.
 */
#define _GNU_SOURCE
#include <dlfcn.h>
#include <jni.h>
#include <libgen.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static jclass preprocessor;   /* ppstub.Preprocessor */
static jmethodID run;         /* static Object[] run(String file, String propath, String dlc) */
static jstring dlcDir;        /* the installation folder: the parent of this library's folder */

/* Clears a pending exception and reports whether there was one. */
static int failed(JNIEnv *env) {
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionClear(env);
		return 1;
	}
	return 0;
}

JNIEXPORT jboolean JNICALL Java_com_daltelin_core_pp_PPManager_initialize(JNIEnv *env, jclass cls) {
	Dl_info info;
	char lib[4096], bin[4096], dlc[4096], jar[4200];
	if (!dladdr((void *) &Java_com_daltelin_core_pp_PPManager_initialize, &info) || !info.dli_fname
			|| !realpath(info.dli_fname, lib))
		return JNI_FALSE;
	strcpy(bin, lib);
	strcpy(bin, dirname(bin));
	strcpy(dlc, bin);
	strcpy(dlc, dirname(dlc));
	snprintf(jar, sizeof jar, "%s/oealx.jar", bin);

	/* new URLClassLoader(new URL[] { new File(jar).toURI().toURL() }, null).loadClass("ppstub.Preprocessor") */
	jclass fileCls = (*env)->FindClass(env, "java/io/File");
	jclass uriCls = (*env)->FindClass(env, "java/net/URI");
	jclass urlCls = (*env)->FindClass(env, "java/net/URL");
	jclass loaderCls = (*env)->FindClass(env, "java/net/URLClassLoader");
	if (failed(env))
		return JNI_FALSE;
	jobject file = (*env)->NewObject(env, fileCls,
			(*env)->GetMethodID(env, fileCls, "<init>", "(Ljava/lang/String;)V"), (*env)->NewStringUTF(env, jar));
	jobject uri = (*env)->CallObjectMethod(env, file, (*env)->GetMethodID(env, fileCls, "toURI", "()Ljava/net/URI;"));
	jobject url = (*env)->CallObjectMethod(env, uri, (*env)->GetMethodID(env, uriCls, "toURL", "()Ljava/net/URL;"));
	if (failed(env))
		return JNI_FALSE;
	jobjectArray urls = (*env)->NewObjectArray(env, 1, urlCls, url);
	jobject loader = (*env)->NewObject(env, loaderCls,
			(*env)->GetMethodID(env, loaderCls, "<init>", "([Ljava/net/URL;Ljava/lang/ClassLoader;)V"), urls, NULL);
	jobject found = (*env)->CallObjectMethod(env, loader,
			(*env)->GetMethodID(env, loaderCls, "loadClass", "(Ljava/lang/String;)Ljava/lang/Class;"),
			(*env)->NewStringUTF(env, "ppstub.Preprocessor"));
	if (failed(env) || !found)
		return JNI_FALSE;
	jmethodID method = (*env)->GetStaticMethodID(env, found, "run",
			"(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)[Ljava/lang/Object;");
	if (failed(env))
		return JNI_FALSE;
	preprocessor = (*env)->NewGlobalRef(env, found);
	run = method;
	dlcDir = (*env)->NewGlobalRef(env, (*env)->NewStringUTF(env, dlc));
	return JNI_TRUE;
}

static void callString(JNIEnv *env, jobject obj, jmethodID setter, jobjectArray strs, jsize index) {
	jobject s = (*env)->GetObjectArrayElement(env, strs, index);
	(*env)->CallVoidMethod(env, obj, setter, s);
	(*env)->DeleteLocalRef(env, s);
}

JNIEXPORT void JNICALL Java_com_daltelin_core_pp_PPManager_preprocess0(JNIEnv *env, jclass cls,
		jstring absFilePath, jstring propath, jobject result) {
	if (!preprocessor) {
		(*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalStateException"), "preprocessor not initialized");
		return;
	}
	jobjectArray out = (*env)->CallStaticObjectMethod(env, preprocessor, run, absFilePath, propath, dlcDir);
	if ((*env)->ExceptionCheck(env))
		return; /* PPManager.preprocess turns it into a PreprocessingException */

	jintArray numArray = (*env)->GetObjectArrayElement(env, out, 0);
	jobjectArray strs = (*env)->GetObjectArrayElement(env, out, 1);
	jint *nums = (*env)->GetIntArrayElements(env, numArray, NULL);
	jint error = nums[0], count = nums[1];

	jclass resultCls = (*env)->GetObjectClass(env, result);
	jclass tokenCls = (*env)->FindClass(env, "com/daltelin/core/pp/PPToken");
	if (!tokenCls) {
		(*env)->ReleaseIntArrayElements(env, numArray, nums, JNI_ABORT);
		return;
	}
	jmethodID init = (*env)->GetMethodID(env, tokenCls, "<init>", "()V");
	jmethodID setType = (*env)->GetMethodID(env, tokenCls, "setType", "(I)V");
	jmethodID setStart = (*env)->GetMethodID(env, tokenCls, "setStartOffset", "(I)V");
	jmethodID setEnd = (*env)->GetMethodID(env, tokenCls, "setEndOffset", "(I)V");
	jmethodID setStartLine = (*env)->GetMethodID(env, tokenCls, "setStartLine", "(I)V");
	jmethodID setEndLine = (*env)->GetMethodID(env, tokenCls, "setEndLine", "(I)V");
	jmethodID setName = (*env)->GetMethodID(env, tokenCls, "setName", "(Ljava/lang/String;)V");
	jmethodID setValue = (*env)->GetMethodID(env, tokenCls, "setValue", "(Ljava/lang/String;)V");
	jmethodID setFileName = (*env)->GetMethodID(env, tokenCls, "setFileName", "(Ljava/lang/String;)V");
	jmethodID setTargetName = (*env)->GetMethodID(env, tokenCls, "setTargetName", "(Ljava/lang/String;)V");
	jmethodID add = (*env)->GetMethodID(env, resultCls, "add", "(Lcom/daltelin/core/pp/PPToken;)V");
	jmethodID setError = (*env)->GetMethodID(env, resultCls, "setError", "(I)V");
	jmethodID setFinished = (*env)->GetMethodID(env, resultCls, "setFinished", "()V");
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ReleaseIntArrayElements(env, numArray, nums, JNI_ABORT);
		return;
	}

	for (jint i = 0; i < count && !(*env)->ExceptionCheck(env); i++) {
		jint *n = nums + 2 + i * 5;
		jobject token = (*env)->NewObject(env, tokenCls, init);
		(*env)->CallVoidMethod(env, token, setType, n[0]);
		(*env)->CallVoidMethod(env, token, setStart, n[1]);
		(*env)->CallVoidMethod(env, token, setEnd, n[2]);
		(*env)->CallVoidMethod(env, token, setStartLine, n[3]);
		(*env)->CallVoidMethod(env, token, setEndLine, n[4]);
		callString(env, token, setName, strs, i * 4);
		callString(env, token, setValue, strs, i * 4 + 1);
		callString(env, token, setFileName, strs, i * 4 + 2);
		callString(env, token, setTargetName, strs, i * 4 + 3);
		(*env)->CallVoidMethod(env, result, add, token);
		(*env)->DeleteLocalRef(env, token);
	}
	(*env)->ReleaseIntArrayElements(env, numArray, nums, JNI_ABORT);
	if ((*env)->ExceptionCheck(env))
		return;
	(*env)->CallVoidMethod(env, result, setError, error);
	(*env)->CallVoidMethod(env, result, setFinished);
}
