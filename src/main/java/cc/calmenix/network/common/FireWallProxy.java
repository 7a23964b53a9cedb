/*
 * Static entry point to the firewall engine. Start, stop and permission requests go to
 * RemoteConnectionService as intents with calmenix actions, or go to native methods of the
 * android_firewall_proxy library, which loadNativeLibrary has to load before any native call. Mode
 * 1 is the firewall and mode 2 the accelerator. running and mode are guarded by startLock, and
 * every change to them maps to a UiStateManager state. stateFlag sits under its own lock and is
 * read together with them by isAccelerated.
 */
package cc.calmenix.network.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;

import cc.calmenix.android_firewall.R;
import cc.calmenix.network.action.CommonNotifyAction;
import cc.calmenix.network.action.UpdateAction;
import cc.calmenix.network.connector.FrontPackageInfo;
import cc.calmenix.network.connector.RemoteConnectionService;
import cc.calmenix.network.core.ServiceActivity;
import cc.calmenix.ui.VpnPrepareExceptionActivity;
import cc.calmenix.ui.state.UiStateManager;
import cc.calmenix.update.UpdateStore;
import cc.calmenix.util.DebugLog;
import cc.calmenix.util.UrlConfig;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class FireWallProxy {
	// native library
	public static void loadNativeLibrary() {
		// Later calls skip loading because nativeLoaded is checked and set under nativeLock.
		synchronized (nativeLock) {
			if (!nativeLoaded) {
				nativeLoaded = true;
				System.loadLibrary("android_firewall_proxy");
			}
		}
	}

	public static void startFirewall(int cnt) {
		int mode = 1;
		startFireWallServer(cnt, mode);
	}

	public static void requestVpnPermission(Activity ctx, int mode) {
		// Returns with no change while running is set; otherwise shows state 1 for the firewall,
		// or 3 for any other mode, before asking for consent.
		synchronized (startLock) {
			if (running)
				return;
			if (mode == 1)
				UiStateManager.setState(1);
			else
				UiStateManager.setState(3);
		}

		new StringBuilder("Activity:").append(ctx.getClass().getSimpleName());
		DebugLog.info();
		Intent prepare = null;
		try {
			// prepare returns an Intent when the user still has to grant VPN consent and null when
			// consent exists; an exception finishes ServiceActivity and shows the prepare error
			// screen instead.
			prepare = VpnService.prepare(ctx);
		} catch (Exception e) {
			if (ctx.getClass().equals(ServiceActivity.class))
				ctx.finish();
			VpnPrepareExceptionActivity.showVpnPrepare(ctx);
			return;
		}
		if (prepare != null) {
			if (ctx instanceof VpnPrepareCallback) {
				((VpnPrepareCallback) ctx).onPrepareResult(true);
			}
			// Request code 65432 marks a firewall request and 65433 an accelerator request; any
			// other mode starts no activity but still posts the notification.
			try {
				if (mode == 1)
					ctx.startActivityForResult(prepare, 65432);
				if (mode == 2)
					ctx.startActivityForResult(prepare, 65433);
				CommonNotifyAction.sendCommonNotify(ctx, 1,
						R.string.notify_vpn_grant_perm, 1);
			} catch (ActivityNotFoundException e1) {
				DebugLog.logException();
			}
		} else {
			DebugLog.debug();
			// Consent already exists, so the service starts directly and the callback gets false,
			// as against true when the consent screen is launched.
			startFirewallService(ctx, mode);
			if (ctx instanceof VpnPrepareCallback) {
				((VpnPrepareCallback) ctx).onPrepareResult(false);
			}
			if (ctx.getClass().equals(ServiceActivity.class))
				ctx.finish();
		}
	}

	public static void stopFirewall(Context ctx) {
		synchronized (startLock) {
			// Picks the stopping state from the stored mode, not from a parameter: 2 after the
			// firewall, 4 after any other mode.
			if (mode == 1)
				UiStateManager.setState(2);
			else
				UiStateManager.setState(4);
		}

		Intent intent = new Intent(ctx, RemoteConnectionService.class);
		intent.setAction("calmenix.intent.action.StopFirewall");
		ctx.startService(intent);
	}

	public static void startFirewallService(Context ctx, int mode) {
		// A pending update clears the stored previous version before the service starts.
		if (UpdateStore.hasPendingUpdate(ctx))
			UpdateStore.clearPreviousVersion(ctx);
		// Mode 2 selects the accelerator action; any other value selects the firewall action.
		Intent intent = new Intent(ctx.getApplicationContext(),
				RemoteConnectionService.class);
		if (mode == 2)
			intent.setAction("calmenix.intent.action.StartAccelerator");
		else
			intent.setAction("calmenix.intent.action.StartFirewall");
		ctx.startService(intent);
	}

	public static void sendPackagePermission(Context ctx, int uid, int permission) {
		Intent intent = new Intent(ctx, RemoteConnectionService.class);
		intent.setAction("calmenix.intent.action.PackagePermission");
		intent.putExtra("PackageUid", uid);
		intent.putExtra("PackagePermission", permission);
		ctx.startService(intent);
	}

	public static void notifyForegroundChange(Context ctx,
			FrontPackageInfo last, FrontPackageInfo current) {
		Intent intent = new Intent(ctx, RemoteConnectionService.class);
		intent.setAction("calmenix.intent.action.ForegroundPackageChange");
		// count tells the receiver whether a last package is included: 1 means only current, 2
		// means last and current.
		if (last == null) {
			intent.putExtra("count", 1);
		} else {
			intent.putExtra("count", 2);
			intent.putExtra("last", last);
		}
		intent.putExtra("current", current);
		ctx.startService(intent);
	}

	public static void notifyUpdate(Context ctx, String version) {
		Intent intent = new Intent(ctx, RemoteConnectionService.class);
		intent.setAction("calmenix.intent.action.Update");
		intent.putExtra("version", version);
		ctx.startService(intent);
	}

	public static void setVpnGranted(Boolean granted) {
		vpnGranted = granted;
	}

	public static boolean isRunning() {
		synchronized (startLock) {
			return running;
		}
	}

	public static boolean isAccelerating() {
		synchronized (startLock) {
			return running && (mode == 2);
		}
	}

	public static void setFireWallState(boolean isRunning, int Mode) {
		synchronized (startLock) {
			running = isRunning;
			mode = Mode;
			// State 0 when stopped, 5 for a running firewall, 6 for any other running mode.
			if (!running)
				UiStateManager.setState(0);
			else if (mode == 1)
				UiStateManager.setState(5);
			else
				UiStateManager.setState(6);
		}
	}

	public static Boolean getVpnGranted() {
		return vpnGranted;
	}

	public static Boolean getStateFlag() {
		synchronized (stateLock) {
			return stateFlag;
		}
	}

	/**
	 * Passing null here or to setAutoRestart throws NullPointerException when the value is
	 * unboxed.
	 */
	public static void setStateFlag(Boolean stateFlag) {
		synchronized (stateLock) {
			FireWallProxy.stateFlag = stateFlag;
		}
	}

	// Names the connection service uses for the members above.
	public static boolean isFirewallOn() {
		return isRunning();
	}

	/**
	 * An automatic restart into acceleration is pending (setAutoRestart): the worker of a mode-2
	 * session is down and comes back in mode 2, so the UI shows it as linking (state 3).
	 */
	public static boolean isAccelerated() {
		synchronized (startLock) {
			// Takes stateLock while holding startLock; no method here takes startLock while
			// holding stateLock.
			return !running && mode == 2 && getStateFlag();
		}
	}

	public static boolean isAcceleratorOn() {
		return isAccelerating();
	}

	public static void notifyStateChanged(boolean isRunning, int mode) {
		setFireWallState(isRunning, mode);
	}

	public static void setAutoRestart(Boolean autoRestart) {
		setStateFlag(autoRestart);
	}

	public static void setVpnActive(boolean active) {
		setVpnGranted(active);
	}

	/**
	 * Stops the running worker and asks for acceleration; the start request is queued behind the
	 * stop, so the service starts again in mode 2 once the stop is done.
	 */
	public static void restart(Context ctx) {
		stopFirewall(ctx);
		startFirewallService(ctx, 2);
	}

	/** A new engine version was reported: the update check runs in the background daemon. */
	public static void updateVersion(Context ctx, String version) {
		UpdateAction.sendUpdate(ctx, version);
	}

	public static void stopFireWallServer() {
		doStopFireWallServer();
	}

	public static void startAccelerator(int num) {
		int first = 2;
		startFireWallServer(num, first);
	}

	public static void notifyScreenLock(Context ctx) {
		// Shows the same stopping state as stopFirewall before the ScreenLock intent is sent.
		synchronized (startLock) {
			if (mode == 1)
				UiStateManager.setState(2);
			else
				UiStateManager.setState(4);
		}
		Intent intent = new Intent(ctx, RemoteConnectionService.class);
		intent.setAction("calmenix.intent.action.ScreenLock");
		ctx.startService(intent);
	}

	public static void sendAccelerationPermission(Context ctx, int uid,
			int permission) {
		Intent intent = new Intent(ctx, RemoteConnectionService.class);
		intent.setAction("calmenix.intent.action.AccelerationPermission");
		// Uses the same PackageUid key as sendPackagePermission, but AccPermission for the value.
		intent.putExtra("PackageUid", uid);
		intent.putExtra("AccPermission", permission);
		ctx.startService(intent);
	}

	public static boolean isTunnelActive() {
		boolean isTunnel = false;
		try {
			Enumeration<NetworkInterface> enumIfaces = NetworkInterface
					.getNetworkInterfaces();
			// an empty interface list is reported as active
			if (!enumIfaces.hasMoreElements())
				return true;
			// An up interface named tun makes the result true, unless one of its addresses, in
			// InetAddress.toString form, ends with UrlConfig.serverIp, which returns false at
			// once. Down or non-tun interfaces are ignored; a SocketException keeps whatever was
			// found so far.
			while (enumIfaces.hasMoreElements()) {
				boolean skip = false;
				NetworkInterface iface = enumIfaces.nextElement();
				if (!iface.isUp() || !iface.getName().startsWith("tun")) {
					skip = true;
				}
				if (!skip) {
					isTunnel = true;
					for (Enumeration<InetAddress> enumAddresses = iface
							.getInetAddresses(); enumAddresses
							.hasMoreElements();) {
						InetAddress addrTmp = enumAddresses.nextElement();
						String addr = addrTmp.toString();
						if (addr.endsWith(UrlConfig.serverIp))
							return false;
					}
				}
			}
		} catch (SocketException e) {
			DebugLog.logException();
		}
		return isTunnel;
	}

	public static native boolean doInitialize();

	/**
	 * count is passed through from startFirewall or startAccelerator, with mode 1 or 2
	 * respectively.
	 */
	public static native void startFireWallServer(int count, int mode);

	public static native void prepareBreakPad(byte[] data,
			int length);

	public static native boolean prepareSettingSocket();

	public static native void closeSettingSocket();

	public static native void setSockProtectedStatus(boolean isProtected);

	private static native void doStopFireWallServer();

	/**
	 * Guards running and mode; every read and write of them in this class holds this lock.
	 */
	private static final Object startLock = new Object();
	private static boolean running = false;
	private static int mode = 1;

	private static final Object nativeLock = new Object();
	private static boolean nativeLoaded = false;

	private static Boolean vpnGranted = false;
	private static final Object stateLock = new Object();
	private static boolean stateFlag = false;
}
