/*
 * Stand-in for the app's VPN engine (the native library android_firewall_proxy, which can't be
 * had): the predecessor's device registration, the natives of cc.calmenix.util.AccountGenerator.
 * It reaches no server: the device is registered on this machine. The account number is made from
 * the device numbers (the same device gets the same account), the password from random bytes; the
 * starting flow is 100 MB, as the stand-in API server's legacy "new_account" gives.
 */
#include "engine.h"

#include <fcntl.h>
#include <stdio.h>
#include <string.h>
#include <unistd.h>

#define START_FLOW_MB 100     /* 100 << 20 bytes */
#define START_NODE 1

static char manufacturer[128];
static char release[64];
static int screen_w, screen_h;

static void copy_bytes(JNIEnv *env, char *dst, size_t cap, jint len, jbyteArray src)
{
	dst[0] = 0;
	if (src == NULL || len <= 0)
		return;
	if ((size_t) len >= cap)
		len = (jint) cap - 1;
	if ((*env)->GetArrayLength(env, src) < len)
		return;
	(*env)->GetByteArrayRegion(env, src, 0, len, (jbyte *) dst);
	dst[len] = 0;
}

JNIEXPORT void JNICALL Java_cc_calmenix_util_AccountGenerator_setManufactureVersion(JNIEnv *env,
		jobject self, jint manLen, jbyteArray manufacture, jint verLen, jbyteArray version)
{
	(void) self;
	copy_bytes(env, manufacturer, sizeof(manufacturer), manLen, manufacture);
	copy_bytes(env, release, sizeof(release), verLen, version);
}

JNIEXPORT void JNICALL Java_cc_calmenix_util_AccountGenerator_setScreen(JNIEnv *env, jobject self,
		jint w, jint h, jint dpi)
{
	(void) env; (void) self; (void) dpi;
	screen_w = w;
	screen_h = h;
}

static unsigned int fnv(unsigned int hash, const void *data, size_t len)
{
	const unsigned char *p = data;
	while (len--) {
		hash ^= *p++;
		hash *= 16777619u;
	}
	return hash;
}

static void set_string(JNIEnv *env, jobject self, const char *name, const char *value)
{
	jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), name, "Ljava/lang/String;");
	if (f != NULL)
		(*env)->SetObjectField(env, self, f, (*env)->NewStringUTF(env, value));
}

static void set_int(JNIEnv *env, jobject self, const char *name, jint value)
{
	jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), name, "I");
	if (f != NULL)
		(*env)->SetIntField(env, self, f, value);
}

/*
 * Registers the device: returns its user id (> 0) and fills mA1 (account), mA2 (password),
 * mA3 (1: first registration), mA4 (starting flow, 13-bit base and 3-bit 1024 power), mA5 (version)
 * and mA6 (node). A device that was not described first (setManufactureVersion, setScreen) or has
 * no numbers is refused with 0.
 */
JNIEXPORT jint JNICALL Java_cc_calmenix_util_AccountGenerator_doRegisterUser(JNIEnv *env,
		jobject self, jint version, jlong numberL, jlong numberM, jlong numberH)
{
	unsigned int hash = 2166136261u;
	unsigned char rnd[4];
	char account[16], password[16], ver[16];
	int fd, uid;

	if (manufacturer[0] == 0 || release[0] == 0 || screen_w <= 0 || screen_h <= 0)
		return 0;
	if (numberL == 0 && numberM == 0 && numberH == 0)
		return 0;
	hash = fnv(hash, &numberL, sizeof(numberL));
	hash = fnv(hash, &numberM, sizeof(numberM));
	hash = fnv(hash, &numberH, sizeof(numberH));
	hash = fnv(hash, manufacturer, strlen(manufacturer));
	uid = (int) (hash % 900000000u) + 100000000;   /* nine digits, never 0 */

	fd = open("/dev/urandom", O_RDONLY);
	if (fd < 0 || read(fd, rnd, sizeof(rnd)) != (ssize_t) sizeof(rnd)) {
		if (fd >= 0)
			close(fd);
		return 0;
	}
	close(fd);

	snprintf(account, sizeof(account), "%d", uid);
	snprintf(password, sizeof(password), "%02x%02x%02x%02x", rnd[0], rnd[1], rnd[2], rnd[3]);
	snprintf(ver, sizeof(ver), "%d", version);
	set_string(env, self, "mA1", account);
	set_string(env, self, "mA2", password);
	set_int(env, self, "mA3", 1);
	set_int(env, self, "mA4", (3 << 13) | START_FLOW_MB);
	set_string(env, self, "mA5", ver);
	set_int(env, self, "mA6", START_NODE);
	return uid;
}
