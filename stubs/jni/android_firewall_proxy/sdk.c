/*
 * Stand-in for the app's VPN engine (the native library android_firewall_proxy, which can't be
 * had): the natives of net.dorvodex.android.sdk (Native, NativeManager, FWDestRelation).
 * doConnect answers over the control socket with the commands NativeManager reads, so that the
 * app's own code builds the tunnel; doDisConnect ends the session.
 */
#include "engine.h"

#include <stdio.h>
#include <string.h>

static jobject manager = NULL; /* the NativeManager given to nativeInit */
static int initialized = 0;

JNIEXPORT jboolean JNICALL Java_net_dorvodex_android_sdk_Native_doInit(JNIEnv *env, jclass cls,
		jstring cacheDirPath, jint appVer, jlongArray redIpList, jintArray portList, jint portMap)
{
	(void) cls; (void) appVer; (void) redIpList; (void) portMap;
	/* No certificates are needed: this stand-in opens no tunnel to a server. */
	if (cacheDirPath == NULL || portList == NULL || (*env)->GetArrayLength(env, portList) == 0)
		return JNI_FALSE;
	initialized = 1;
	return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_net_dorvodex_android_sdk_Native_doConnect(JNIEnv *env, jclass cls,
		jbyteArray geaId, jint gesLen, jbyteArray regId, jint regLen)
{
	(void) cls;
	if (!engine_ctl_is_open())
		return;
	engine_ctl_send("Pros 10");
	if (!initialized || geaId == NULL || regId == NULL || gesLen <= 0 || regLen <= 0
			|| (*env)->GetArrayLength(env, geaId) < gesLen
			|| (*env)->GetArrayLength(env, regId) < regLen) {
		/* no account to sign in with: refused, and the session ends */
		engine_ctl_send("Auth 2");
		engine_ctl_send("Stop");
		engine_ctl_close();
		return;
	}
	engine_send_session();
}

JNIEXPORT void JNICALL Java_net_dorvodex_android_sdk_Native_doDisConnect(JNIEnv *env, jclass cls)
{
	(void) env; (void) cls;
	engine_ctl_send("Stop");
	engine_ctl_close();
}

JNIEXPORT void JNICALL Java_net_dorvodex_android_sdk_Native_nativeFree(JNIEnv *env, jclass cls)
{
	(void) cls;
	engine_tun_stop();
	engine_relations_clear();
	initialized = 0;
	if (manager != NULL) {
		(*env)->DeleteGlobalRef(env, manager);
		manager = NULL;
	}
}

/* vpnSocket: the tunnel descriptor, detached by the app and now owned here. */
JNIEXPORT void JNICALL Java_net_dorvodex_android_sdk_Native_startFireWallServer(JNIEnv *env,
		jclass cls, jint vpnSocket, jint networkType)
{
	(void) env; (void) cls;
	engine_tun_start(vpnSocket, networkType);
}

JNIEXPORT void JNICALL Java_net_dorvodex_android_sdk_Native_doStopFireWallServer(JNIEnv *env,
		jclass cls)
{
	(void) env; (void) cls;
	engine_tun_stop();
}

JNIEXPORT jboolean JNICALL Java_net_dorvodex_android_sdk_Native_nativeUdpInit(JNIEnv *env,
		jclass cls)
{
	(void) env; (void) cls;
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_net_dorvodex_android_sdk_Native_prepareSettingSocket(JNIEnv *env,
		jclass cls, jstring path)
{
	(void) cls;
	if (path == NULL)
		return JNI_FALSE;
	const char *name = (*env)->GetStringUTFChars(env, path, NULL);
	int ok = engine_ctl_open(name);
	(*env)->ReleaseStringUTFChars(env, path, name);
	return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_net_dorvodex_android_sdk_Native_closeSettingSocket(JNIEnv *env,
		jclass cls)
{
	(void) env; (void) cls;
	engine_ctl_close();
}

JNIEXPORT jboolean JNICALL Java_net_dorvodex_android_sdk_NativeManager_nativeInit(JNIEnv *env,
		jobject self)
{
	if (manager != NULL)
		(*env)->DeleteGlobalRef(env, manager);
	manager = (*env)->NewGlobalRef(env, self);
	return manager != NULL ? JNI_TRUE : JNI_FALSE;
}

/* Asks the app's VpnService to protect FD (NativeManager.protectUDPSocket). */
JNIEXPORT jboolean JNICALL Java_net_dorvodex_android_sdk_NativeManager_nativeProtect(JNIEnv *env,
		jobject self, jint fd)
{
	jclass cls = (*env)->GetObjectClass(env, self);
	jmethodID m = (*env)->GetMethodID(env, cls, "protectUDPSocket", "(I)Z");
	if (m == NULL)
		return JNI_FALSE;
	return (*env)->CallBooleanMethod(env, self, m, fd);
}

JNIEXPORT void JNICALL Java_net_dorvodex_android_sdk_FWDestRelation_getRelationFromSrcPort(
		JNIEnv *env, jobject self, jint srcPort)
{
	unsigned int raw_ip;
	int port, uid;
	if (!engine_relation(srcPort, &raw_ip, &port, &uid))
		return;
	jclass cls = (*env)->GetObjectClass(env, self);
	jfieldID fip = (*env)->GetFieldID(env, cls, "mDestIp", "I");
	jfieldID fport = (*env)->GetFieldID(env, cls, "mDestPort", "I");
	jfieldID fuid = (*env)->GetFieldID(env, cls, "mUid", "I");
	if (fip == NULL || fport == NULL || fuid == NULL)
		return;
	/* the packet's address bytes read as a little-endian int: low byte is the first octet */
	const unsigned char *b = (const unsigned char *) &raw_ip;
	jint ip = (jint) ((unsigned int) b[0] | ((unsigned int) b[1] << 8)
			| ((unsigned int) b[2] << 16) | ((unsigned int) b[3] << 24));
	(*env)->SetIntField(env, self, fip, ip);
	(*env)->SetIntField(env, self, fport, port);
	(*env)->SetIntField(env, self, fuid, uid);
}
