/*
 * Stand-in for the app's native library libPjsipKonkeVedio (com.norvoro.util.P2PVideo): the phone's
 * video transport, UDP on this machine. createTrans opens it on the host setting's address
 * (system property smartknorns.host; the loopback when unset) and describes it "<address>:<port>",
 * connect takes the plug's description (only its datagrams are received from then on), each
 * datagram is one picture, getPicture gives the latest one received, destroyTrans closes it.
 */
#include <jni.h>
#include <arpa/inet.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

static int sock = -1;
static jbyte latest[65536];
static int latestLen;

JNIEXPORT jboolean JNICALL Java_com_norvoro_util_P2PVideo_init(JNIEnv *env, jobject self) {
    return JNI_TRUE;
}

JNIEXPORT jstring JNICALL Java_com_norvoro_util_P2PVideo_createTrans(JNIEnv *env, jobject self) {
    char host[64] = "127.0.0.1";
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring setting = (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, "smartknorns.host"));
    if (setting != NULL && (*env)->GetStringUTFLength(env, setting) > 0) {
        const char *s = (*env)->GetStringUTFChars(env, setting, NULL);
        snprintf(host, sizeof host, "%s", s);
        (*env)->ReleaseStringUTFChars(env, setting, s);
    }
    struct sockaddr_in addr = {.sin_family = AF_INET};
    inet_pton(AF_INET, host, &addr.sin_addr);
    socklen_t len = sizeof addr;
    if (sock >= 0) {
        close(sock);
    }
    sock = socket(AF_INET, SOCK_DGRAM, 0);
    latestLen = 0;
    if (bind(sock, (struct sockaddr *) &addr, len) != 0 || getsockname(sock, (struct sockaddr *) &addr, &len) != 0) {
        return NULL;
    }
    char description[96];
    snprintf(description, sizeof description, "%s:%d", host, ntohs(addr.sin_port));
    return (*env)->NewStringUTF(env, description);
}

JNIEXPORT jboolean JNICALL Java_com_norvoro_util_P2PVideo_connect(JNIEnv *env, jobject self, jstring friendSip) {
    const char *s = (*env)->GetStringUTFChars(env, friendSip, NULL);
    char host[96];
    snprintf(host, sizeof host, "%s", s);
    (*env)->ReleaseStringUTFChars(env, friendSip, s);
    char *port = strrchr(host, ':');
    struct sockaddr_in addr = {.sin_family = AF_INET};
    if (port == NULL) {
        return JNI_FALSE;
    }
    *port++ = '\0';
    addr.sin_port = htons(atoi(port));
    return inet_pton(AF_INET, host, &addr.sin_addr) == 1
            && connect(sock, (struct sockaddr *) &addr, sizeof addr) == 0;
}

JNIEXPORT jint JNICALL Java_com_norvoro_util_P2PVideo_getPicture(JNIEnv *env, jobject self, jbyteArray bytearray,
        jint buffersize) {
    int n;
    while ((n = recv(sock, latest, sizeof latest, MSG_DONTWAIT)) > 0) {
        latestLen = n;
    }
    int len = latestLen < buffersize ? latestLen : buffersize;
    (*env)->SetByteArrayRegion(env, bytearray, 0, len, latest);
    return len;
}

JNIEXPORT void JNICALL Java_com_norvoro_util_P2PVideo_destroyTrans(JNIEnv *env, jobject self) {
    if (sock >= 0) {
        close(sock);
    }
    sock = -1;
    latestLen = 0;
}
