/*
 * network-lib: native side of net.dorvodex.android.network.DnsResolver.
 *
 * lookUp(long[] dnsList, int[] portList, String hostName, long flagIP, boolean useUdp)
 * asks each DNS server in turn (address as a big-endian number, with its port) for the A records
 * of hostName, over UDP or over TCP (RFC 1035 4.2.2, two-byte length prefix). The flag IP is sent
 * in the query as an EDNS0 client-subnet option (RFC 7871, IPv4, /32), so the server can tell
 * which client network the answer is for. The first server that gives a well-formed answer with
 * RCODE 0 wins: the result holds one "<ip as decimal number>/<ttl>" string per A record (possibly
 * none). NULL is returned when no server answered that way.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <errno.h>
#include <fcntl.h>
#include <poll.h>
#include <time.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <netinet/in.h>
#include <arpa/inet.h>

#include "net_common.h"

#define DNS_TIMEOUT_MS 3000
#define DNS_UDP_TRIES 2
#define DNS_MAX_MSG 65535
#define DNS_MAX_ANSWERS 64

static unsigned short next_query_id(void) {
    static unsigned int seed = 0;
    if (seed == 0) {
        struct timeval tv;
        gettimeofday(&tv, NULL);
        seed = (unsigned int) (tv.tv_sec ^ tv.tv_usec ^ getpid());
    }
    seed = seed * 1103515245u + 12345u;
    return (unsigned short) (seed >> 16);
}

/* Writes the query for name into buf; returns its length, or -1 for a bad name. */
static int build_query(unsigned char *buf, int cap, const char *name, unsigned short id,
                       unsigned long flag_ip) {
    int n = 0;
    const char *p = name;
    if (cap < 512) return -1;
    memset(buf, 0, 12);
    buf[0] = id >> 8;
    buf[1] = id & 0xFF;
    buf[2] = 0x01;              /* RD */
    buf[5] = 1;                 /* QDCOUNT */
    buf[11] = 1;                /* ARCOUNT: the OPT record */
    n = 12;
    while (*p) {
        const char *dot = strchr(p, '.');
        int len = dot ? (int) (dot - p) : (int) strlen(p);
        if (len == 0 || len > 63 || n + len + 1 > 255 + 12) return -1;
        buf[n++] = (unsigned char) len;
        memcpy(buf + n, p, len);
        n += len;
        p += len;
        if (*p == '.') p++;
    }
    if (n == 12) return -1;
    buf[n++] = 0;
    buf[n++] = 0; buf[n++] = 1;   /* QTYPE A */
    buf[n++] = 0; buf[n++] = 1;   /* QCLASS IN */
    /* OPT pseudo record with the client-subnet option */
    buf[n++] = 0;                 /* root name */
    buf[n++] = 0; buf[n++] = 41;  /* TYPE OPT */
    buf[n++] = 0x04; buf[n++] = 0xD0; /* UDP payload size 1232 */
    buf[n++] = 0; buf[n++] = 0; buf[n++] = 0; buf[n++] = 0; /* ext rcode, version, flags */
    buf[n++] = 0; buf[n++] = 12;  /* RDLENGTH */
    buf[n++] = 0; buf[n++] = 8;   /* OPTION-CODE client subnet */
    buf[n++] = 0; buf[n++] = 8;   /* OPTION-LENGTH */
    buf[n++] = 0; buf[n++] = 1;   /* FAMILY IPv4 */
    buf[n++] = 32;                /* SOURCE PREFIX-LENGTH */
    buf[n++] = 0;                 /* SCOPE PREFIX-LENGTH */
    buf[n++] = (flag_ip >> 24) & 0xFF;
    buf[n++] = (flag_ip >> 16) & 0xFF;
    buf[n++] = (flag_ip >> 8) & 0xFF;
    buf[n++] = flag_ip & 0xFF;
    return n;
}

/* Skips a (possibly compressed) name at off; returns the offset after it or -1. */
static int skip_name(const unsigned char *msg, int len, int off) {
    int hops = 0;
    while (off < len) {
        unsigned char c = msg[off];
        if (c == 0) return off + 1;
        if ((c & 0xC0) == 0xC0) {
            if (off + 1 >= len) return -1;
            return off + 2;
        }
        if ((c & 0xC0) != 0) return -1;
        off += 1 + c;
        if (++hops > 128) return -1;
    }
    return -1;
}

