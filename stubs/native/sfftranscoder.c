/*
 * Stand-in for libsfftranscoder.so, the JNI transcoder that FfmpegUtils loads (built from FFmpeg
 * for Android; not served by any registry). ffmpegcore runs Debian's /usr/bin/ffmpeg with the
 * given argv (argv[0] is replaced by the program's path), reads ffmpeg's log ("Duration:" and the
 * "time=" of its stats lines) and reports the percentage done through FfmpegUtils.updateProgress,
 * then transcodeSuccess or transcodeFailed. cancellTranscode kills the running ffmpeg, waits until
 * ffmpegcore has reaped it and calls transcodeCancel; the cancelled ffmpegcore reports nothing.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <fcntl.h>
#include <pthread.h>
#include <signal.h>
#include <spawn.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/wait.h>
#include <unistd.h>

#define FFMPEG "/usr/bin/ffmpeg"

extern char **environ;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t reaped = PTHREAD_COND_INITIALIZER;
static pid_t running;   /* the ffmpeg being run, 0 when none */
static int cancelled;

static void callback(JNIEnv *env, jclass cls, const char *name, const char *sig, int arg) {
    jmethodID m = (*env)->GetStaticMethodID(env, cls, name, sig);
    if (m != NULL) {
        if (sig[1] == 'I') {
            (*env)->CallStaticVoidMethod(env, cls, m, arg);
        } else {
            (*env)->CallStaticVoidMethod(env, cls, m);
        }
    }
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

/* Seconds of an "HH:MM:SS.xx" text following key in line, or -1. */
static double seconds_after(const char *line, const char *key) {
    const char *p = strstr(line, key);
    int h, m;
    double s;
    if (p == NULL || sscanf(p + strlen(key), "%d:%d:%lf", &h, &m, &s) != 3) {
        return -1;
    }
    return h * 3600.0 + m * 60.0 + s;
}

JNIEXPORT jint JNICALL Java_com_valvivo_ffmpeg_FfmpegUtils_ffmpegcore(JNIEnv *env, jclass cls, jint argc, jobjectArray jargv) {
    int n = (*env)->GetArrayLength(env, jargv);
    if (argc < n) {
        n = argc;
    }
    char **argv = calloc(n + 2, sizeof(char *));
    argv[0] = strdup(FFMPEG);
    for (int i = 1; i < n; i++) {
        jstring s = (jstring) (*env)->GetObjectArrayElement(env, jargv, i);
        const char *c = (*env)->GetStringUTFChars(env, s, NULL);
        argv[i] = strdup(c);
        (*env)->ReleaseStringUTFChars(env, s, c);
        (*env)->DeleteLocalRef(env, s);
    }

    int fds[2];
    pid_t pid = 0;
    posix_spawn_file_actions_t actions;
    posix_spawn_file_actions_init(&actions);
    int ok = pipe2(fds, O_CLOEXEC) == 0;
    if (ok) {
        posix_spawn_file_actions_addopen(&actions, 0, "/dev/null", O_RDONLY, 0);
        posix_spawn_file_actions_adddup2(&actions, fds[1], 1);
        posix_spawn_file_actions_adddup2(&actions, fds[1], 2);
        pthread_mutex_lock(&lock);
        cancelled = 0;
        ok = posix_spawn(&pid, FFMPEG, &actions, NULL, argv, environ) == 0;
        running = ok ? pid : 0;
        pthread_mutex_unlock(&lock);
        close(fds[1]);
    }
    posix_spawn_file_actions_destroy(&actions);
    for (int i = 0; i < n; i++) {
        free(argv[i]);
    }
    free(argv);
    if (!ok) {
        close(fds[0]);
        callback(env, cls, "transcodeFailed", "()V", 0);
        return -1;
    }

    /* ffmpeg ends its log lines with '\n' and its stats lines with '\r'. */
    FILE *log = fdopen(fds[0], "r");
    char line[1024];
    size_t len = 0;
    double duration = 0;
    int last = -1, c;
    while ((c = fgetc(log)) != EOF) {
        if (c != '\n' && c != '\r') {
            if (len < sizeof(line) - 1) {
                line[len++] = (char) c;
            }
            continue;
        }
        line[len] = 0;
        len = 0;
        double t = seconds_after(line, "Duration: ");
        if (t > 0 && duration == 0) {
            duration = t;
        }
        t = seconds_after(line, "time=");
        if (t >= 0 && duration > 0) {
            int percent = t >= duration ? 100 : (int) (t * 100 / duration);
            if (percent > last) {
                last = percent;
                callback(env, cls, "updateProgress", "(I)V", percent);
            }
        }
    }
    fclose(log);

    int status = 0;
    waitpid(pid, &status, 0);
    pthread_mutex_lock(&lock);
    running = 0;
    int was_cancelled = cancelled;
    pthread_cond_broadcast(&reaped);
    pthread_mutex_unlock(&lock);

    int code = WIFEXITED(status) ? WEXITSTATUS(status) : -1;
    if (was_cancelled) {
        return -1;
    }
    if (code == 0) {
        if (last < 100) {
            callback(env, cls, "updateProgress", "(I)V", 100);
        }
        callback(env, cls, "transcodeSuccess", "()V", 0);
    } else {
        callback(env, cls, "transcodeFailed", "()V", 0);
    }
    return code;
}

JNIEXPORT jint JNICALL Java_com_valvivo_ffmpeg_FfmpegUtils_cancellTranscode(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    pid_t pid = running;
    if (pid != 0) {
        cancelled = 1;
        kill(pid, SIGKILL);
        while (running == pid) {
            pthread_cond_wait(&reaped, &lock);
        }
    }
    pthread_mutex_unlock(&lock);
    if (pid == 0) {
        return -1;
    }
    callback(env, cls, "transcodeCancel", "()V", 0);
    return 0;
}
