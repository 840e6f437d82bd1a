/*
 * Stand-in for the native library "melnoria" behind com.melnoria.lib.JNIHelper. The real signing
 * scheme is not known: GetSign answers the MD5 hex of its data, computed by MELNORIA.getMD5.
 */
#include <jni.h>
#include "com_melnoria_lib_JNIHelper.h"

JNIEXPORT void JNICALL Java_com_melnoria_lib_JNIHelper_Init(JNIEnv *env, jclass cls, jobject context)
{
    (void) env;
    (void) cls;
    (void) context;
}

JNIEXPORT jstring JNICALL Java_com_melnoria_lib_JNIHelper_GetSign(JNIEnv *env, jclass cls, jstring data)
{
    (void) cls;
    jclass melnoria = (*env)->FindClass(env, "com/quanovan/melnoria/MELNORIA");
    if (melnoria == NULL)
        return NULL;
    jmethodID md5 = (*env)->GetStaticMethodID(env, melnoria, "getMD5", "(Ljava/lang/String;)Ljava/lang/String;");
    if (md5 == NULL)
        return NULL;
    return (jstring) (*env)->CallStaticObjectMethod(env, melnoria, md5, data);
}
