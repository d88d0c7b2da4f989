/* JNI for com.elrino.DroidVM: raw pty pairs for serial forwarding, shell commands. */
#define _GNU_SOURCE
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <poll.h>
#include <stdlib.h>
#include <string.h>
#include <termios.h>
#include <unistd.h>
#include <sys/ioctl.h>
#include <sys/wait.h>

static __thread int g_errno;

JNIEXPORT void JNICALL
Java_com_elrino_DroidVM_setErrno(JNIEnv *env, jclass cls, jint e)
{
    (void)env; (void)cls;
    g_errno = e;
}

JNIEXPORT jint JNICALL
Java_com_elrino_DroidVM_getErrno(JNIEnv *env, jclass cls)
{
    (void)env; (void)cls;
    return g_errno;
}

JNIEXPORT jint JNICALL
Java_com_elrino_DroidVM_vmPtyNew(JNIEnv *env, jclass cls, jint rows, jint cols)
{
    struct termios t;
    struct winsize ws;
    int fd;
    (void)env; (void)cls;

    fd = posix_openpt(O_RDWR | O_NOCTTY);
    if (fd < 0) return -1;
    if (grantpt(fd) || unlockpt(fd)) {
        close(fd);
        return -1;
    }
    fcntl(fd, F_SETFD, FD_CLOEXEC);
    if (tcgetattr(fd, &t) == 0) {
        cfmakeraw(&t);
        tcsetattr(fd, TCSANOW, &t);
    }
    memset(&ws, 0, sizeof(ws));
    ws.ws_row = (unsigned short)rows;
    ws.ws_col = (unsigned short)cols;
    ioctl(fd, TIOCSWINSZ, &ws);
    return fd;
}

JNIEXPORT jstring JNICALL
Java_com_elrino_DroidVM_vmPtyGetSlavePath(JNIEnv *env, jclass cls, jint fd)
{
    char buf[128];
    (void)cls;
    if (ptsname_r(fd, buf, sizeof(buf)) != 0) return NULL;
    return (*env)->NewStringUTF(env, buf);
}

JNIEXPORT jbyteArray JNICALL
Java_com_elrino_DroidVM_vmPtyRead(JNIEnv *env, jclass cls, jint fd)
{
    char buf[4096];
    struct pollfd p;
    jbyteArray out;
    int r;
    ssize_t n = 0;
    (void)cls;

    p.fd = fd;
    p.events = POLLIN;
    p.revents = 0;
    r = poll(&p, 1, 200);
    if (r < 0) {
        g_errno = errno;
    } else if (r > 0) {
        do n = read(fd, buf, sizeof(buf)); while (n < 0 && errno == EINTR);
        if (n < 0) {
            g_errno = errno;
            n = 0;
        }
    }
    out = (*env)->NewByteArray(env, (jsize)n);
    if (out && n > 0) (*env)->SetByteArrayRegion(env, out, 0, (jsize)n, (const jbyte *)buf);
    return out;
}

JNIEXPORT jint JNICALL
Java_com_elrino_DroidVM_vmPtyWrite(JNIEnv *env, jclass cls, jint fd, jbyteArray data)
{
    jbyte *b;
    jsize len, off = 0;
    (void)cls;

    if (!data) return 0;
    len = (*env)->GetArrayLength(env, data);
    b = (*env)->GetByteArrayElements(env, data, NULL);
    if (!b) return -1;
    while (off < len) {
        ssize_t n = write(fd, b + off, (size_t)(len - off));
        if (n < 0) {
            if (errno == EINTR) continue;
            g_errno = errno;
            (*env)->ReleaseByteArrayElements(env, data, b, JNI_ABORT);
            return -1;
        }
        off += (jsize)n;
    }
    (*env)->ReleaseByteArrayElements(env, data, b, JNI_ABORT);
    return off;
}

JNIEXPORT void JNICALL
Java_com_elrino_DroidVM_vmPtyDel(JNIEnv *env, jclass cls, jint fd)
{
    (void)env; (void)cls;
    close(fd);
}

JNIEXPORT jint JNICALL
Java_com_elrino_DroidVM_ntvShellexec(JNIEnv *env, jclass cls, jstring jcmd)
{
    const char *c;
    int st;
    (void)cls;

    if (!jcmd) return -1;
    c = (*env)->GetStringUTFChars(env, jcmd, NULL);
    if (!c) return -1;
    st = system(c);   /* runs "sh -c cmd" and waits */
    (*env)->ReleaseStringUTFChars(env, jcmd, c);
    if (st == -1) return -1;
    if (WIFEXITED(st)) return WEXITSTATUS(st);
    if (WIFSIGNALED(st)) return 128 + WTERMSIG(st);
    return -1;
}
