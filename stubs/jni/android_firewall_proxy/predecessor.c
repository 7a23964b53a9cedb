/*
 * Stand-in for the app's VPN engine (the native library android_firewall_proxy, which can't be
 * had): the natives of the predecessor, cc.calmenix.network.common.FireWallProxy and
 * cc.calmenix.network.accelerator.AcceleratorProxy. It drives the control socket "fwlocal0"
 * that cc.calmenix.network.connector.CommandConnector listens on: it connects when the firewall
 * server starts, sends the accelerator session settings in mode 2, and ends with "Stop".
 */
#include "engine.h"

#include <pthread.h>
#include <stdio.h>
#include <string.h>
#include <unistd.h>

#define PREDECESSOR_SOCKET "fwlocal0"

static pthread_mutex_t plock = PTHREAD_MUTEX_INITIALIZER;
static int session_sent = 0;    /* accelerator settings already sent on this control link */
static int last_errno = 0;
static int sock_protected = 0;

static void send_accelerator_session(void)
{
	pthread_mutex_lock(&plock);
	int send = !session_sent && engine_ctl_is_open();
	if (send)
		session_sent = 1;
	pthread_mutex_unlock(&plock);
	if (send)
		engine_send_session();
}

static int open_link(void)
{
	if (engine_ctl_is_open())
		return 1;
	pthread_mutex_lock(&plock);
	session_sent = 0;
	pthread_mutex_unlock(&plock);
	return engine_ctl_open(PREDECESSOR_SOCKET);
}

JNIEXPORT jboolean JNICALL Java_cc_calmenix_network_common_FireWallProxy_doInitialize(JNIEnv *env,
		jclass cls)
{
	(void) env; (void) cls;
	return JNI_TRUE;
}

/* fd: the VPN interface, still owned by the app (it closes it), so a duplicate is kept.
 * mode 1: firewall, 2: accelerator. */
JNIEXPORT void JNICALL Java_cc_calmenix_network_common_FireWallProxy_startFireWallServer(
		JNIEnv *env, jclass cls, jint fd, jint mode)
{
	(void) env; (void) cls;
	if (!open_link()) {
		last_errno = 1;
		return;
	}
	engine_tun_start(fd >= 0 ? dup(fd) : -1, -1);
	if (mode == 2)
		send_accelerator_session();
}

JNIEXPORT void JNICALL Java_cc_calmenix_network_common_FireWallProxy_prepareBreakPad(JNIEnv *env,
		jclass cls, jbyteArray data, jint length)
{
	/* crash dumps are not written by this stand-in */
	(void) env; (void) cls; (void) data; (void) length;
}

JNIEXPORT jboolean JNICALL Java_cc_calmenix_network_common_FireWallProxy_prepareSettingSocket(
		JNIEnv *env, jclass cls)
{
	(void) env; (void) cls;
	return open_link() ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_cc_calmenix_network_common_FireWallProxy_closeSettingSocket(
		JNIEnv *env, jclass cls)
{
	(void) env; (void) cls;
	engine_ctl_close();
}

JNIEXPORT void JNICALL Java_cc_calmenix_network_common_FireWallProxy_setSockProtectedStatus(
		JNIEnv *env, jclass cls, jboolean isProtected)
{
	(void) env; (void) cls;
	sock_protected = isProtected ? 1 : 0;
}

JNIEXPORT void JNICALL Java_cc_calmenix_network_common_FireWallProxy_doStopFireWallServer(
		JNIEnv *env, jclass cls)
{
	(void) env; (void) cls;
	engine_tun_stop();
	engine_relations_clear();
	engine_ctl_send("Stop");
	engine_ctl_close();
}

JNIEXPORT jboolean JNICALL Java_cc_calmenix_network_accelerator_AcceleratorProxy_doInit(
		JNIEnv *env, jclass cls, jstring phoneStatus, jint appVer, jstring confSyncServer,
		jint confSyncPort)
{
	(void) env; (void) cls; (void) phoneStatus; (void) appVer; (void) confSyncServer;
	(void) confSyncPort;
	last_errno = 0;
	return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_cc_calmenix_network_accelerator_AcceleratorProxy_doConnect(
		JNIEnv *env, jclass cls, jbyteArray user, jint userLength, jbyteArray passwd,
		jint passLength)
{
	(void) env; (void) cls; (void) user; (void) passwd;
	if (userLength <= 0 || passLength <= 0) {
		last_errno = 5;
		engine_ctl_send("Auth 5");
		return;
	}
	send_accelerator_session();
}

JNIEXPORT void JNICALL Java_cc_calmenix_network_accelerator_AcceleratorProxy_doDisConnect(
		JNIEnv *env, jclass cls)
{
	(void) env; (void) cls;
	pthread_mutex_lock(&plock);
	session_sent = 0;
	pthread_mutex_unlock(&plock);
}

JNIEXPORT jint JNICALL Java_cc_calmenix_network_accelerator_AcceleratorProxy_getLastErrno(
		JNIEnv *env, jobject self)
{
	(void) env; (void) self;
	return last_errno;
}

JNIEXPORT void JNICALL Java_cc_calmenix_network_accelerator_AcceleratorProxy_resetLastErrno(
		JNIEnv *env, jobject self)
{
	(void) env; (void) self;
	last_errno = 0;
}

/* cc.calmenix.network.misc.CoreDebugger: debug text goes to the engine's log (stderr). */
JNIEXPORT void JNICALL Java_cc_calmenix_network_misc_CoreDebugger_start(JNIEnv *env, jclass cls,
		jbyteArray buffer, jint length)
{
	(void) cls;
	if (buffer == NULL || length <= 0 || (*env)->GetArrayLength(env, buffer) < length)
		return;
	jbyte *b = (*env)->GetByteArrayElements(env, buffer, NULL);
	fprintf(stderr, "engine debug: %.*s\n", (int) length, (const char *) b);
	(*env)->ReleaseByteArrayElements(env, buffer, b, JNI_ABORT);
}
