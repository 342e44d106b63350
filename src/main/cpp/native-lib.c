/*
 * The app's native library (loaded by Appdelegate).
 * encoderApi/decoderApi: the API payload encoding shared with the backend: the text's bytes XOR the
 * key's bytes (cycled), then Base64 without line breaks; decoding reverses it.
 * encoderString/decoderString: the same encoding under the library's own key (stored token, server
 * passwords). M574/Z420: the integrity check's release-key fingerprint (plain hex) and its digest.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static const char *LIBRARY_KEY = "v9#Door-Lib-Key";
static const char *RELEASE_FINGERPRINT = "5D2A91C07E44B8F3A6190D2C8B7E35F1406A9CDE";
static const char *DIGEST = "SHA1";
static const char B64[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

static void xor_key(unsigned char *data, size_t len, const char *key) {
    size_t klen = strlen(key);
    if (klen == 0) return;
    for (size_t i = 0; i < len; i++) data[i] ^= (unsigned char) key[i % klen];
}

static char *base64_encode(const unsigned char *in, size_t len) {
    char *out = malloc(4 * ((len + 2) / 3) + 1), *p = out;
    for (size_t i = 0; i < len; i += 3) {
        unsigned v = in[i] << 16 | (i + 1 < len ? in[i + 1] << 8 : 0) | (i + 2 < len ? in[i + 2] : 0);
        *p++ = B64[v >> 18 & 63];
        *p++ = B64[v >> 12 & 63];
        *p++ = i + 1 < len ? B64[v >> 6 & 63] : '=';
        *p++ = i + 2 < len ? B64[v & 63] : '=';
    }
    *p = 0;
    return out;
}

/* Skips characters outside the alphabet (padding, line breaks); returns the decoded length. */
static size_t base64_decode(const char *in, size_t len, unsigned char *out) {
    unsigned v = 0;
    int bits = 0;
    size_t n = 0;
    for (size_t i = 0; i < len; i++) {
        const char *c = in[i] ? strchr(B64, in[i]) : NULL;
        if (!c) continue;
        v = v << 6 | (unsigned) (c - B64);
        bits += 6;
        if (bits >= 8) {
            bits -= 8;
            out[n++] = (unsigned char) (v >> bits);
        }
    }
    return n;
}

static jstring utf8_string(JNIEnv *env, const unsigned char *data, size_t len) {
    jbyteArray bytes = (*env)->NewByteArray(env, (jsize) len);
    (*env)->SetByteArrayRegion(env, bytes, 0, (jsize) len, (const jbyte *) data);
    jclass string = (*env)->FindClass(env, "java/lang/String");
    jmethodID init = (*env)->GetMethodID(env, string, "<init>", "([BLjava/lang/String;)V");
    return (jstring) (*env)->NewObject(env, string, init, bytes, (*env)->NewStringUTF(env, "UTF-8"));
}

/* A null key (no ANDROID_ID) counts as an empty one. */
static char *copy_string(JNIEnv *env, jstring s) {
    if (s == NULL) return strdup("");
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return copy;
}

static jstring encode(JNIEnv *env, jstring text, const char *key) {
    char *plain = copy_string(env, text);
    size_t len = strlen(plain);
    xor_key((unsigned char *) plain, len, key);
    char *encoded = base64_encode((unsigned char *) plain, len);
    jstring result = (*env)->NewStringUTF(env, encoded);
    free(plain);
    free(encoded);
    return result;
}

static jstring decode(JNIEnv *env, const char *in, size_t len, const char *key) {
    unsigned char *out = malloc(len + 1);
    size_t n = base64_decode(in, len, out);
    xor_key(out, n, key);
    jstring result = utf8_string(env, out, n);
    free(out);
    return result;
}

static jstring decode_bytes(JNIEnv *env, jstring key, jbyteArray input) {
    char *k = copy_string(env, key);
    jsize len = input ? (*env)->GetArrayLength(env, input) : 0;
    char *in = malloc((size_t) len + 1);
    if (len) (*env)->GetByteArrayRegion(env, input, 0, len, (jbyte *) in);
    jstring result = decode(env, in, (size_t) len, k);
    free(in);
    free(k);
    return result;
}

static jstring decode_string(JNIEnv *env, jstring text) {
    char *in = copy_string(env, text);
    jstring result = decode(env, in, strlen(in), LIBRARY_KEY);
    free(in);
    return result;
}

/* The API key is ENSH.Maxwellstring(), the one the app sends with app_id. */
static jstring encode_api(JNIEnv *env, jstring text) {
    jclass ensh = (*env)->FindClass(env, "com/syrinor/vpndoor/utils/ENSH");
    jmethodID key = (*env)->GetStaticMethodID(env, ensh, "Maxwellstring", "()Ljava/lang/String;");
    char *k = copy_string(env, (jstring) (*env)->CallStaticObjectMethod(env, ensh, key));
    jstring result = encode(env, text, k);
    free(k);
    return result;
}

JNIEXPORT jstring JNICALL Java_com_syrinor_vpndoor_MainActivity_M574(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, RELEASE_FINGERPRINT);
}

JNIEXPORT jstring JNICALL Java_com_syrinor_vpndoor_MainActivity_Z420(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, DIGEST);
}

JNIEXPORT jstring JNICALL Java_com_syrinor_vpndoor_MainActivity_decoderApi(JNIEnv *env, jobject self, jstring key, jbyteArray input) {
    return decode_bytes(env, key, input);
}

JNIEXPORT jstring JNICALL Java_com_syrinor_vpndoor_MainActivity_decoderString(JNIEnv *env, jobject self, jstring text) {
    return decode_string(env, text);
}

JNIEXPORT jstring JNICALL Java_com_syrinor_vpndoor_MainActivity_encoderApi(JNIEnv *env, jobject self, jstring text) {
    return encode_api(env, text);
}

JNIEXPORT void JNICALL Java_com_syrinor_vpndoor_Splash_initJni(JNIEnv *env, jobject self) {
}

JNIEXPORT jstring JNICALL Java_com_syrinor_vpndoor_Splash_decoderString(JNIEnv *env, jobject self, jstring text) {
    return decode_string(env, text);
}

JNIEXPORT jstring JNICALL Java_com_syrinor_vpndoor_Splash_encoderString(JNIEnv *env, jobject self, jstring text) {
    return encode(env, text, LIBRARY_KEY);
}

JNIEXPORT jstring JNICALL Java_com_syrinor_vpndoor_Splash_decoderApi(JNIEnv *env, jobject self, jstring key, jbyteArray input) {
    return decode_bytes(env, key, input);
}

JNIEXPORT jstring JNICALL Java_com_syrinor_vpndoor_Splash_encoderApi(JNIEnv *env, jobject self, jstring text, jstring key) {
    char *k = copy_string(env, key);
    jstring result = encode(env, text, k);
    free(k);
    return result;
}
