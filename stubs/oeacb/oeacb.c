/*
 * Stand-in for OpenEdge's native type library liboeacb (the JNI half): implements the native methods of
 * com.daltelin.core.otm.OTM by forwarding each call to the static method of the same name and signature of
 * com.daltelin.stubs.oeacb.TypeLibrary, which answers from real r-code with the project's own reader.
 * TypeLibrary comes from DLC/java/oeacb-stub.jar next to this library (DLC/lib/liboeacb.so), loaded by a
 * class loader whose parent is OTM's.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <dlfcn.h>
#include <libgen.h>
#include <limits.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static jclass helper;

static jclass load_helper(JNIEnv *env, jobject self)
{
    if (helper != NULL)
        return helper;

    Dl_info info;
    char lib[PATH_MAX], dir[PATH_MAX], jar[PATH_MAX];
    if (!dladdr((void *) load_helper, &info) || realpath(info.dli_fname, lib) == NULL)
        return NULL;
    strcpy(dir, lib);
    snprintf(jar, sizeof jar, "%s/../java/oeacb-stub.jar", dirname(dir));

    jclass fileClass = (*env)->FindClass(env, "java/io/File");
    jobject file = (*env)->NewObject(env, fileClass,
        (*env)->GetMethodID(env, fileClass, "<init>", "(Ljava/lang/String;)V"), (*env)->NewStringUTF(env, jar));
    jobject uri = (*env)->CallObjectMethod(env, file, (*env)->GetMethodID(env, fileClass, "toURI", "()Ljava/net/URI;"));
    jclass uriClass = (*env)->FindClass(env, "java/net/URI");
    jobject url = (*env)->CallObjectMethod(env, uri, (*env)->GetMethodID(env, uriClass, "toURL", "()Ljava/net/URL;"));
    jclass urlClass = (*env)->FindClass(env, "java/net/URL");
    jobjectArray urls = (*env)->NewObjectArray(env, 1, urlClass, url);

    jclass classClass = (*env)->FindClass(env, "java/lang/Class");
    jobject parent = (*env)->CallObjectMethod(env, (*env)->GetObjectClass(env, self),
        (*env)->GetMethodID(env, classClass, "getClassLoader", "()Ljava/lang/ClassLoader;"));
    jclass loaderClass = (*env)->FindClass(env, "java/net/URLClassLoader");
    jobject loader = (*env)->NewObject(env, loaderClass,
        (*env)->GetMethodID(env, loaderClass, "<init>", "([Ljava/net/URL;Ljava/lang/ClassLoader;)V"), urls, parent);
    jobject cls = (*env)->CallObjectMethod(env, loader,
        (*env)->GetMethodID(env, loaderClass, "loadClass", "(Ljava/lang/String;)Ljava/lang/Class;"),
        (*env)->NewStringUTF(env, "com.daltelin.stubs.oeacb.TypeLibrary"));
    if ((*env)->ExceptionCheck(env))
        return NULL;

    jmethodID init = (*env)->GetStaticMethodID(env, cls, "init", "(Ljava/lang/String;)V");
    (*env)->CallStaticVoidMethod(env, cls, init, (*env)->NewStringUTF(env, lib));
    if ((*env)->ExceptionCheck(env))
        return NULL;
    helper = (*env)->NewGlobalRef(env, cls);
    return helper;
}

static jmethodID method(JNIEnv *env, jobject self, const char *name, const char *sig)
{
    jclass cls = load_helper(env, self);
    return cls == NULL ? NULL : (*env)->GetStaticMethodID(env, cls, name, sig);
}

#define NATIVE(name) JNICALL Java_com_daltelin_core_otm_OTM_##name
#define LIST "Ljava/util/List;"
#define STRING "Ljava/lang/String;"
#define TYPEINFO "(Lcom/daltelin/core/otm/OBTypeInfo;)V"

#define CALL_VOID(name, sig, ...) \
    jmethodID m = method(env, self, name, sig); \
    if (m != NULL) (*env)->CallStaticVoidMethod(env, helper, m, ##__VA_ARGS__)
#define CALL_OBJECT(name, sig, ...) \
    jmethodID m = method(env, self, name, sig); \
    return m == NULL ? NULL : (*env)->CallStaticObjectMethod(env, helper, m, ##__VA_ARGS__)

JNIEXPORT void NATIVE(initializeOTM)(JNIEnv *env, jobject self) { CALL_VOID("initializeOTM", "()V"); }
JNIEXPORT void NATIVE(initializeOTM1)(JNIEnv *env, jobject self) { CALL_VOID("initializeOTM1", "()V"); }
JNIEXPORT void NATIVE(releaseOTMEntries)(JNIEnv *env, jobject self) { CALL_VOID("releaseOTMEntries", "()V"); }

JNIEXPORT void NATIVE(setDLCPath)(JNIEnv *env, jobject self, jstring path)
{ CALL_VOID("setDLCPath", "(" STRING ")V", path); }

JNIEXPORT void NATIVE(setAssembliesPath)(JNIEnv *env, jobject self, jstring path)
{ CALL_VOID("setAssembliesPath", "(" STRING ")V", path); }

JNIEXPORT void NATIVE(getBuiltInTypes)(JNIEnv *env, jobject self, jobject classes, jobject interfaces)
{ CALL_VOID("getBuiltInTypes", "(" LIST LIST ")V", classes, interfaces); }

JNIEXPORT void NATIVE(getAssemblyTypes)(JNIEnv *env, jobject self, jstring path, jobject classes, jobject interfaces)
{ CALL_VOID("getAssemblyTypes", "(" STRING LIST LIST ")V", path, classes, interfaces); }

JNIEXPORT jobjectArray NATIVE(loadAssembly)(JNIEnv *env, jobject self, jstring path)
{ CALL_OBJECT("loadAssembly", "(" STRING ")[" STRING, path); }

JNIEXPORT jboolean NATIVE(loadAssemblyType)(JNIEnv *env, jobject self, jstring name)
{
    jmethodID m = method(env, self, "loadAssemblyType", "(" STRING ")Z");
    return m == NULL ? JNI_FALSE : (*env)->CallStaticBooleanMethod(env, helper, m, name);
}

JNIEXPORT jint NATIVE(loadGenericType)(JNIEnv *env, jobject self, jstring name)
{
    jmethodID m = method(env, self, "loadGenericType", "(" STRING ")I");
    return m == NULL ? -1 : (*env)->CallStaticIntMethod(env, helper, m, name);
}

JNIEXPORT void NATIVE(getTypeInfo)(JNIEnv *env, jobject self, jobject typeInfo)
{ CALL_VOID("getTypeInfo", TYPEINFO, typeInfo); }

JNIEXPORT void NATIVE(getMembers)(JNIEnv *env, jobject self, jobject typeInfo)
{ CALL_VOID("getMembers", TYPEINFO, typeInfo); }

JNIEXPORT jobjectArray NATIVE(loadRcodeType)(JNIEnv *env, jobject self, jstring path)
{ CALL_OBJECT("loadRcodeType", "(" STRING ")[" STRING, path); }

JNIEXPORT jobjectArray NATIVE(loadRcodeTypeFromPL)(JNIEnv *env, jobject self, jstring path, jstring name,
    jlong offset, jlong length)
{ CALL_OBJECT("loadRcodeTypeFromPL", "(" STRING STRING "JJ)[" STRING, path, name, offset, length); }
