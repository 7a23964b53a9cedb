/*
 * Stand-in for the app's VPN engine (the native library android_firewall_proxy, which can't be
 * had): control link, tunnel reader and TCP destination table shared by both app generations.
 *
 * Local socket names: the app listens on an Android local socket name ("fwlocal0"). On this host
 * that name is the Unix-domain socket file /tmp/android-local-<pid>/<name> of this process; the
 * test shadows of android.net.LocalServerSocket/LocalSocket use the same rule.
 */
#include "engine.h"

#include <arpa/inet.h>
#include <errno.h>
#include <poll.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/types.h>
#include <sys/un.h>
#include <unistd.h>

JavaVM *engine_vm = NULL;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int ctl_fd = -1;
static int self_uid = -1;

struct relation {
	int valid;
	unsigned int raw_ip; /* network byte order, as it lies in the packet */
	int port;
};
static struct relation relations[65536];

static int tun_fd = -1;
static int tun_net_type = 0; /* 0 Wi-Fi, 1 cellular: which traffic command reports the bytes; <0 none */
static int tun_stop_pipe[2] = {-1, -1};

/* Bytes the tunnel carried per TCP source port since the last report, and the ports touched. */
static unsigned long long pending_bytes[65536];
static int touched[1024];
static int touched_count = 0;
static pthread_t tun_thread;
static int tun_running = 0;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	(void) reserved;
	engine_vm = vm;
	return JNI_VERSION_1_6;
}

static void local_path(const char *name, char *out, size_t len)
{
	snprintf(out, len, "/tmp/android-local-%d/%s", (int) getpid(), name);
}

/* Reads what the app sends on the control link (Self, Acc, Network, Front, Perm). */
static void *ctl_reader(void *arg)
{
	int fd = (int) (long) arg;
	char buf[512], line[512];
	size_t used = 0;
	ssize_t n;

	while ((n = recv(fd, buf, sizeof(buf), 0)) > 0) {
		for (ssize_t i = 0; i < n; i++) {
			if (buf[i] != '\n') {
				if (used < sizeof(line) - 1)
					line[used++] = buf[i];
				continue;
			}
			line[used] = 0;
			used = 0;
			int v;
			if (sscanf(line, "Self %d", &v) == 1) {
				pthread_mutex_lock(&lock);
				self_uid = v;
				pthread_mutex_unlock(&lock);
			}
		}
	}
	pthread_mutex_lock(&lock);
	if (ctl_fd == fd)
		ctl_fd = -1;
	pthread_mutex_unlock(&lock);
	close(fd);
	return NULL;
}

int engine_ctl_open(const char *name)
{
	struct sockaddr_un addr;
	pthread_t t;
	int s, ok = 1;

	pthread_mutex_lock(&lock);
	if (ctl_fd < 0) {
		memset(&addr, 0, sizeof(addr));
		addr.sun_family = AF_UNIX;
		local_path(name, addr.sun_path, sizeof(addr.sun_path));
		s = socket(AF_UNIX, SOCK_STREAM | SOCK_CLOEXEC, 0);
		if (s < 0 || connect(s, (struct sockaddr *) &addr, sizeof(addr)) < 0) {
			fprintf(stderr, "engine: connect %s: %s\n", addr.sun_path, strerror(errno));
			if (s >= 0)
				close(s);
			ok = 0;
		} else if (pthread_create(&t, NULL, ctl_reader, (void *) (long) s) != 0) {
			close(s);
			ok = 0;
		} else {
			pthread_detach(t);
			ctl_fd = s;
		}
	}
	pthread_mutex_unlock(&lock);
	return ok;
}

int engine_ctl_is_open(void)
{
	int r;
	pthread_mutex_lock(&lock);
	r = ctl_fd >= 0;
	pthread_mutex_unlock(&lock);
	return r;
}

void engine_ctl_send(const char *line)
{
	char buf[600];
	int len = snprintf(buf, sizeof(buf), "%s\n", line);
	pthread_mutex_lock(&lock);
	if (ctl_fd >= 0) {
		int off = 0;
		while (off < len) {
			ssize_t n = send(ctl_fd, buf + off, len - off, MSG_NOSIGNAL);
			if (n <= 0)
				break;
			off += n;
		}
	}
	pthread_mutex_unlock(&lock);
}

void engine_ctl_close(void)
{
	pthread_mutex_lock(&lock);
	if (ctl_fd >= 0) {
		/* the reader thread sees the end and closes the descriptor */
		shutdown(ctl_fd, SHUT_RDWR);
		ctl_fd = -1;
	}
	pthread_mutex_unlock(&lock);
}

int engine_self_uid(void)
{
	int r;
	pthread_mutex_lock(&lock);
	r = self_uid;
	pthread_mutex_unlock(&lock);
	return r;
}

void engine_send_session(void)
{
	/* Two routes covering IPv4, then DNS, the tunnel address, location and external address.
	 * The external address comes last: it completes the settings the app waits for. */
	engine_ctl_send("Pros 30");
	engine_ctl_send("Route 0.0.0.0:1");
	engine_ctl_send("Route 128.0.0.0:1");
	engine_ctl_send("Dns " ENGINE_TUN_ADDR);
	engine_ctl_send("Pros 60");
	engine_ctl_send("Ip " ENGINE_TUN_ADDR " 255.255.255.255");
	engine_ctl_send("Carrier local local");
	engine_ctl_send("Eip " ENGINE_TUN_ADDR);
	engine_ctl_send("Pros 100");
}

