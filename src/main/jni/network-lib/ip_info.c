/*
 * network-lib: native side of net.dorvodex.android.network.IPInfo.
 *
 * The one caller (debug/netinfo/DebugIpDirectInfo) passes, in order: the gid text, the simulated
 * network type (1 wifi, 2 mobile, 3 other), a bit map of the port entries to use (bit i = entry i),
 * the direction servers' addresses (big-endian numbers) and their ports, and the IpDirectResultInfo
 * to fill. Each server is tried on each selected port until one answers.
 *
 * Query (plain text over TCP): "IPINFO <gid or -> <net type>\n". The answer is "key=value" lines
 * ended by a blank line or by closing: status, vpn_ip, vpn_port, version, dll_version, ui_version
 * (dotted a.b.c.d, packed as IpDirectResultInfo.getVersionName reads them), source_ip, city,
 * carrier. redIp/redPort are set to the server that answered; logMsg tells every attempt.
 * When no server answers, status is -1. NULL is returned only for missing arguments.
 */
#include <jni.h>
#include <errno.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <arpa/inet.h>
#include <netinet/in.h>

#include "net_common.h"

#define INFO_TIMEOUT_MS 3000
#define LOG_CAP 4096

static void log_append(char *log, const char *fmt, const char *a, unsigned p, const char *b) {
    size_t used = strlen(log);
    if (used + 1 < LOG_CAP) {
        snprintf(log + used, LOG_CAP - used, fmt, a, p, b);
    }
}

static unsigned long dotted_to_number(const char *s) {
    unsigned long v = 0;
    struct in_addr a;
    if (inet_pton(AF_INET, s, &a) == 1) v = ntohl(a.s_addr);
    return v;
}

static unsigned long version_to_number(const char *s) {
    unsigned long a = 0, b = 0, c = 0, d = 0;
    if (sscanf(s, "%lu.%lu.%lu.%lu", &a, &b, &c, &d) < 1) return strtoul(s, NULL, 10);
    return ((a & 0xF) << 28) | ((b & 0xFF) << 20) | ((c & 0xF) << 16) | (d & 0xFFFF);
}

static void set_long(JNIEnv *env, jobject obj, jclass cls, const char *setter, unsigned long value) {
    jmethodID m = (*env)->GetMethodID(env, cls, setter, "(J)V");
    if (m != NULL) (*env)->CallVoidMethod(env, obj, m, (jlong) value);
}

static void set_string(JNIEnv *env, jobject obj, jclass cls, const char *setter, const char *value) {
    jmethodID m = (*env)->GetMethodID(env, cls, setter, "(Ljava/lang/String;)V");
    jstring s;
    if (m == NULL) return;
    s = (*env)->NewStringUTF(env, value);
    if (s == NULL) return;
    (*env)->CallVoidMethod(env, obj, m, s);
    (*env)->DeleteLocalRef(env, s);
}

static void set_int(JNIEnv *env, jobject obj, jclass cls, const char *setter, int value) {
    jmethodID m = (*env)->GetMethodID(env, cls, setter, "(I)V");
    if (m != NULL) (*env)->CallVoidMethod(env, obj, m, (jint) value);
}

/* Copies the answer's fields into the result object. */
static void fill_result(JNIEnv *env, jobject res, jclass cls, char *reply) {
    char *save = NULL;
    char *line = strtok_r(reply, "\n", &save);
    while (line != NULL) {
        char *eq = strchr(line, '=');
        size_t l = strlen(line);
        if (l > 0 && line[l - 1] == '\r') line[l - 1] = 0;
        if (eq != NULL) {
            const char *v = eq + 1;
            *eq = 0;
            if (strcmp(line, "status") == 0) set_int(env, res, cls, "setStatus", atoi(v));
            else if (strcmp(line, "vpn_ip") == 0) set_long(env, res, cls, "setVpnIp", dotted_to_number(v));
            else if (strcmp(line, "vpn_port") == 0) set_long(env, res, cls, "setVpnPort", strtoul(v, NULL, 10));
            else if (strcmp(line, "version") == 0) set_long(env, res, cls, "setVersion", version_to_number(v));
            else if (strcmp(line, "dll_version") == 0) set_long(env, res, cls, "setDllVersion", version_to_number(v));
            else if (strcmp(line, "ui_version") == 0) set_long(env, res, cls, "setUiVersion", version_to_number(v));
            else if (strcmp(line, "source_ip") == 0) set_long(env, res, cls, "setSourceIP", dotted_to_number(v));
            else if (strcmp(line, "city") == 0) set_string(env, res, cls, "setUserCity", v);
            else if (strcmp(line, "carrier") == 0) set_string(env, res, cls, "setUserCarrier", v);
        }
        line = strtok_r(NULL, "\n", &save);
    }
}

