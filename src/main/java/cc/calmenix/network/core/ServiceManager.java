package cc.calmenix.network.core;

import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.IOException;

import cc.calmenix.network.accelerator.AcceleratorConfig;
import cc.calmenix.network.common.CIDRIP;
import cc.calmenix.network.common.FireWallProxy;
import cc.calmenix.network.connector.RemoteConnectionService;
import cc.calmenix.util.DebugLog;

/**
 * The firewall side of the VPN service: builds and closes the VPN interface and starts the native
 * proxy server on it, as asked by FirewallMessageHandler.
 */
public final class ServiceManager {
	private final RemoteConnectionService service;
	private ParcelFileDescriptor vpnInterface;
	/** Response 2 (started) was sent for this run; a later rebuild with new routes sends none. */
	private boolean startedSent;

	public ServiceManager(RemoteConnectionService service) {
		this.service = service;
	}

	/** Mode 1: the firewall without accelerator routes. */
	public void startFirewall(String debugInfo) {
		start(1, null);
	}

	/** Mode 2 with the accelerator config cached by the worker, if any. */
	public void startAccelerator(String debugInfo) {
		AcceleratorConfig config = new AcceleratorConfig();
		start(2, config.loadFromCache(service) ? config : null);
	}

	/** New accelerator routes from the worker: rebuild the interface with them. */
	public void updateAcceleratorRuntime(Bundle data) {
		if (data == null)
			return;
		AcceleratorConfig config = new AcceleratorConfig(data);
		config.saveToCache(service);
		start(2, config);
	}

	private void start(int mode, AcceleratorConfig config) {
		closeInterface();
		try {
			RemoteConnectionService.Builder builder = service.new Builder();
			builder.setSession("firewall").setMtu(1500).addAddress("10.0.8.1", 32);
			if (config != null && !config.getRoutes().isEmpty()) {
				for (CIDRIP route : config.getRoutes())
					builder.addRoute(route.getAddress(), route.getPrefixLength());
			} else {
				builder.addRoute("0.0.0.0", 0);
			}
			if (config != null && !TextUtils.isEmpty(config.dns))
				builder.addDnsServer(config.dns);
			vpnInterface = builder.establish();
		} catch (RuntimeException e) {
			DebugLog.error();
			vpnInterface = null;
		}
		if (vpnInterface == null) {
			// Not prepared or refused by the system: response 4 (start failed).
			RemoteConnectionService.setVpnRunning(false);
			service.respond(4, -1);
			return;
		}
		RemoteConnectionService.setVpnRunning(true);
		if (mode == 2)
			FireWallProxy.startAccelerator(vpnInterface.getFd());
		else
			FireWallProxy.startFirewall(vpnInterface.getFd());
		if (!startedSent) {
			startedSent = true;
			service.respond(2, 0);
		}
	}

	public void stopFirewall() {
		FireWallProxy.stopFireWallServer();
		closeInterface();
		startedSent = false;
		// response 0: the remote side has stopped
		service.respond(0, 0);
	}

	/** The account was signed in elsewhere: stop everything. */
	public void onUserKicked() {
		stopFirewall();
		stopVpnService();
	}

	public void stopVpnService() {
		closeInterface();
		service.stopSelf();
	}

	public void protectSocket(int fd) {
		FireWallProxy.setSockProtectedStatus(service.protect(fd));
	}

	private void closeInterface() {
		RemoteConnectionService.setVpnRunning(false);
		if (vpnInterface != null) {
			try {
				vpnInterface.close();
			} catch (IOException e) {
				DebugLog.error();
			}
			vpnInterface = null;
		}
	}
}
