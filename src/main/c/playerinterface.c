/* playerinterface: native half of com.fentalor.lib.NativeCall.
 * encryptString XORs the bytes with the key that encryptKey returns, so the same call
 * both stores and reads back a column. */
#include <jni.h>

static const char KEY[] = "MangoTPlayer";

JNIEXPORT jstring JNICALL Java_com_fentalor_lib_NativeCall_encryptKey(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, KEY);
}

JNIEXPORT jbyteArray JNICALL Java_com_fentalor_lib_NativeCall_encryptString(JNIEnv *env, jobject self, jbyteArray in) {
    jsize n = (*env)->GetArrayLength(env, in);
    jbyteArray out = (*env)->NewByteArray(env, n);
    jbyte *b = (*env)->GetByteArrayElements(env, in, NULL);
    for (jsize i = 0; i < n; i++)
        b[i] ^= KEY[i % (sizeof(KEY) - 1)];
    (*env)->SetByteArrayRegion(env, out, 0, n, b);
    (*env)->ReleaseByteArrayElements(env, in, b, JNI_ABORT);
    return out;
}
