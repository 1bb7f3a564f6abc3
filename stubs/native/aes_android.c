/*
 * Stand-in for the native library libaes_android (no source): NativeAESProvider's natives, doing
 * AES-CTR through the machine's OpenSSL (libcrypto). setAesCtrKey sets the key (16, 24 or 32
 * bytes) and the 16-byte initial counter block; each aesCtrEncrypt call continues the same key
 * stream, so encrypting the cipher text again after setting the same key and IV decrypts it.
 */
#include <jni.h>
#include <openssl/evp.h>
#include <pthread.h>
#include <stdlib.h>

static EVP_CIPHER_CTX *ctx;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

JNIEXPORT void JNICALL Java_com_apps_airplay_aes_NativeAESProvider_setAesCtrKey(JNIEnv *env, jobject thiz,
                                                                              jbyteArray key, jbyteArray iv) {
    (void) thiz;
    jsize klen = (*env)->GetArrayLength(env, key);
    const EVP_CIPHER *cipher = klen == 32 ? EVP_aes_256_ctr() : klen == 24 ? EVP_aes_192_ctr() : EVP_aes_128_ctr();
    jbyte *k = (*env)->GetByteArrayElements(env, key, NULL);
    jbyte *v = (*env)->GetByteArrayElements(env, iv, NULL);
    pthread_mutex_lock(&lock);
    if (ctx == NULL) ctx = EVP_CIPHER_CTX_new();
    EVP_EncryptInit_ex(ctx, cipher, NULL, (unsigned char *) k, (unsigned char *) v);
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseByteArrayElements(env, key, k, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, iv, v, JNI_ABORT);
}

JNIEXPORT jbyteArray JNICALL Java_com_apps_airplay_aes_NativeAESProvider_aesCtrEncrypt(JNIEnv *env, jobject thiz,
                                                                                     jbyteArray src, jint len) {
    (void) thiz;
    jbyte *in = (*env)->GetByteArrayElements(env, src, NULL);
    unsigned char *out = malloc(len > 0 ? (size_t) len : 1);
    int outlen = 0;
    pthread_mutex_lock(&lock);
    if (ctx != NULL) EVP_EncryptUpdate(ctx, out, &outlen, (unsigned char *) in, len);
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseByteArrayElements(env, src, in, JNI_ABORT);
    jbyteArray result = (*env)->NewByteArray(env, outlen);
    (*env)->SetByteArrayRegion(env, result, 0, outlen, (jbyte *) out);
    free(out);
    return result;
}
