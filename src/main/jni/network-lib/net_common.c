/* network-lib: socket helpers (see net_common.h). */
#include <errno.h>
#include <fcntl.h>
#include <poll.h>
#include <string.h>
#include <unistd.h>
#include <sys/socket.h>

#include "net_common.h"

static int wait_fd(int fd, short events, int timeout_ms) {
    struct pollfd pfd;
    int r;
    pfd.fd = fd;
    pfd.events = events;
    pfd.revents = 0;
    do {
        r = poll(&pfd, 1, timeout_ms);
    } while (r < 0 && errno == EINTR);
    return r > 0 ? 0 : -1;
}

int net_connect_timeout(const struct sockaddr_in *sa, int timeout_ms) {
    int fd, flags, err = 0;
    socklen_t errlen = sizeof(err);
    fd = socket(AF_INET, SOCK_STREAM, 0);
    if (fd < 0) return -1;
    flags = fcntl(fd, F_GETFL, 0);
    fcntl(fd, F_SETFL, flags | O_NONBLOCK);
    if (connect(fd, (const struct sockaddr *) sa, sizeof(*sa)) < 0) {
        if (errno != EINPROGRESS || wait_fd(fd, POLLOUT, timeout_ms) < 0
            || getsockopt(fd, SOL_SOCKET, SO_ERROR, &err, &errlen) < 0 || err != 0) {
            if (err != 0) errno = err;
            close(fd);
            return -1;
        }
    }
    fcntl(fd, F_SETFL, flags);
    return fd;
}

int net_write_all(int fd, const void *buf, size_t len, int timeout_ms) {
    const char *p = buf;
    while (len > 0) {
        ssize_t n;
        if (wait_fd(fd, POLLOUT, timeout_ms) < 0) return -1;
        n = send(fd, p, len, MSG_NOSIGNAL);
        if (n < 0) {
            if (errno == EINTR) continue;
            return -1;
        }
        p += n;
        len -= (size_t) n;
    }
    return 0;
}

int net_read_full(int fd, void *buf, size_t len, int timeout_ms) {
    char *p = buf;
    while (len > 0) {
        ssize_t n;
        if (wait_fd(fd, POLLIN, timeout_ms) < 0) return -1;
        n = recv(fd, p, len, 0);
        if (n < 0) {
            if (errno == EINTR) continue;
            return -1;
        }
        if (n == 0) return -1;
        p += n;
        len -= (size_t) n;
    }
    return 0;
}

int net_read_reply(int fd, char *buf, size_t cap, int timeout_ms) {
    size_t used = 0;
    while (used + 1 < cap) {
        ssize_t n;
        if (wait_fd(fd, POLLIN, timeout_ms) < 0) return used > 0 ? (int) used : -1;
        n = recv(fd, buf + used, cap - 1 - used, 0);
        if (n < 0) {
            if (errno == EINTR) continue;
            return -1;
        }
        if (n == 0) break;
        used += (size_t) n;
        buf[used] = 0;
        if (strstr(buf, "\n\n") != NULL) break;
    }
    buf[used] = 0;
    return (int) used;
}
