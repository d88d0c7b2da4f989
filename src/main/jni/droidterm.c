/* JNI for com.elrino.LibDroidTerm: run a process in a new pseudo-terminal. */
#define _GNU_SOURCE
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <signal.h>
#include <stdlib.h>
#include <string.h>
#include <termios.h>
#include <unistd.h>
#include <sys/ioctl.h>
#include <sys/syscall.h>
#include <sys/wait.h>

static void set_winsize(int fd, int rows, int cols)
{
    struct winsize ws;
    memset(&ws, 0, sizeof(ws));
    ws.ws_row = (unsigned short)rows;
    ws.ws_col = (unsigned short)cols;
    ioctl(fd, TIOCSWINSZ, &ws);
}

/* Copy a Java String[] into a NULL-terminated char* array; first slot optionally preset. */
static char **to_cstrs(JNIEnv *env, jobjectArray arr, const char *first)
{
    int n = arr ? (*env)->GetArrayLength(env, arr) : 0, k = 0, i;
    char **v = calloc(n + 2, sizeof(char *));
    if (!v) return NULL;
    if (first) v[k++] = strdup(first);
    for (i = 0; i < n; i++) {
        jstring s = (jstring)(*env)->GetObjectArrayElement(env, arr, i);
        const char *c;
        if (!s) continue;
        c = (*env)->GetStringUTFChars(env, s, NULL);
        if (c) {
            v[k++] = strdup(c);
            (*env)->ReleaseStringUTFChars(env, s, c);
        }
        (*env)->DeleteLocalRef(env, s);
    }
    return v;
}

static void free_cstrs(char **v)
{
    char **p;
    if (!v) return;
    for (p = v; *p; p++) free(*p);
    free(v);
}

static char *jstr_dup(JNIEnv *env, jstring s)
{
    const char *c;
    char *r;
    if (!s) return NULL;
    c = (*env)->GetStringUTFChars(env, s, NULL);
    if (!c) return NULL;
    r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

static void close_from(int lowfd)
{
#ifdef SYS_close_range
    if (syscall(SYS_close_range, lowfd, ~0U, 0) == 0) return;
#endif
    long max = sysconf(_SC_OPEN_MAX), fd;
    if (max < 0) max = 1024;
    for (fd = lowfd; fd < max; fd++) close((int)fd);
}

JNIEXPORT void JNICALL
Java_com_elrino_LibDroidTerm_termSetPtyWindowSize(JNIEnv *env, jclass cls, jint fd, jint rows, jint cols)
{
    (void)env; (void)cls;
    set_winsize(fd, rows, cols);
}

JNIEXPORT jint JNICALL
Java_com_elrino_LibDroidTerm_termExecDroidshellWithNewPty(JNIEnv *env, jclass cls, jstring jcmd,
        jstring jcwd, jobjectArray jargs, jobjectArray jenvs, jintArray pid_out, jint rows, jint cols)
{
    char slave[128], *cmd, *cwd, **argv, **envp = NULL;
    int master;
    pid_t pid;
    (void)cls;

    if (!jcmd) return -1;
    master = posix_openpt(O_RDWR | O_NOCTTY);
    if (master < 0) return -1;
    if (grantpt(master) || unlockpt(master) || ptsname_r(master, slave, sizeof(slave))) {
        close(master);
        return -1;
    }
    fcntl(master, F_SETFD, FD_CLOEXEC);
    set_winsize(master, rows, cols);

    /* Everything the child needs is prepared before fork (no JNI/malloc in the child). */
    cmd = jstr_dup(env, jcmd);
    cwd = jstr_dup(env, jcwd);
    argv = to_cstrs(env, jargs, cmd);
    if (jenvs) envp = to_cstrs(env, jenvs, NULL);

    pid = fork();
    if (pid == 0) {
        sigset_t ss;
        int s, i;
        sigemptyset(&ss);
        sigprocmask(SIG_SETMASK, &ss, NULL);
        for (i = 1; i < 32; i++) signal(i, SIG_DFL);
        setsid();
        s = open(slave, O_RDWR);
        if (s < 0) _exit(127);
        ioctl(s, TIOCSCTTY, 0);
        dup2(s, STDIN_FILENO); dup2(s, STDOUT_FILENO); dup2(s, STDERR_FILENO);
        close_from(3);
        if (cwd && *cwd && chdir(cwd) != 0) { /* keep going in current dir */ }
        if (envp) execve(cmd, argv, envp);
        else execv(cmd, argv);
        {
            const char *m = "exec failed: ";
            if (write(STDERR_FILENO, m, strlen(m)) < 0 || write(STDERR_FILENO, cmd, strlen(cmd)) < 0 || write(STDERR_FILENO, "\n", 1) < 0) {}
        }
        _exit(127);
    }

    free(cmd); free(cwd); free_cstrs(argv); free_cstrs(envp);
    if (pid < 0) {
        close(master);
        return -1;
    }
    if (pid_out) {
        jint p = (jint)pid;
        (*env)->SetIntArrayRegion(env, pid_out, 0, 1, &p);
    }
    return master;
}

JNIEXPORT void JNICALL
Java_com_elrino_LibDroidTerm_termCloseFD(JNIEnv *env, jclass cls, jint fd)
{
    (void)env; (void)cls;
    close(fd);
}

JNIEXPORT jint JNICALL
Java_com_elrino_LibDroidTerm_termWaitForPid(JNIEnv *env, jclass cls, jint pid)
{
    int st = 0;
    (void)env; (void)cls;
    while (waitpid(pid, &st, 0) < 0) {
        if (errno != EINTR) return -1;
    }
    if (WIFEXITED(st)) return WEXITSTATUS(st);
    if (WIFSIGNALED(st)) return 128 + WTERMSIG(st);
    return 0;
}
