/* network-lib: small socket helpers shared by the DNS lookup and the IP info query. */
#ifndef NETWORK_LIB_NET_COMMON_H
#define NETWORK_LIB_NET_COMMON_H

#include <stddef.h>
#include <netinet/in.h>

/* TCP connect with a timeout; returns the socket or -1. */
int net_connect_timeout(const struct sockaddr_in *sa, int timeout_ms);
/* 0 when all len bytes were written/read within the timeout, else -1. */
int net_write_all(int fd, const void *buf, size_t len, int timeout_ms);
int net_read_full(int fd, void *buf, size_t len, int timeout_ms);
/* Reads until EOF, a blank line or cap-1 bytes; NUL-terminates; returns the length or -1. */
int net_read_reply(int fd, char *buf, size_t cap, int timeout_ms);

#endif
