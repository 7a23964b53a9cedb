/*
 * Drives a firewall/accelerator connection through a background handler thread that processes
 * posted requests and remote responses one at a time, so most changes to the mode fields and
 * ConnectionStatus happen on that thread. Start requests launch the native connector, choose
 * firewall or accelerator mode and send a command to the remote side through the Messenger. Once
 * the remote side reports it has started, per-app rules are pushed to the connector; failures and
 * stops instead lead to teardown. Connector callbacks collect accelerator settings and resend
 * them, or post events back onto the handler. finishWork ends each start or stop, and on a stop it
 * quits the thread, restarts or stops the native manager, and stops the service.
 */
package cc.calmenix.network.connector;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.os.RemoteException;
import android.text.TextUtils;

import cc.calmenix.appmanager.AppManager;
import cc.calmenix.appmanager.FrontAppWatcher;
import cc.calmenix.appmanager.InstalledAppInfo;
import cc.calmenix.appmanager.PackageRecordManager;
import cc.calmenix.database.DaoManager;
import cc.calmenix.network.accelerator.AcceleratorConfig;
import cc.calmenix.network.accelerator.ConnectionMonitor;
import cc.calmenix.network.accelerator.LogBuffer;
import cc.calmenix.network.common.FireWallProxy;
import cc.calmenix.network.common.FirewallSecurity;
import cc.calmenix.network.misc.CoreDebugger;
import cc.calmenix.pay.AccountRefreshListener;
import cc.calmenix.pay.AccountRefreshTask;
import cc.calmenix.system.AppPrefs;
import cc.calmenix.system.NetworkStatus;
import cc.calmenix.ui.state.UiStateManager;
import cc.calmenix.util.AppUtils;
import cc.calmenix.util.DebugLog;

import java.io.IOException;

/**
 * Registered in the constructor as the connector's connection, route and state listener, and as
 * listener of its own account refresh task.
 */