/* Records the destination of each TCP SYN the tunnel carries, keyed by its source port. */
static void tun_packet(const unsigned char *p, size_t len)
{
	if (len < 20 || (p[0] >> 4) != 4)
		return;
	size_t ihl = (size_t) (p[0] & 0x0f) * 4;
	if (p[9] != 6 || len < ihl + 20)
		return;
	const unsigned char *tcp = p + ihl;
	int flags = tcp[13];
	int src = (tcp[0] << 8) | tcp[1];
	if (pending_bytes[src] == 0 && touched_count < (int) (sizeof(touched) / sizeof(touched[0])))
		touched[touched_count++] = src;
	pending_bytes[src] += len;
	if (!(flags & 0x02) || (flags & 0x10)) /* SYN without ACK: a new connection */
		return;
	int sport = (tcp[0] << 8) | tcp[1];
	int dport = (tcp[2] << 8) | tcp[3];
	pthread_mutex_lock(&lock);
	memcpy(&relations[sport].raw_ip, p + 16, 4);
	relations[sport].port = dport;
	relations[sport].valid = 1;
	pthread_mutex_unlock(&lock);
}

static int socket_uid(int port);

/* Reports the bytes counted since the last report, per app uid (the owner of the source port):
 * "FWifi <uid> <bytes>" or "F3G <uid> <bytes>", as the app reads them. */
static void report_traffic(void)
{
	char line[96];
	if (tun_net_type < 0)
		touched_count = 0;
	for (int i = 0; i < touched_count; i++) {
		int port = touched[i];
		unsigned long long bytes = pending_bytes[port];
		pending_bytes[port] = 0;
		int uid = socket_uid(port);
		if (uid < 0)
			continue;
		if ((uid_t) uid == getuid() && engine_self_uid() >= 0)
			uid = engine_self_uid();
		snprintf(line, sizeof(line), "%s %d %llu", tun_net_type == 1 ? "F3G" : "FWifi", uid, bytes);
		engine_ctl_send(line);
	}
	touched_count = 0;
}

static void *tun_reader(void *arg)
{
	int fd = (int) (long) arg;
	int stop = tun_stop_pipe[0];
	unsigned char buf[65536 + 2048];
	size_t used = 0;

	for (;;) {
		struct pollfd pf[2] = {{fd, POLLIN, 0}, {stop, POLLIN, 0}};
		if (poll(pf, 2, -1) < 0) {
			if (errno == EINTR)
				continue;
			break;
		}
		if (pf[1].revents)
			break;
		if (!pf[0].revents)
			continue;
		ssize_t n = read(fd, buf + used, sizeof(buf) - used);
		if (n <= 0)
			break;
		used += (size_t) n;
		/* whole IPv4 packets, by their total length */
		size_t off = 0;
		while (used - off >= 20) {
			size_t total = ((size_t) buf[off + 2] << 8) | buf[off + 3];
			if ((buf[off] >> 4) != 4 || total < 20) {
				off = used; /* not IPv4: drop what is buffered */
				break;
			}
			if (used - off < total)
				break;
			tun_packet(buf + off, total);
			off += total;
		}
		report_traffic();
		memmove(buf, buf + off, used - off);
		used -= off;
		if (used == sizeof(buf))
			used = 0;
	}
	return NULL;
}

void engine_tun_start(int fd, int net_type)
{
	engine_tun_stop();
	tun_net_type = net_type;
	if (fd < 0 || pipe(tun_stop_pipe) != 0)
		return;
	tun_fd = fd;
	if (pthread_create(&tun_thread, NULL, tun_reader, (void *) (long) fd) == 0) {
		tun_running = 1;
	} else {
		close(tun_stop_pipe[0]);
		close(tun_stop_pipe[1]);
	}
}

void engine_tun_stop(void)
{
	if (tun_running) {
		ssize_t w = write(tun_stop_pipe[1], "x", 1);
		(void) w;
		pthread_join(tun_thread, NULL);
		close(tun_stop_pipe[0]);
		close(tun_stop_pipe[1]);
		tun_running = 0;
	}
	if (tun_fd >= 0) {
		close(tun_fd);
		tun_fd = -1;
	}
}

/* Owner uid of the TCP socket with local port PORT, from /proc/net/tcp and tcp6; -1 if none. */
static int socket_uid(int port)
{
	static const char *files[] = {"/proc/net/tcp", "/proc/net/tcp6"};
	char line[512];
	for (int i = 0; i < 2; i++) {
		FILE *f = fopen(files[i], "r");
		if (!f)
			continue;
		while (fgets(line, sizeof(line), f)) {
			unsigned int lport;
			int uid;
			if (sscanf(line, " %*d: %*[0-9A-Fa-f]:%x %*[0-9A-Fa-f]:%*x %*x %*x:%*x %*x:%*x %*x %d",
					&lport, &uid) == 2 && (int) lport == port) {
				fclose(f);
				return uid;
			}
		}
		fclose(f);
	}
	return -1;
}

int engine_relation(int port, unsigned int *raw_ip, int *dst_port, int *uid)
{
	int found = 0;
	if (port < 0 || port > 65535)
		return 0;
	pthread_mutex_lock(&lock);
	if (relations[port].valid) {
		*raw_ip = relations[port].raw_ip;
		*dst_port = relations[port].port;
		found = 1;
	}
	pthread_mutex_unlock(&lock);
	if (found) {
		int u = socket_uid(port);
		/* the app's own process user stands for the app's uid, as the app told it ("Self") */
		if (u >= 0 && (uid_t) u == getuid() && engine_self_uid() >= 0)
			u = engine_self_uid();
		*uid = u;
	}
	return found;
}

void engine_relations_clear(void)
{
	pthread_mutex_lock(&lock);
	memset(relations, 0, sizeof(relations));
	pthread_mutex_unlock(&lock);
}
