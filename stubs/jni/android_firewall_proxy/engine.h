/*
 * Stand-in for the app's VPN engine (the native library android_firewall_proxy, which can't be
 * had). Shared part: the control link to the app's local socket, the tunnel reader and the table
 * of TCP destinations. It reaches no server: the session it reports is this machine.
 */
#ifndef ENGINE_H
#define ENGINE_H

#include <jni.h>

/* The tunnel address handed to the app: an address this machine has. */
#define ENGINE_TUN_ADDR "127.0.0.1"

extern JavaVM *engine_vm;

/* Connects the control link to the app's local socket NAME (no-op when already up). */
int engine_ctl_open(const char *name);
int engine_ctl_is_open(void);
/* Sends one command line; the newline is added here. */
void engine_ctl_send(const char *line);
/* Ends the control link: the app's reader sees the end of the stream. */
void engine_ctl_close(void);
int engine_self_uid(void);

/* Takes ownership of FD as the tunnel and starts reading packets from it (replaces an older one);
 * the bytes of each app's TCP packets are reported as traffic of NET_TYPE (0 Wi-Fi, 1 cellular; below 0: no reports). */
void engine_tun_start(int fd, int net_type);
void engine_tun_stop(void);

/* Destination recorded for a TCP connection from source port PORT, as read from the tunnel. */
int engine_relation(int port, unsigned int *raw_ip, int *dst_port, int *uid);
void engine_relations_clear(void);

/* Sends the session settings: routes, DNS, tunnel address, location, external address. */
void engine_send_session(void);

#endif