/*
 * Parses an answer to query id. Fills ips/ttls (at most max); returns the count, -1 when the
 * message is not an answer to this query (wrong id, not a response, broken, truncated), or -2 when
 * it is the server's answer with an error RCODE (e.g. NXDOMAIN).
 */
static int parse_answer(const unsigned char *msg, int len, unsigned short id,
                        unsigned long *ips, unsigned long *ttls, int max, int *truncated) {
    int qd, an, off, i, count = 0;
    *truncated = 0;
    if (len < 12) return -1;
    if (((msg[0] << 8) | msg[1]) != id) return -1;
    if (!(msg[2] & 0x80)) return -1;           /* QR */
    if (msg[2] & 0x02) { *truncated = 1; return -1; } /* TC */
    if ((msg[3] & 0x0F) != 0) return -2;        /* RCODE */
    qd = (msg[4] << 8) | msg[5];
    an = (msg[6] << 8) | msg[7];
    off = 12;
    for (i = 0; i < qd; i++) {
        off = skip_name(msg, len, off);
        if (off < 0 || off + 4 > len) return -1;
        off += 4;
    }
    for (i = 0; i < an; i++) {
        int type, klass, rdlen;
        unsigned long ttl;
        off = skip_name(msg, len, off);
        if (off < 0 || off + 10 > len) return -1;
        type = (msg[off] << 8) | msg[off + 1];
        klass = (msg[off + 2] << 8) | msg[off + 3];
        ttl = ((unsigned long) msg[off + 4] << 24) | ((unsigned long) msg[off + 5] << 16)
              | ((unsigned long) msg[off + 6] << 8) | msg[off + 7];
        rdlen = (msg[off + 8] << 8) | msg[off + 9];
        off += 10;
        if (off + rdlen > len) return -1;
        if (type == 1 && klass == 1 && rdlen == 4 && count < max) {
            ips[count] = ((unsigned long) msg[off] << 24) | ((unsigned long) msg[off + 1] << 16)
                         | ((unsigned long) msg[off + 2] << 8) | msg[off + 3];
            ttls[count] = ttl & 0x7FFFFFFFul;
            count++;
        }
        off += rdlen;
    }
    return count;
}

static long elapsed_ms(const struct timespec *start) {
    struct timespec now;
    clock_gettime(CLOCK_MONOTONIC, &now);
    return (now.tv_sec - start->tv_sec) * 1000L + (now.tv_nsec - start->tv_nsec) / 1000000L;
}

static int ask_udp(const struct sockaddr_in *sa, const unsigned char *q, int qlen, unsigned short id,
                   unsigned long *ips, unsigned long *ttls, int max, int *truncated) {
    unsigned char *resp = malloc(DNS_MAX_MSG);
    int fd, tries, result = -1;
    if (!resp) return -1;
    fd = socket(AF_INET, SOCK_DGRAM, 0);
    if (fd < 0) { free(resp); return -1; }
    if (connect(fd, (const struct sockaddr *) sa, sizeof(*sa)) < 0) { close(fd); free(resp); return -1; }
    for (tries = 0; tries < DNS_UDP_TRIES && result < 0 && !*truncated; tries++) {
        struct timespec start;
        if (send(fd, q, qlen, 0) != qlen) break;
        clock_gettime(CLOCK_MONOTONIC, &start);
        for (;;) {
            long left = DNS_TIMEOUT_MS - elapsed_ms(&start);
            struct pollfd pfd;
            int r, n;
            if (left <= 0) break;
            pfd.fd = fd; pfd.events = POLLIN; pfd.revents = 0;
            r = poll(&pfd, 1, (int) left);
            if (r <= 0) break;
            n = recv(fd, resp, DNS_MAX_MSG, 0);
            if (n < 0) {
                if (errno == EINTR) continue;
                tries = DNS_UDP_TRIES;   /* e.g. ICMP port unreachable: no server there */
                break;
            }
            result = parse_answer(resp, n, id, ips, ttls, max, truncated);
            if (result == -2) { tries = DNS_UDP_TRIES; break; }
            if (result >= 0 || *truncated) break;
            /* a stray or broken datagram: keep waiting for ours */
        }
    }
    close(fd);
    free(resp);
    return result < 0 ? -1 : result;
}