JNIEXPORT jobject JNICALL
Java_net_dorvodex_android_network_IPInfo_getIpInfo(JNIEnv *env, jclass clazz, jstring gidText,
                                                   jint netType, jint portMap, jlongArray ipList,
                                                   jlongArray portList, jobject resultInfo) {
    char gid[128];
    char *log;
    char reply[4096];
    jsize nip, nport, i, j;
    jlong *ips, *ports;
    jclass cls;
    int answered = 0;

    if (ipList == NULL || portList == NULL || resultInfo == NULL) return NULL;
    cls = (*env)->GetObjectClass(env, resultInfo);

    strcpy(gid, "-");
    if (gidText != NULL) {
        const char *g = (*env)->GetStringUTFChars(env, gidText, NULL);
        if (g != NULL) {
            size_t k, o = 0;
            /* keep the query one line of plain tokens */
            for (k = 0; g[k] && o + 1 < sizeof(gid); k++) {
                if (g[k] > ' ' && g[k] < 127) gid[o++] = g[k];
            }
            if (o > 0) gid[o] = 0;
            (*env)->ReleaseStringUTFChars(env, gidText, g);
        }
    }

    log = calloc(1, LOG_CAP);
    if (log == NULL) return NULL;
    nip = (*env)->GetArrayLength(env, ipList);
    nport = (*env)->GetArrayLength(env, portList);
    ips = (*env)->GetLongArrayElements(env, ipList, NULL);
    ports = (*env)->GetLongArrayElements(env, portList, NULL);

    for (i = 0; i < nip && !answered; i++) {
        for (j = 0; j < nport && j < 31 && !answered; j++) {
            struct sockaddr_in sa;
            char ipText[INET_ADDRSTRLEN], query[200];
            int fd, n;
            if (!(portMap & (1 << j))) continue;
            memset(&sa, 0, sizeof(sa));
            sa.sin_family = AF_INET;
            sa.sin_port = htons((unsigned short) ports[j]);
            sa.sin_addr.s_addr = htonl((uint32_t) (ips[i] & 0xFFFFFFFFL));
            inet_ntop(AF_INET, &sa.sin_addr, ipText, sizeof(ipText));

            fd = net_connect_timeout(&sa, INFO_TIMEOUT_MS);
            if (fd < 0) {
                log_append(log, "%s:%u connect failed: %s\n", ipText, (unsigned) ports[j], strerror(errno));
                continue;
            }
            snprintf(query, sizeof(query), "IPINFO %s %d\n", gid, (int) netType);
            if (net_write_all(fd, query, strlen(query), INFO_TIMEOUT_MS) < 0
                || (n = net_read_reply(fd, reply, sizeof(reply), INFO_TIMEOUT_MS)) <= 0
                || strstr(reply, "status=") == NULL) {
                log_append(log, "%s:%u no answer%s\n", ipText, (unsigned) ports[j], "");
                close(fd);
                continue;
            }
            close(fd);
            log_append(log, "%s:%u answered%s\n", ipText, (unsigned) ports[j], "");
            set_long(env, resultInfo, cls, "setRedIp", (unsigned long) (ips[i] & 0xFFFFFFFFL));
            set_long(env, resultInfo, cls, "setRedPort", (unsigned long) ports[j]);
            fill_result(env, resultInfo, cls, reply);
            answered = 1;
        }
    }
    (*env)->ReleaseLongArrayElements(env, ipList, ips, JNI_ABORT);
    (*env)->ReleaseLongArrayElements(env, portList, ports, JNI_ABORT);

    if (!answered) set_int(env, resultInfo, cls, "setStatus", -1);
    set_string(env, resultInfo, cls, "setLogMsg", log);
    free(log);
    return resultInfo;
}
