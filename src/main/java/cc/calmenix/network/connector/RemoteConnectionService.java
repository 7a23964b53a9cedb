package cc.calmenix.network.connector;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.VpnService;
import android.os.IBinder;
import android.os.Messenger;

import cc.calmenix.network.common.FireWallProxy;
import cc.calmenix.network.core.FirewallMessageHandler;
import cc.calmenix.system.NetworkStatus;

/**
 * The VPN service. It hosts the ConnectionService worker and, bound to itself, the firewall side
 * (FirewallMessageHandler/ServiceManager) that the worker drives through a Messenger. Intents sent
 * by FireWallProxy are turned into worker events.
 */
public class RemoteConnectionService extends VpnService {

	private static volatile boolean vpnRunning = false;
	private static volatile boolean connected = false;

	/** True while bound to the firewall side. */
	boolean appMonitor = false;
	Messenger messenger = null;
	/** 1 firewall, 2 accelerator. */
	int expectMode = 1;
	/** A start is waiting for the binding. */
	boolean connectionStatus = false;
	ConnectionService accelerator = null;

	private FirewallMessageHandler firewallHandler;
	private RemoteServiceConnection serviceConnection;
	private ForegroundNotifier notifier;
	private boolean restartPending = false;
	private boolean networkRestart = false;
	/** Waits for a network to start again after a network restart; a start or stop request drops it. */
	private static BroadcastReceiver networkWait = null;

	public static boolean isConnected() {
		return connected;
	}

	public static boolean isVpnRunning() {
		return vpnRunning;
	}

	public static void setVpnRunning(boolean running) {
		vpnRunning = running;
	}

	/** Refreshes the foreground notification after a state change. */
	public static void notifyStateChanged(Context context) {
		connected = FireWallProxy.isRunning();
		new ForegroundNotifier(context).showNotification();
	}

	static void setPendingConnect(RemoteConnectionService service, boolean pending) {
		service.connectionStatus = pending;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		firewallHandler = new FirewallMessageHandler();
		firewallHandler.attachService(this);
		notifier = new ForegroundNotifier(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		if (intent != null && VpnService.SERVICE_INTERFACE.equals(intent.getAction())) {
			return super.onBind(intent);
		}
		return new Messenger(firewallHandler).getBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent == null ? null : intent.getAction();
		if (action == null) {
			return START_NOT_STICKY;
		}
		if ("calmenix.intent.action.StopFirewall".equals(action)) {
			cancelNetworkRestart(this);
		}
		if ("calmenix.intent.action.StartFirewall".equals(action)) {
			requestStart(1);
		} else if ("calmenix.intent.action.StartAccelerator".equals(action)) {
			requestStart(2);
		} else if (accelerator == null) {
			// Nothing runs: the other requests have no worker to go to.
		} else if ("calmenix.intent.action.StopFirewall".equals(action)) {
			accelerator.postEvent(4099);
		} else if ("calmenix.intent.action.ScreenLock".equals(action)) {
			accelerator.postEvent(4109);
		} else if ("calmenix.intent.action.PackagePermission".equals(action)) {
			accelerator.postEventWithArgs(4106, intent.getIntExtra("PackageUid", -1),
					intent.getIntExtra("PackagePermission", 0));
		} else if ("calmenix.intent.action.AccelerationPermission".equals(action)) {
			accelerator.postEventWithArgs(4108, intent.getIntExtra("PackageUid", -1),
					intent.getIntExtra("AccPermission", 0));
		} else if ("calmenix.intent.action.ForegroundPackageChange".equals(action)) {
			intent.setExtrasClassLoader(FrontPackageInfo.class.getClassLoader());
			FrontPackageInfo current = intent.getParcelableExtra("current");
			if (current != null) {
				accelerator.postEventWithArg(4104, current.getUid());
			}
		}
		return START_NOT_STICKY;
	}

	private void requestStart(int mode) {
		cancelNetworkRestart(this);
		expectMode = mode;
		if (accelerator == null) {
			accelerator = new ConnectionService(this);
		}
		startForeground(256, notifier.buildNotification());
		if (appMonitor) {
			accelerator.postEvent(mode == 2 ? 4098 : 4097);
		} else {
			connectionStatus = true;
			if (serviceConnection == null) {
				serviceConnection = new RemoteServiceConnection(this, (byte) 0);
				bindService(new Intent(this, RemoteConnectionService.class), serviceConnection,
						Context.BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * Hands a response of the firewall side (0 stopped, 2 started, 4 start failed, 5 VPN closed)
	 * to the worker's handler, as its Messenger replies did.
	 */
	public void respond(int code, int arg1) {
		ConnectionService worker = accelerator;
		if (worker != null) {
			android.os.Message.obtain(worker.getHandler(), code, arg1, 0).sendToTarget();
		}
	}

	/** The worker stopped and wants to be started again, as the firewall (mode 1). */
	void prepareRestart() {
		expectMode = 1;
		restartPending = true;
		networkRestart = false;
	}

	/** Restarts in the same mode, but the restart waits for the network (CONN_REQ_NETWORK_CHANGED). */
	void prepareNetworkRestart() {
		restartPending = true;
		networkRestart = true;
	}

	/**
	 * The worker is done: drop it and the binding. With restart set, a pending restart that does not
	 * wait for the network starts a new worker at once; one that waits starts once a network is connected.
	 */
	void stopNativeManager(boolean restart) {
		accelerator = null;
		if (serviceConnection != null) {
			unbindService(serviceConnection);
			serviceConnection = null;
		}
		appMonitor = false;
		messenger = null;
		boolean again = restart && restartPending && !networkRestart;
		boolean waitForNetwork = restart && restartPending && networkRestart;
		restartPending = false;
		if (again) {
			requestStart(expectMode);
		} else {
			stopForeground(true);
			if (waitForNetwork) {
				restartOnNetwork(expectMode);
			}
		}
	}

	private void restartOnNetwork(final int mode) {
		networkWait = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (NetworkStatus.isNetworkConnected(context)) {
					cancelNetworkRestart(context);
					context.startService(new Intent(context, RemoteConnectionService.class).setAction(mode == 2
							? "calmenix.intent.action.StartAccelerator" : "calmenix.intent.action.StartFirewall"));
				}
			}
		};
		getApplicationContext().registerReceiver(networkWait, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	private static void cancelNetworkRestart(Context context) {
		if (networkWait != null) {
			context.getApplicationContext().unregisterReceiver(networkWait);
			networkWait = null;
		}
	}

	@Override
	public void onRevoke() {
		if (accelerator != null) {
			accelerator.postEvent(4099);
		}
		super.onRevoke();
	}

	@Override
	public void onDestroy() {
		vpnRunning = false;
		connected = false;
		notifier.cancelNotification();
		super.onDestroy();
	}
}
