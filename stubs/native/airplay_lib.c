/*
 * Stand-in for the native AirPlay/RAOP library libairplay_lib (no source, and the AirPlay protocol
 * can't be had). It implements RaopServer's natives and speaks its own plain framing instead of
 * AirPlay: it listens on a TCP port of this machine, takes one sender at a time and hands the
 * sender's messages to RaopServer's Java up-calls. Each message is
 *   1 byte type, 4 bytes payload length (big-endian), payload:
 *   'M'  mirroring starts (no payload)          -> onRecvMirrorStartPlay(sender IPv4 address, 4)
 *   'S'  video size: int32 width, int32 height  -> onRecvVideoSizeChangeData(width, height)
 *   'V'  int64 pts, H.264 Annex-B units         -> onRecvVideoData(units, nal type, pts, pts)
 *   'A'  int64 pts, 16-bit little-endian PCM    -> onRecvAudioData(short[], pts)   (mirror audio)
 *   'L'  music (ALAC) stream starts (no payload) -> onRecvAudioAlacPlay()
 *   'P'  int64 pts, decoded 16-bit PCM bytes     -> onRecvAlacAudioData(byte[], pts)
 *   'G'  volume in dB as ASCII text, e.g. "-15"  -> onRecvAudioSetVolume(volume)
 * Integers are big-endian. Unknown types are skipped. When the sender closes the connection,
 * onRecvTeardownData() is called, unless exitPlay() ended the session from the Java side.
 */
#include <jni.h>
#include <arpa/inet.h>
#include <netinet/in.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

typedef struct {
    JavaVM *vm;
    jobject raop;              /* global reference to the RaopServer */
    int listen_fd;
    volatile int client_fd;
    volatile int stopping;
    volatile int exited;       /* exitPlay() ended the current session */
    pthread_t thread;
} server_t;

static server_t *current;      /* the running server, for exitPlay() */
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static int read_full(int fd, void *buf, size_t len) {
    size_t got = 0;
    while (got < len) {
        ssize_t n = read(fd, (char *) buf + got, len - got);
        if (n <= 0) return -1;
        got += (size_t) n;
    }
    return 0;
}

static uint32_t be32(const unsigned char *p) {
    return ((uint32_t) p[0] << 24) | ((uint32_t) p[1] << 16) | ((uint32_t) p[2] << 8) | p[3];
}

static int64_t be64(const unsigned char *p) {
    return (int64_t) (((uint64_t) be32(p) << 32) | be32(p + 4));
}

/* nal_unit_type of the first unit after an Annex-B start code, 0 if there is none */
static int nal_type(const unsigned char *p, uint32_t len) {
    for (uint32_t i = 0; i + 3 < len; i++) {
        if (p[i] == 0 && p[i + 1] == 0 && p[i + 2] == 1) return p[i + 3] & 0x1f;
    }
    return 0;
}

static void call_void(JNIEnv *env, jobject obj, const char *name, const char *sig, ...) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    jmethodID mid = (*env)->GetMethodID(env, cls, name, sig);
    (*env)->DeleteLocalRef(env, cls);
    if (mid == NULL) { (*env)->ExceptionClear(env); return; }
    va_list args;
    va_start(args, sig);
    (*env)->CallVoidMethodV(env, obj, mid, args);
    va_end(args);
    if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionDescribe(env); (*env)->ExceptionClear(env); }
}

static jbyteArray bytes(JNIEnv *env, const unsigned char *p, uint32_t len) {
    jbyteArray a = (*env)->NewByteArray(env, (jsize) len);
    (*env)->SetByteArrayRegion(env, a, 0, (jsize) len, (const jbyte *) p);
    return a;
}

static void dispatch(JNIEnv *env, server_t *s, unsigned char type, unsigned char *p, uint32_t len,
                     struct sockaddr_in *peer) {
    jobject r = s->raop;
    if (type == 'M') {
        jbyteArray ip = bytes(env, (unsigned char *) &peer->sin_addr.s_addr, 4);
        call_void(env, r, "onRecvMirrorStartPlay", "([BI)V", ip, 4);
        (*env)->DeleteLocalRef(env, ip);
    } else if (type == 'S' && len >= 8) {
        call_void(env, r, "onRecvVideoSizeChangeData", "(II)V", (jint) be32(p), (jint) be32(p + 4));
    } else if (type == 'L') {
        call_void(env, r, "onRecvAudioAlacPlay", "()V");
    } else if (type == 'G') {
        char text[32];
        uint32_t n = len < sizeof(text) - 1 ? len : sizeof(text) - 1;
        memcpy(text, p, n);
        text[n] = 0;
        call_void(env, r, "onRecvAudioSetVolume", "(D)V", (jdouble) strtod(text, NULL));
    } else if ((type == 'V' || type == 'A' || type == 'P') && len >= 8) {
        jlong pts = (jlong) be64(p);
        unsigned char *d = p + 8;
        uint32_t n = len - 8;
        if (type == 'V') {
            jbyteArray a = bytes(env, d, n);
            call_void(env, r, "onRecvVideoData", "([BIJJ)V", a, (jint) nal_type(d, n), pts, pts);
            (*env)->DeleteLocalRef(env, a);
        } else if (type == 'P') {
            jbyteArray a = bytes(env, d, n);
            call_void(env, r, "onRecvAlacAudioData", "([BJ)V", a, pts);
            (*env)->DeleteLocalRef(env, a);
        } else {
            jsize count = (jsize) (n / 2);
            jshortArray a = (*env)->NewShortArray(env, count);
            jshort *samples = malloc(sizeof(jshort) * (count ? count : 1));
            for (jsize i = 0; i < count; i++) samples[i] = (jshort) (d[2 * i] | (d[2 * i + 1] << 8));
            (*env)->SetShortArrayRegion(env, a, 0, count, samples);
            free(samples);
            call_void(env, r, "onRecvAudioData", "([SJ)V", a, pts);
            (*env)->DeleteLocalRef(env, a);
        }
    }
}

