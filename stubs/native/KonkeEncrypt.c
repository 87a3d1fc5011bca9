/*
 * Stand-in for the app's native library libKonkeEncrypt (com.norvoro.util.KonkeEncrypt), with the
 * members the app calls: the smart config's packet lengths, its heartbeat and the reading of the
 * device's answer (SmartConfThread, KeepliveThread), and the clock (SmartKUtil).
 *
 * Smart config frame, one empty UDP packet per length: START, then each byte b of
 * [len][BSSID][len][key][time-zone index][server type] as BYTE + b, then END + (sum of the bytes
 * & 0xFF); com.brilavel.standin.SmartConfigPlugStandIn reads it back.
 * The heartbeat and the device's answer are the plug protocol's LAN text, enciphered as the
 * smartplug.JniC stand-in does it (XOR with its key).
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <sys/time.h>

enum { START = 1024, BYTE = 256, END = 512 };

static const char KEY[] = "smartplug";

static void cipher(jbyte *data, jsize len) {
    for (jsize i = 0; i < len; i++) {
        data[i] ^= KEY[i % (sizeof KEY - 1)];
    }
}

static jbyteArray bytes(JNIEnv *env, const jbyte *data, jsize len) {
    jbyteArray out = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, out, 0, len, data);
    return out;
}

/* Appends [len][text] (at most 255 bytes) and returns the new length. */
static int put(JNIEnv *env, unsigned char *data, int n, jstring text) {
    const char *s = (*env)->GetStringUTFChars(env, text, NULL);
    int len = strlen(s) > 255 ? 255 : strlen(s);
    data[n++] = len;
    memcpy(data + n, s, len);
    (*env)->ReleaseStringUTFChars(env, text, s);
    return n + len;
}

/* SmartConfThread passes (BSSID, Wi-Fi key, time-zone index, server type) in the declared
 * (password, ssid, pwdLength, ssidLength); is_gb180 asks for GB18030 text, which the app never
 * does (false): the text is UTF-8. */
JNIEXPORT jintArray JNICALL Java_com_norvoro_util_KonkeEncrypt_packageSmartConfigData(JNIEnv *env,
        jclass cls, jstring bssid, jstring key, jint timezone, jint server, jboolean is_gb180) {
    unsigned char data[2 * 256 + 2];
    int n = put(env, data, put(env, data, 0, bssid), key);
    data[n++] = timezone;
    data[n++] = server;
    jint lengths[sizeof data + 2];
    int m = 0, sum = 0;
    lengths[m++] = START;
    for (int i = 0; i < n; i++) {
        lengths[m++] = BYTE + data[i];
        sum += data[i];
    }
    lengths[m++] = END + (sum & 0xFF);
    jintArray out = (*env)->NewIntArray(env, m);
    (*env)->SetIntArrayRegion(env, out, 0, m, lengths);
    return out;
}

/* The heartbeat asking for a device just configured, as the LAN scan's asks any plug. */
JNIEXPORT jbyteArray JNICALL Java_com_norvoro_util_KonkeEncrypt_packageHeartData(JNIEnv *env, jclass cls,
        jstring date) {
    const char *s = (*env)->GetStringUTFChars(env, date, NULL);
    char text[256];
    int len = snprintf(text, sizeof text, "lan_phone%%mac%%nopassword%%%s%%config", s);
    (*env)->ReleaseStringUTFChars(env, date, s);
    cipher((jbyte *) text, len);
    return bytes(env, (jbyte *) text, len);
}

JNIEXPORT jbyteArray JNICALL Java_com_norvoro_util_KonkeEncrypt_decodeRecvData(JNIEnv *env, jclass cls,
        jbyteArray data, jint len) {
    jbyte text[len];
    (*env)->GetByteArrayRegion(env, data, 0, len, text);
    cipher(text, len);
    return bytes(env, text, len);
}

/* {seconds, microseconds} of the clock */
JNIEXPORT jlongArray JNICALL Java_com_norvoro_util_KonkeEncrypt_getTimesFromJni(JNIEnv *env, jclass cls) {
    struct timeval now;
    gettimeofday(&now, NULL);
    jlong times[] = {now.tv_sec, now.tv_usec};
    jlongArray out = (*env)->NewLongArray(env, 2);
    (*env)->SetLongArrayRegion(env, out, 0, 2, times);
    return out;
}