public final class ConnectionService implements ConnectionListener, NetworkEventListener, 
		StateListener, AccountRefreshListener {
    /**
     * Owning service; finishWork clears it after stopSelf, so nothing here may use it after a
     * stop.
     */
    RemoteConnectionService service = null;
	
    // Communication Handler
    private HandlerThread	handlerThread = null;
    /**
     * Bound to handlerThread's looper and exposed through getHandler; postEvent and the
     * postEventWithArg methods queue work on it.
     */
    private ConnectionHandler handler = null;
    
	// Remote Messenger
	private Messenger messenger = null;
	
    // Accelerator Connector Manager
    CommandConnector connectionManager = null;
	
	// System Monitor
	private FrontAppWatcher appMonitor = null;
	
	// Connection Status
	ConnectionStatus connectionStatus = null;
	
	// Last Network Type (0: none, 1: wifi, 2: cell)
	int		lastNetworkType = 0;
	// Modes (1: firewall only, 2: accelerator)
	int		expectMode = 1;
	/**
	 * workMode is what actually runs: an accelerator request falls back to 1 when acceleration is
	 * unavailable, so expectMode 2 with workMode 1 is a valid pair.
	 */
	int 	workMode = 1;
	/**
	 * Set when a network switch forces a running accelerator to reconnect; finishWork then uses
	 * prepareNetworkRestart and clears it.
	 */
	boolean networkDown = false;
	/**
	 * Written by onIdle and read by finishWork on the handler thread; volatile makes the write
	 * visible there, and each accelerator start resets it.
	 */
	volatile boolean idleTimeout = false;
	
	// for auth result
	private final Object lock = new Object();
	/**
	 * authPending and authDone, and the wait in finishWork, are guarded by lock; authPending
	 * becomes true when onAuthResult starts a refresh.
	 */
	private boolean authPending = false;
	/**
	 * Non-null while a refresh task runs, which keeps onAuthResult from starting a second one.
	 */
	private AccountRefreshTask authTask = null;
	/**
	 * Set by onSuccess; finishWork waits on lock until it is set or the wait times out.
	 */
	private boolean authDone = false;
	
	// Accelerator
	private AcceleratorConfig accelerator;
	
	/**
	 * Builds the connector, app monitor and status, then starts the handler thread; postEvent
	 * relies on the handler, which is created here from the started thread's looper.
	 */
	public ConnectionService(RemoteConnectionService service) {
		this.service = service;
		accelerator = new AcceleratorConfig();
    	connectionManager = new CommandConnector(service.getApplicationContext());
    	connectionManager.setConnectionListener(this);
    	connectionManager.setRouteListener(this);
    	connectionManager.setStateListener(this);
    	appMonitor = new FrontAppWatcher(service.getApplicationContext());
    	connectionStatus = new ConnectionStatus();
    	
    	// start handler
    	handlerThread = new HandlerThread("handler_thread", Process.THREAD_PRIORITY_BACKGROUND);
    	// setName replaces the name passed to the constructor, and runs before start so the thread
    	// carries this name.
    	handlerThread.setName("connHandler");
    	handlerThread.start();
    	// getLooper waits until the started thread has created its looper, so start must come
    	// first.
    	handler = new ConnectionHandler(this, handlerThread.getLooper());
	}
	
	/**
	 * Sends a command code with the text under key "str1"; null or empty text leaves the bundle
	 * empty. setMessenger must have been called first, or messenger.send throws
	 * NullPointerException.
	 */
	private void sendBundle(int command, String str1) throws RemoteException {
		Message msg = Message.obtain(null, command);
		Bundle bundle = new Bundle();
		if (!TextUtils.isEmpty(str1)) {
			bundle.putString("str1", str1);
		}
		msg.setData(bundle);
		messenger.send(msg);
	}
	
	/**
	 * Runs on the handler thread for codes above 4096: the first switch builds a label naming the
	 * request, and the second acts on it. A RemoteException from a send propagates to
	 * ConnectionHandler, which turns it into request 4102.
	 */
	static void handleRequest(ConnectionService conn, Message msg) throws RemoteException {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append(conn.connectionStatus).append(",");
		switch(msg.what) {
		case 4104:
			strBuilder.append("[ConnectionRequest]:").append("CONN_INNER_SET_FRONT_UID");
			break;
		case 4097:
			strBuilder.append("[ConnectionRequest]:").append("CONN_REQ_START_FIREWALL");
			break;
		case 4099:
			strBuilder.append("[ConnectionRequest]:").append("CONN_REQ_PASSIVE_STOP");
			break;
		case 4098:
			strBuilder.append("[ConnectionRequest]:").append("CONN_REQ_START_ACCELERATOR");
			break;
		case 4101:
			strBuilder.append("[ConnectionRequest]:").append("CONN_REQ_PROTECT_SOCKET");
			break;
		case 4107:
			strBuilder.append("[ConnectionRequest]:").append("CONN_INNER_ACCELERATOR_RESTART");
			break;
		case 4108:
			strBuilder.append("[ConnectionRequest]:").append("CONN_INNER_ACCELERATION_PERM");
			break;
		case 4100:
			strBuilder.append("[ConnectionRequest]:").append("CONN_REQ_NETWORK_CHANGED");
			break;
		case 4103:
			strBuilder.append("[ConnectionRequest]:").append("CONN_INNER_REQ_VPN_FINISH");
			break;
		case 4106:
			strBuilder.append("[ConnectionRequest]:CONN_INNER_PACKAGE_PERMISSION: (" +
					msg.arg1 + "," + msg.arg2 + ")");
			break;
		case 4102:
			strBuilder.append("[ConnectionRequest]:").append("CONN_REQ_REMOTE_CRASH");
			break;
		case 4109:
			// Lock Screen
			strBuilder.append("[ConnectionRequest]:").append("CONN_SCREEN_LOCK_DISCONNECT");
			break;
		default:
			strBuilder.append("[ConnectionRequest]:Unknown Request:").append(msg.what);
		}
		DebugLog.debug();
		
		// 4098 falls through into 4097 after clearing the log, and 4099 falls through into 4109,
		// so these pairs share the start and stop paths.
		switch(msg.what) {
		case 4098:
			// Clear Log Buffer
			LogBuffer.getInstance().clearLog();
		case 4097:
			// A blocked firewall or a missing network ends the request without starting; with no
			// network the UI state is set to 0.
			if (FirewallSecurity.isBlocked(conn.service)) {
				break;
			}
			if (!com.google.android.gms.internal.CalmenixHelper.isNetworkConnected(conn.service, true)) {
				UiStateManager.setState(0);
				break;
			}
			
			// Auto recovery is enabled before the idle check, so a start request also re-enables
			// it while a run is already in progress.
			conn.connectionStatus.enable();
			if (conn.connectionStatus.isIdle()) {
				CoreDebugger.reset();
				
				// start native component
				try {
					// awaitStart waits for the native component; on IOException the enable is
					// undone and finishWork(false) quits this thread and stops the service.
					conn.connectionManager.start();
					conn.connectionManager.awaitStart();
				} catch (IOException e) {
					DebugLog.error();

					conn.connectionStatus.disable();
					conn.finishWork(false);
					break;
				}
				conn.connectionStatus.setStarting();
				// Example: 4097 gives expect 1 and work 1; 4098 gives expect 2 and work 2, or work
				// 1 when NetworkStatus reports acceleration unavailable.
				if (msg.what == 4097) {
					conn.expectMode = 1;
					conn.workMode = 1;
				} else {
					conn.expectMode = 2;
					// Fall back to firewall mode when acceleration is not available
					if (!NetworkStatus.isAcceleratorAvailable(conn.service)) {
						DebugLog.warn();
						conn.workMode = 1;
					} else {
						conn.workMode = 2;
					}
				}
				new StringBuilder("Expect Mode:").append(conn.expectMode).append(",Work mode:").append(conn.workMode);
				DebugLog.debug();
				
				// Start Work Mode
				if (conn.workMode == 1) {
					// Firewall mode sends remote command 1 and accelerator mode sends command 5,
					// with any debug text attached through sendBundle.
					String debugInfo = CoreDebugger.getDebugInfo();
					if (TextUtils.isEmpty(debugInfo)) {
						conn.sendCode(1);
					} else {
						conn.sendBundle(1, debugInfo);
					}
				} else {
					// Clears an idle timeout left over from an earlier run, so finishWork takes
					// the idle-restart path only if onIdle fires during this run.
					conn.idleTimeout = false;
					String debugInfo = CoreDebugger.getDebugInfo();
					if (TextUtils.isEmpty(debugInfo)) {
						conn.sendCode(5);
					} else {
						conn.sendBundle(5, debugInfo);
					}
				}
			}
			break;
		// Passive stop: auto recovery is turned off only in firewall mode, then the connection
		// monitor stops and the shared stop path below runs.
		case 4099:
			// Only disable connectivity in native mode, keep it enabled when in acc mode
			if (conn.workMode == 1)
				conn.connectionStatus.disable();
			ConnectionMonitor.getInstance(conn.service).stop();
		case 4109:
			// Only a running connection is stopped, by stopping the app monitor, moving to
			// stopping and sending remote command 2; in any other state nothing happens.
			if (conn.connectionStatus.isRunning()) {
				// Stop Notification
				conn.stopNotification();
				
				conn.connectionStatus.setStopping();
				conn.sendCode(2);
			}
			break;
		// Posted after a network switch in accelerator mode; it stops the same way as 4109, and
		// the networkDown flag set before posting decides the restart path in finishWork.
		case 4107:
			if (conn.connectionStatus.isRunning()) {
				conn.stopNotification();
				conn.connectionStatus.setStopping();
				conn.sendCode(2);
			}
			break;
		// Front-app uid, acceleration and permission updates (4104, 4108, 4106) reach the
		// connector only while running; otherwise they are dropped.
		case 4104:
			if (conn.connectionStatus.isActive()) {
				try {
					conn.connectionManager.sendFrontId(msg.arg1);
				} catch (IOException e) {
					DebugLog.error();
				}
			}
			break;
		// The native side has stopped. A restart completes only after both this event and remote
		// response 0 arrive, in either order, and whichever arrives second sees isRestarting.
		// Example: running, then 4103 gives last 2 and state 6, so command 2 is sent; response 0
		// then gives last 6 and state 5, which counts as restarting.
		case 4103:
			if (conn.connectionStatus.isStartingOrRunning()) {
				DebugLog.debug();
				// Stop Notification
				conn.stopNotification();
				
				conn.connectionStatus.setNativeStopped();
				if (conn.connectionStatus.isRestarting()) {
					DebugLog.debug();
					
					conn.connectionStatus.setIdle();
					conn.finishWork(false);
				} else {
					DebugLog.debug();
					// Stop Command Server
					conn.sendCode(2);
				}
			} else {
				// Native stop outside a start or run. Example: response 0 already left state 5, so
				// setNativeStopped gives last 5 and state 6, and the teardown finishes here.
				DebugLog.debug();
				conn.connectionStatus.setNativeStopped();
				if (conn.connectionStatus.isRestarting()) {
					conn.connectionStatus.setIdle();
					conn.finishWork(false);
				}
			}
			break;
		// Remote crash: waits for the connector to stop before finishWork(false) tears down the
		// thread and service.
		case 4102:
			// Remote Crashed
			conn.connectionStatus.setCrashed();
			conn.stopNotification();
			conn.connectionManager.awaitStop();
			
			conn.finishWork(false);
			break;
		case 4100:
			// Network changes are acted on only while running with auto recovery enabled.
			if (conn.connectionStatus.isRunning() && conn.connectionStatus.isEnabled()) {
				new StringBuilder("[Connectivity]onNetworkConnectivityChanged, expect/work mode:").append(
						conn.expectMode).append("/").append(conn.workMode);
				DebugLog.debug();
				try {
					// Firewall-only request: records the new network type, then restarts through
					// FireWallProxy with auto restart on, but only when no VPN is running, the acc
					// preference is on and acceleration is available. Any failed check leaves the
					// connection as it is.
					if (conn.expectMode == 1) {
						conn.updateNetworkType();
						// Check if VPN Mode started
						if (RemoteConnectionService.isVpnRunning()) {
							DebugLog.debug();
							break;
						}
						
						// Check if ACC is enabled
						if (!AppPrefs.isAccRec(conn.service)) {
							DebugLog.debug();
							break;
						}
						
						// Check if acceleration is available
						if (!NetworkStatus.isAcceleratorAvailable(conn.service)) {
							DebugLog.debug();
							break;
						}
						
						// Restart the connection
						FireWallProxy.setAutoRestart(true);
						FireWallProxy.restart(conn.service);
					} else if (conn.expectMode == 2) {
						// Check if Wifi connected and curtype == cell
						boolean isWifi = NetworkStatus.isWifiConnected(conn.service);
						boolean isCell = NetworkStatus.isCellConnected(conn.service);
						new StringBuilder("[Connectivity] last:").append(conn.lastNetworkType).append(", Wifi:")
								.append(isWifi).append(",Cell:").append(isCell);
						DebugLog.debug();
						// && binds tighter than ||, so this skips the change when paused, when
						// Wi-Fi was and still is up, or when cell was in use and Wi-Fi is still
						// down with cell up. Example: last 2 with Wi-Fi now connected goes on to
						// the reconnect below.
						if (conn.connectionStatus.isPaused() || (conn.lastNetworkType == 1) && isWifi
								|| (conn.lastNetworkType == 2) && !isWifi && isCell) {
							// Do nothing
							break;
						}
						
						// A running accelerator must reconnect over the new network; networkDown
						// makes finishWork use prepareNetworkRestart once the 4107 stop completes.
						if (conn.workMode == 2) {
							// Network But Accelerate Mode, need to reconnect
							conn.networkDown = true;
							conn.postEvent(4107);
						} else if (AppPrefs.isAccRec(conn.service) && 
								!RemoteConnectionService.isVpnRunning() &&
								NetworkStatus.isAcceleratorAvailable(conn.service)) {
							// An accelerator request that fell back to firewall mode retries
							// acceleration when it has become possible; otherwise only the network
							// type is updated.
							FireWallProxy.setAutoRestart(true);
							FireWallProxy.restart(conn.service);
						} else {
							conn.updateNetworkType();
						}
					}
				} catch (IOException e) {
					DebugLog.error();
				}
			}
			break;
		case 4108:
			if (conn.connectionStatus.isActive()) {
				try {
					conn.connectionManager.sendAcceleration(msg.arg1, msg.arg2);
				} catch (IOException e) {
					DebugLog.error();
				}
			}
			break;
		case 4106:
			if (conn.connectionStatus.isActive()) {
				try {
					conn.connectionManager.sendPermission(msg.arg1, msg.arg2);
				} catch (IOException e) {
					DebugLog.error();
				}
			}
			break;
		}
	}
	
	/**
	 * Handles remote response codes on the handler thread; codes 1 and 3 get only a label, with no
	 * action.
	 */
	static void handleResponse(ConnectionService conn, Message msg) {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append(conn.connectionStatus);
		switch(msg.what) {
		case 2:
			strBuilder.append("[RemoteResponseCode]:").append("RESPONSE_SERVICE_STARTED");
			break;
		case 4:
			strBuilder.append("[RemoteResponseCode]:").append("RESPONSE_SERVICE_START_FAILED");
			break;
		case 5:
			strBuilder.append("[RemoteResponseCode]:").append("RESPONSE_VPN_SERVICE_CLOSED");
			break;
		case 0:
			strBuilder.append("[RemoteResponseCode]:").append("RESPONSE_SERVICE_STOPPED");
			break;
		case 1:
			strBuilder.append("[RemoteResponseCode]:").append("RESPONSE_SERVICE_STARTING");
			break;
		case 3:
			strBuilder.append("[RemoteResponseCode]:").append("RESPONSE_SERVICE_STOPPING");
			break;
		default:
			strBuilder.append("[RemoteResponseCode]:Unknown Response Code:").append(msg.what);
		}
		DebugLog.debug();
		
		switch(msg.what) {
		case 2:
			// The remote side has started; applyAppRules pushes the rules and completes the run.
			conn.applyAppRules();
			break;
		case 5:
			int errno = msg.arg1;
			new StringBuilder("Last Errno:").append(errno);
			DebugLog.debug();
			
			// VPN closed: in firewall mode, auto recovery stays on only for a temporary errno;
			// accelerator mode leaves it on either way.
			FireWallProxy.setVpnActive(false);
			
			// Update Notification
			conn.stopNotification();
			
			if (conn.workMode == 1) {
				if (!ConnectionFailure.isTemporaryError(errno))
					conn.connectionStatus.disable();
			}
			break;
		case 4:
			// Start failed: an errno that ConnectionFailure does not support is stored as -255, so
			// the checks below see either a supported code or -255.
			errno = msg.arg1;
			// Only Supportted Errno can be resolved
			if (!ConnectionFailure.isSupported(errno)) {
				errno = -255;
			}
			ConnectionFailure.setLastError(errno);
				
			// Returns to idle with the error code, so a later start request passes the isIdle
			// check.
			conn.connectionStatus.setError(errno);
			
			// Update Connectivity Status
			if (ConnectionFailure.isFatal(errno) || (conn.workMode == 1)) {
				// Fatal errors, and any failure in firewall mode, turn off auto recovery, which
				// finishWork reads to choose between restarting and stopping.
				conn.connectionStatus.disable();
			}
			
			// Wake Server
			if (ConnectionFailure.needsWakeUp(errno))
				conn.connectionManager.wakeServer();
			
			conn.finishWork(false);
			break;
		case 0:
			// Remote stopped; see request 4103 for how the two stops complete a restart.
			conn.connectionStatus.setRemoteStopped();
			if (conn.connectionStatus.isRestarting()) {
				conn.connectionStatus.setIdle();
				conn.finishWork(false);
			}
			break;
		}
	}
	
	/**
	 * Completes a start (true) or a stop or failure (false), publishes the new state, and on false
	 * tears this object down. It runs on the handler thread, so the auth wait below blocks message
	 * handling for up to 3 s.
	 */
	private void finishWork(boolean started) {
		boolean bFlag;
		synchronized(lock) {
			// authPending is set from onAuthResult, so it is read under lock.
			bFlag = authPending;
		}

		if (bFlag) {
			// Need to wait for auth result
			synchronized(lock) {
				// Waits at most 3000 ms for onSuccess to set authDone and notify; after a timeout,
				// a failure or an interrupt it goes on without turning auto restart on.
				if (!authDone) {
					try {
						lock.wait(3000);
					} catch (InterruptedException e) {					
					}
				}
				if (authDone) {
					FireWallProxy.setAutoRestart(Boolean.TRUE);
				}
			}
		} else {
			// Update Acceleration Info
			final long time = System.currentTimeMillis() / 1000;
			// Start and stop times are stored in seconds, and only when no auth refresh is
			// pending.
			if (started) {
				DaoManager.getInstance(service).getDDao().recordStart(time);
			} else {
				DaoManager.getInstance(service).getDDao().recordStop(time);
			}
		}
		
		// Notify to System
		FireWallProxy.notifyStateChanged(started, workMode);
		// UI state 3 is set only when FireWallProxy reports acceleration.
		if (FireWallProxy.isAccelerated())
			UiStateManager.setState(3);
        
        // Inform
        RemoteConnectionService.notifyStateChanged(service.getApplicationContext());
        Intent vpnIntent = new Intent("FIREWALL_VPN_SERVICE_CHANGE");
        service.sendBroadcast(vpnIntent);
        
        // Exit when error occurs
        if (!started) {
        	// On a stop or failure, the app monitor and handler thread stop, so requests posted
        	// afterwards are not handled, and the native manager stops with or without a restart.
        	new StringBuilder("quitMessageLoop, work mode:").append(workMode);
        	DebugLog.debug();
        	
        	// Stop Notification
        	if (appMonitor.isRunning())
        		appMonitor.stop();
        	
        	// Exit message thread
        	handlerThread.quit();
        	
        	// Check if Restart native manager
        	if (workMode == 2) {
        		// Accelerator mode chooses its restart in this order: idle timeout, then network
        		// loss (a network restart), then enabled auto recovery; if none applies, the
        		// native manager stops without a restart.
        		new StringBuilder("Is Idle Timeout:").append(idleTimeout);
        		DebugLog.debug();
        		if (idleTimeout) {
        			service.prepareRestart();
        			service.stopNativeManager(true);
        		} else {
        			new StringBuilder("Network Status:").append(networkDown).append(", Auto Recovery:")
        					.append(connectionStatus.isEnabled());
        			DebugLog.debug();
        			if (networkDown) {
        				service.prepareNetworkRestart();
        				service.stopNativeManager(true);
        			} else if (connectionStatus.isEnabled()) {
        				service.prepareRestart();
        				service.stopNativeManager(true);
        			} else {
        				// Stop NativeManager
        				service.stopNativeManager(false);
        			}
        		}
        		
        		// Cleared so that a network loss is not carried into a later restart decision.
        		networkDown = false;
        	} else {
        		// Firewall mode always prepares a restart, but restarts the native manager only
        		// when auto recovery is enabled.
        		service.prepareRestart();
        		service.stopNativeManager(connectionStatus.isEnabled());
        	}
        	
        	// Stop service at last
        	service.stopSelf();
        	service = null;
        }
	}
	
	/**
	 * Sends a bare command code to the remote side; messenger must already be set.
	 */
	private void sendCode(int command) throws RemoteException {
		Message msg = Message.obtain(null, command);
		messenger.send(msg);
	}
	
	/**
	 * Sends the accelerator settings as remote command 6 once AcceleratorConfig reports them
	 * ready. Each connector callback below updates one field and calls this, so the config goes
	 * out when the last piece arrives and again after every later change. A failed send is handled
	 * as a remote crash.
	 */
	private void sendConfig() {
		if (accelerator.isReady()) {
			try {
				accelerator.prepare(service);
				Message msg = Message.obtain(null, 6);
				msg.setData(accelerator.toBundle());
				messenger.send(msg);
			} catch (RemoteException e) {
				DebugLog.error();
				postEvent(4102);
			}
		}
	}
	
	/**
	 * Pushes the full rule set to the connector in order: own uid, network type, a permission for
	 * each installed app, then acceleration uids in accelerator mode. Only after that does it
	 * start the app monitor, mark the connection running and finish. An IOException from any send
	 * is logged and ends the sequence, and the state is not set to running.
	 */
	final void applyAppRules() {
		try {
			FireWallProxy.setVpnActive(true);
			final AppManager appManager = AppManager.getInstance(service);
			// Loads the app list once when no screen has loaded it yet (start at boot or by the daemon).
			appManager.initialize();
			
			// Sending self config
			connectionManager.sendSelfId(appManager.getDefaultUid());
			
			// Sending network status
			updateNetworkType();
			
			// Sending App config
			for (InstalledAppInfo pkg : appManager.getAllApps()) {
				if (appManager.isDenied(pkg.getPackageName())) {
					// Denied packages get permission 3 in place of their stored status.
					connectionManager.sendPermission(pkg.getUid(), 3);
				} else {
					connectionManager.sendPermission(pkg.getUid(), pkg.getStatus());
				}
			}
			
			// Sending acceleration config
			if (workMode == 2) {
				ConnectionMonitor.getInstance(service).resetRetries();
				for (InstalledAppInfo pkg : appManager.getEnabledApps()) {
					// An enabled entry of source type -2 stands for every system accelerated uid;
					// other packages are accelerated unless PackageRecordManager marks them
					// restricted.
					if (pkg.getSourceType() == -2) {
						// Get all system accelerated apps
						for (Integer sysUid : appManager.getSystemAcceleratedUids()) {
							connectionManager.sendAcceleration(sysUid, 1);
						}
					} else {
						if (!PackageRecordManager.getInstance(service).isRestricted(pkg.getPackageName()))
							connectionManager.sendAcceleration(pkg.getUid(), 1);
					}
				}
			}
			
			// Pass to framework
			FireWallProxy.notifyStateChanged(true, workMode);
			
			// Start monitor
			appMonitor.start(this);
			
			// Set Status
			connectionStatus.setRunning();
		
			// Finish Work
			finishWork(true);
		} catch (IOException e) {
			DebugLog.error();
		}
	}
	
	/**
	 * Can be called when the monitor is already stopped, since it checks first.
	 */
	final void stopNotification() {
		DebugLog.debug();
		// Stop Notification
		if (appMonitor.isRunning())
			appMonitor.stop();
	}
	
	/**
	 * Wi-Fi is checked before cell, so with both connected the type is 1. The value is kept for
	 * the network-change checks in request 4100 and also sent to the connector.
	 */
	final void updateNetworkType() throws IOException {
		int type = 0;
		if (NetworkStatus.isWifiConnected(service.getApplicationContext())) {
			type = 1;
		} else if (NetworkStatus.isCellConnected(service.getApplicationContext())) {
			type = 2;
		}
		lastNetworkType = type;
		connectionManager.sendNetworkId(type);
	}
	
    public final Handler getHandler() {
    	return this.handler;
    }
    
    /**
     * Queues a request to run on the handler thread; a NullPointerException is caught and the
     * request dropped.
     */
    public final void postEvent(int what) {
    	try {
    		this.handler.obtainMessage(what).sendToTarget();
    	} catch (NullPointerException e) {
    		// ignore request when quit thread
    	}
    }
    
    /**
     * Posts request 4104 whatever value is passed as what, with the uid in arg1; while running,
     * handleRequest forwards it to the connector as the front app.
     */
    public final void postEventWithArg(int what, int uid) {
    	try {
	    	Message msg = handler.obtainMessage(4104);
	    	msg.arg1 = uid;
	    	msg.sendToTarget();
    	} catch (NullPointerException e) {
    		// ignore request when quit thread
    	}
    }
    
    /**
     * Posts a request with the uid in arg1 and the second value in arg2, as read by requests 4106
     * and 4108.
     */
    public final void postEventWithArgs(int what, int uid, int permission) {
    	try {
	    	Message msg = handler.obtainMessage(what);
	    	msg.arg1 = uid;
	    	msg.arg2 = permission;
	    	msg.sendToTarget();
    	} catch (NullPointerException e) {
    		// ignore request when quit thread
    	}
    }
    
	/**
	 * Must be set before any start request, because every send to the remote side goes through it.
	 */
	public final void setMessenger(Messenger messenger) {
		this.messenger = messenger;
	}

	@Override
	public final void onVersion(String version) {
		new StringBuilder("New Version:").append(version);
		DebugLog.debug();
		// A version report turns off auto recovery before passing the version to FireWallProxy.
		connectionStatus.disable();
		FireWallProxy.updateVersion(service, version);
	}

	@Override
	public final void onIpReported(String sessionKey, String serverAddress) {
		new StringBuilder("tip:").append(sessionKey).append(",mask:").append(serverAddress);
		DebugLog.debug();
		accelerator.sessionKey = sessionKey;
		accelerator.serverAddress = serverAddress;
		sendConfig();
	}

	@Override
	public final void onReaderClosed(boolean crash) {
		// A normal reader close is handled as native stop 4103, and a crash as 4102.
		if (!crash) {
			postEvent(4103);
		} else {
			postEvent(4102);
		}
	}

	@Override
	public final void onDirectoryChanged() {
		DebugLog.warn();
	}

	@Override
	public final void onSocketEvent(int error) {
		try {
			// Socket errors go to the remote side as code 3; a RemoteException is ignored here.
			Message msg = Message.obtain(null, 3);
	    	msg.arg1 = error;
			messenger.send(msg);
		} catch (RemoteException e) {
			
		}
	}

	@Override
	public final void onRouteChanged(String route) {
		new StringBuilder("route:").append(route);
		DebugLog.debug();
		accelerator.setRoute(route);
		sendConfig();
	}

	@Override
	public final void onCarrierChanged(String city, String carrier) {
		new StringBuilder("city:").append(city).append("carrier:").append(carrier);
		DebugLog.debug();
		// City and carrier are stored as AppUtils.encode of their bytes in the platform default
		// charset.
		accelerator.clientId = AppUtils.encode(city.getBytes());
		accelerator.clientVersion = AppUtils.encode(carrier.getBytes());
		sendConfig();
	}

	@Override
	public final void onIdle() {
		DebugLog.debug();
		// finishWork reads this to take the idle-restart path in accelerator mode.
		idleTimeout = true;
	}

	@Override
	public final void onAuthResult(int error) {
		new StringBuilder("Auth Error:").append(error);
		DebugLog.debug();
		// Check if it can be refreshed
		if ((error == 5) && (authTask == null)) {
			synchronized(lock) {
				authPending = true;
			}
			DaoManager.getInstance(service).getAccountDao().setAutoLogin(false);
			authTask = new AccountRefreshTask(service);
			authTask.setListener(this);
			authTask.execute();
		}
	}

	@Override
	public final void onDnsChanged(String dnsList) {
		new StringBuilder("dns:").append(dnsList);
		DebugLog.debug();
		accelerator.setDns(dnsList);
		sendConfig();
	}
	
	@Override
	public final void onFlowOverflow() {
		com.google.android.gms.internal.CalmenixHelper.onFlowRunningOut(service);
	}

	@Override
	public final void onEipReported(String rule) {
		new StringBuilder("eip:").append(rule);
		DebugLog.debug();
		accelerator.token = rule;
		sendConfig();
	}

	@Override
	public final void onSuccess() {
		// Clearing authTask lets a later error 5 start a new refresh; notify wakes a finishWork
		// that is waiting on lock.
		authTask = null;
		synchronized(lock) {
			authDone = true;
			lock.notify();
		}
	}

	@Override
	public final void onFailure() {
		// A failed refresh leaves authDone unchanged, so a waiting finishWork times out after 3 s.
		authTask = null;
	}
}