static void serve(JNIEnv *env, server_t *s, int fd, struct sockaddr_in *peer) {
    unsigned char head[5];
    while (read_full(fd, head, 5) == 0) {
        uint32_t len = be32(head + 1);
        unsigned char *payload = malloc(len ? len : 1);
        if (payload == NULL || read_full(fd, payload, len) != 0) { free(payload); break; }
        dispatch(env, s, head[0], payload, len, peer);
        free(payload);
    }
}

static void *accept_loop(void *arg) {
    server_t *s = arg;
    JNIEnv *env;
    (*s->vm)->AttachCurrentThread(s->vm, (void **) &env, NULL);
    while (!s->stopping) {
        struct sockaddr_in peer;
        socklen_t plen = sizeof(peer);
        int fd = accept(s->listen_fd, (struct sockaddr *) &peer, &plen);
        if (fd < 0) break;
        s->exited = 0;
        s->client_fd = fd;
        serve(env, s, fd, &peer);
        s->client_fd = -1;
        close(fd);
        if (!s->exited && !s->stopping) call_void(env, s->raop, "onRecvTeardownData", "()V");
    }
    (*s->vm)->DetachCurrentThread(s->vm);
    return NULL;
}

JNIEXPORT jlong JNICALL Java_com_apps_airplay_RaopServer_start(JNIEnv *env, jobject thiz, jstring name,
                                                                jbyteArray mac, jint port) {
    (void) mac;
    int fd = socket(AF_INET, SOCK_STREAM, 0);
    int one = 1;
    setsockopt(fd, SOL_SOCKET, SO_REUSEADDR, &one, sizeof(one));
    struct sockaddr_in addr;
    memset(&addr, 0, sizeof(addr));
    addr.sin_family = AF_INET;
    addr.sin_addr.s_addr = htonl(INADDR_ANY);
    addr.sin_port = htons((uint16_t) port);
    if (bind(fd, (struct sockaddr *) &addr, sizeof(addr)) != 0 || listen(fd, 4) != 0) {
        perror("airplay_lib: bind");
        close(fd);
        return 0;
    }
    server_t *s = calloc(1, sizeof(server_t));
    (*env)->GetJavaVM(env, &s->vm);
    s->raop = (*env)->NewGlobalRef(env, thiz);
    s->listen_fd = fd;
    s->client_fd = -1;
    pthread_create(&s->thread, NULL, accept_loop, s);
    pthread_mutex_lock(&lock);
    current = s;
    pthread_mutex_unlock(&lock);
    const char *n = (*env)->GetStringUTFChars(env, name, NULL);
    fprintf(stderr, "airplay_lib: \"%s\" listening on port %d\n", n, port);
    (*env)->ReleaseStringUTFChars(env, name, n);
    return (jlong) (intptr_t) s;
}

JNIEXPORT void JNICALL Java_com_apps_airplay_RaopServer_stop(JNIEnv *env, jobject thiz, jlong id) {
    (void) thiz;
    server_t *s = (server_t *) (intptr_t) id;
    pthread_mutex_lock(&lock);
    if (current == s) current = NULL;
    pthread_mutex_unlock(&lock);
    s->stopping = 1;
    shutdown(s->listen_fd, SHUT_RDWR);
    int fd = s->client_fd;
    if (fd >= 0) shutdown(fd, SHUT_RDWR);
    pthread_join(s->thread, NULL);
    close(s->listen_fd);
    (*env)->DeleteGlobalRef(env, s->raop);
    free(s);
}

JNIEXPORT jint JNICALL Java_com_apps_airplay_RaopServer_getPort(JNIEnv *env, jobject thiz, jlong id) {
    (void) env; (void) thiz;
    server_t *s = (server_t *) (intptr_t) id;
    struct sockaddr_in addr;
    socklen_t len = sizeof(addr);
    getsockname(s->listen_fd, (struct sockaddr *) &addr, &len);
    return ntohs(addr.sin_port);
}

/* ends the current sender's session; its teardown was already handled on the Java side */
JNIEXPORT jint JNICALL Java_com_apps_airplay_RaopServer_exitPlay(JNIEnv *env, jobject thiz) {
    (void) env; (void) thiz;
    pthread_mutex_lock(&lock);
    server_t *s = current;
    int fd = s ? s->client_fd : -1;
    if (fd >= 0) {
        s->exited = 1;
        shutdown(fd, SHUT_RDWR);
    }
    pthread_mutex_unlock(&lock);
    return fd >= 0 ? 0 : -1;
}
