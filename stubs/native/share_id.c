/*
 * Stand-in for the device-id native library "cpp-share-id" (native, absent), loaded by
 * com.netease.epay.brick.shareid.SharedId. Only the methods the app calls, plainly:
 * getPk(0) gives the RSA public key (Base64 X.509) the fingerprint's one-time key is sealed with;
 * sharedId(id) is the MD5 of the hardware id; cacheData(id) makes the 36-byte stored record
 * "SID1" + 16 id bytes + MD5 of those 20 bytes, which verify(record) checks; simpleMd5String is
 * the lower-case hex MD5 of the text. MD5 is the JVM's MessageDigest.
 */
#include <jni.h>
#include <string.h>

#define RECORD_LEN 36
#define ID_LEN 16

static const char PUBLIC_KEY[] = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDYIG9nEALxP4Rrg7vMWqqaM2DfBSot8lYvpxKF+sfOaF3VyN5oUUNOLhp0xj/Q6P6UvUFyNEPwoQ2fULidXjbRzxPmjkGdGfsUNGsAuWDLkPqWgHDxVp6mfESJoKxGqtKm3vW7XG5FiFTaIfHzNDtpWR3F++/mHXlyzs7Z3rfzqQIDAQAB";
static const char MAGIC[4] = {'S', 'I', 'D', '1'};

/* MD5 of len bytes into out[16]; 0 on failure. */
static int md5(JNIEnv *env, const void *data, jsize len, unsigned char *out) {
    jclass digestClass = (*env)->FindClass(env, "java/security/MessageDigest");
    jmethodID getInstance = (*env)->GetStaticMethodID(env, digestClass, "getInstance",
            "(Ljava/lang/String;)Ljava/security/MessageDigest;");
    jmethodID digestMethod = (*env)->GetMethodID(env, digestClass, "digest", "([B)[B");
    jobject digest = (*env)->CallStaticObjectMethod(env, digestClass, getInstance, (*env)->NewStringUTF(env, "MD5"));
    if ((*env)->ExceptionCheck(env)) {
        return 0;
    }
    jbyteArray input = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, input, 0, len, (const jbyte *) data);
    jbyteArray result = (jbyteArray) (*env)->CallObjectMethod(env, digest, digestMethod, input);
    (*env)->GetByteArrayRegion(env, result, 0, ID_LEN, (jbyte *) out);
    return 1;
}

/* MD5 of the text's UTF-8 bytes; 0 for null text. */
static int md5Text(JNIEnv *env, jstring text, unsigned char *out) {
    if (text == NULL) {
        return 0;
    }
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    int ok = md5(env, chars, (jsize) strlen(chars), out);
    (*env)->ReleaseStringUTFChars(env, text, chars);
    return ok;
}

static jbyteArray toArray(JNIEnv *env, const unsigned char *bytes, jsize len) {
    jbyteArray array = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, array, 0, len, (const jbyte *) bytes);
    return array;
}

JNIEXPORT jstring JNICALL Java_com_netease_epay_brick_shareid_SharedId_getPk(JNIEnv *env, jclass cls, jint index) {
    return index == 0 ? (*env)->NewStringUTF(env, PUBLIC_KEY) : NULL;
}

JNIEXPORT jbyteArray JNICALL Java_com_netease_epay_brick_shareid_SharedId_sharedId(JNIEnv *env, jobject self, jstring id) {
    unsigned char hash[ID_LEN];
    return md5Text(env, id, hash) ? toArray(env, hash, ID_LEN) : NULL;
}

JNIEXPORT jstring JNICALL Java_com_netease_epay_brick_shareid_SharedId_simpleMd5String(JNIEnv *env, jobject self, jstring text) {
    static const char digits[] = "0123456789abcdef";
    unsigned char hash[ID_LEN];
    char hex[ID_LEN * 2 + 1];
    if (!md5Text(env, text, hash)) {
        return NULL;
    }
    for (int i = 0; i < ID_LEN; i++) {
        hex[i * 2] = digits[hash[i] >> 4];
        hex[i * 2 + 1] = digits[hash[i] & 0x0F];
    }
    hex[ID_LEN * 2] = 0;
    return (*env)->NewStringUTF(env, hex);
}

/* The id (shorter ones zero-padded, longer ones cut to 16 bytes) in a checked 36-byte record. */
JNIEXPORT jbyteArray JNICALL Java_com_netease_epay_brick_shareid_SharedId_cacheData(JNIEnv *env, jobject self, jbyteArray id) {
    unsigned char record[RECORD_LEN];
    memset(record, 0, sizeof(record));
    memcpy(record, MAGIC, sizeof(MAGIC));
    if (id != NULL) {
        jsize len = (*env)->GetArrayLength(env, id);
        (*env)->GetByteArrayRegion(env, id, 0, len < ID_LEN ? len : ID_LEN, (jbyte *) record + sizeof(MAGIC));
    }
    if (!md5(env, record, sizeof(MAGIC) + ID_LEN, record + sizeof(MAGIC) + ID_LEN)) {
        return NULL;
    }
    return toArray(env, record, RECORD_LEN);
}

JNIEXPORT jboolean JNICALL Java_com_netease_epay_brick_shareid_SharedId_verify(JNIEnv *env, jobject self, jbyteArray record) {
    unsigned char bytes[RECORD_LEN];
    unsigned char check[ID_LEN];
    if (record == NULL || (*env)->GetArrayLength(env, record) < RECORD_LEN) {
        return JNI_FALSE;
    }
    (*env)->GetByteArrayRegion(env, record, 0, RECORD_LEN, (jbyte *) bytes);
    if (memcmp(bytes, MAGIC, sizeof(MAGIC)) != 0 || !md5(env, bytes, sizeof(MAGIC) + ID_LEN, check)) {
        return JNI_FALSE;
    }
    return memcmp(check, bytes + sizeof(MAGIC) + ID_LEN, ID_LEN) == 0 ? JNI_TRUE : JNI_FALSE;
}