static int ask_tcp(const struct sockaddr_in *sa, const unsigned char *q, int qlen, unsigned short id,
                   unsigned long *ips, unsigned long *ttls, int max) {
    unsigned char *msg;
    unsigned char lenbuf[2];
    int fd, rlen, truncated = 0, result = -1;
    fd = net_connect_timeout(sa, DNS_TIMEOUT_MS);
    if (fd < 0) return -1;
    msg = malloc(DNS_MAX_MSG + 2);
    if (!msg) { close(fd); return -1; }
    msg[0] = (qlen >> 8) & 0xFF;
    msg[1] = qlen & 0xFF;
    memcpy(msg + 2, q, qlen);
    if (net_write_all(fd, msg, qlen + 2, DNS_TIMEOUT_MS) == 0
        && net_read_full(fd, lenbuf, 2, DNS_TIMEOUT_MS) == 0) {
        rlen = (lenbuf[0] << 8) | lenbuf[1];
        if (net_read_full(fd, msg, rlen, DNS_TIMEOUT_MS) == 0) {
            result = parse_answer(msg, rlen, id, ips, ttls, max, &truncated);
            if (result < 0) result = -1;
        }
    }
    free(msg);
    close(fd);
    return result;
}

JNIEXPORT jobjectArray JNICALL
Java_net_dorvodex_android_network_DnsResolver_lookUp(JNIEnv *env, jclass clazz, jlongArray dnsList,
                                                     jintArray portList, jstring hostName,
                                                     jlong flagIP, jboolean useUdp) {
    unsigned char query[600];
    unsigned long ips[DNS_MAX_ANSWERS], ttls[DNS_MAX_ANSWERS];
    const char *name;
    jsize servers, ports, i;
    jlong *dns;
    jint *port;
    int qlen, count = -1;
    unsigned short id;
    jobjectArray result = NULL;

    if (dnsList == NULL || portList == NULL || hostName == NULL) return NULL;
    servers = (*env)->GetArrayLength(env, dnsList);
    ports = (*env)->GetArrayLength(env, portList);
    if (servers > ports) servers = ports;

    name = (*env)->GetStringUTFChars(env, hostName, NULL);
    if (name == NULL) return NULL;
    id = next_query_id();
    {
        /* a trailing dot is allowed */
        char host[256];
        size_t hl = strlen(name);
        if (hl == 0 || hl >= sizeof(host)) qlen = -1;
        else {
            memcpy(host, name, hl + 1);
            if (host[hl - 1] == '.') host[hl - 1] = 0;
            qlen = build_query(query, sizeof(query), host, id, (unsigned long) (flagIP & 0xFFFFFFFFL));
        }
    }
    (*env)->ReleaseStringUTFChars(env, hostName, name);
    if (qlen < 0) return NULL;

    dns = (*env)->GetLongArrayElements(env, dnsList, NULL);
    port = (*env)->GetIntArrayElements(env, portList, NULL);
    for (i = 0; i < servers && count < 0; i++) {
        struct sockaddr_in sa;
        memset(&sa, 0, sizeof(sa));
        sa.sin_family = AF_INET;
        sa.sin_port = htons((unsigned short) port[i]);
        sa.sin_addr.s_addr = htonl((uint32_t) (dns[i] & 0xFFFFFFFFL));
        if (useUdp) {
            int truncated = 0;
            count = ask_udp(&sa, query, qlen, id, ips, ttls, DNS_MAX_ANSWERS, &truncated);
            if (count < 0 && truncated) {
                count = ask_tcp(&sa, query, qlen, id, ips, ttls, DNS_MAX_ANSWERS);
            }
        } else {
            count = ask_tcp(&sa, query, qlen, id, ips, ttls, DNS_MAX_ANSWERS);
        }
    }
    (*env)->ReleaseLongArrayElements(env, dnsList, dns, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, portList, port, JNI_ABORT);

    if (count >= 0) {
        jclass stringClass = (*env)->FindClass(env, "java/lang/String");
        if (stringClass == NULL) return NULL;
        result = (*env)->NewObjectArray(env, count, stringClass, NULL);
        for (i = 0; result != NULL && i < count; i++) {
            char text[48];
            jstring s;
            snprintf(text, sizeof(text), "%lu/%lu", ips[i], ttls[i]);
            s = (*env)->NewStringUTF(env, text);
            if (s == NULL) return NULL;
            (*env)->SetObjectArrayElement(env, result, i, s);
            (*env)->DeleteLocalRef(env, s);
        }
    }
    return result;
}
