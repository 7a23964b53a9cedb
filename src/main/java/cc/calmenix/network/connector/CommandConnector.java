/*
 * Bridges the app and a native peer over a local socket named fwlocal0: start binds the server
 * socket and spawns a CommandReader thread that accepts one client, and the reader hands each
 * received line to handleNetworkCommand and handleListenerCommand, which update DAOs, counters,
 * the connection monitor and weakly held listeners. The send methods write newline-terminated,
 * space-separated commands back on the same socket once accept has finished. Three
 * ConditionVariables created in start (started, accepted, stopped) coordinate the threads, so
 * start must run before any send or await call. Traffic reports also drive checkFlow, which
 * throttles flow warnings and account refreshes that report back through onSuccess and onFailure.
 */
package cc.calmenix.network.connector;

import android.content.Context;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.ConditionVariable;
import android.text.TextUtils;
import android.util.SparseArray;

import cc.calmenix.android_firewall.R;
import cc.calmenix.appmanager.AppManager;
import cc.calmenix.appmanager.PackageRecordManager;
import cc.calmenix.database.DaoManager;
import cc.calmenix.network.accelerator.ConnectionMonitor;
import cc.calmenix.network.accelerator.LogBuffer;
import cc.calmenix.network.action.CommonNotifyAction;
import cc.calmenix.network.action.ErrorMsgAction;
import cc.calmenix.network.common.FireWallProxy;
import cc.calmenix.network.core.ErrorHelper;
import cc.calmenix.pay.AccountRefreshListener;
import cc.calmenix.pay.AccountRefreshTask;
import cc.calmenix.util.AppUtils;
import cc.calmenix.util.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

public final class CommandConnector implements AccountRefreshListener {
    Context context;

    /**
     * Guards connectionState, which the reader thread sets to 1 while blocked in accept, 2 once a
     * client is connected and 3 after shutdown; 0 means the reader has not reached accept yet.
     */
    final Object lock = new Object();
    int connectionState;
    ConditionVariable startedCondition;
    ConditionVariable stoppedCondition;
    ConditionVariable acceptedCondition;
    /**
     * Loop flag for the reader thread; cleared by a Stop command, a ConS state of 1, a failed
     * accept or final cleanup, and checked by every send method, so sends become silent no-ops
     * once it is false.
     */
    volatile Boolean running = false;
    /**
     * Set by the reader when the peer closed the stream or a read failed, and passed to
     * ConnectionListener.onReaderClosed; it stays false when the loop ended because running was
     * cleared.
     */
    Boolean disconnected = false;
    /**
     * Listeners are held weakly so this connector does not keep them alive; each callback site
     * re-reads the reference and skips the call once the listener is collected.
     */
    WeakReference<NetworkEventListener> routeListenerRef = null;
    WeakReference<ConnectionListener> connectionListenerRef = null;
    WeakReference<StateListener> stateListenerRef = null;
    /**
     * Maps a uid from BWifi and B3G commands to the time in ms when a block record was last
     * written for it; both commands share this one map.
     */
    SparseArray<Long> lastCommandTimes;
    LogBuffer accelerator = null;
    FlowChecker flowChecker;
    DaoManager sessionManager;
    AppManager packageRegistry;
    private Thread communicationThread;
    /**
     * Account refresh currently in flight, or null; onSuccess and onFailure clear it so checkFlow
     * can start another.
     */
    private AccountRefreshTask pendingFlowTask;
    private long lastTaskStartTime = 0;
    /**
     * Minimum gap in ms between account refreshes started by checkFlow.
     */
    private long taskIntervalMs = 60000;
    private long lastFlowCheckTime = 0;
    /**
     * Minimum gap in ms between flow decisions in checkFlow.
     */
    private long flowCheckIntervalMs = 60000;
    LocalSocket clientSocket;
    LocalServerSocket serverSocket;
    InputStream inputStream;
    OutputStream outputStream;

    public CommandConnector(Context appContext) {
        connectionState = 0;
        serverSocket = null;
        communicationThread = null;
        clientSocket = null;
        inputStream = null;
        outputStream = null;
        acceptedCondition = null;
        startedCondition = null;
        stoppedCondition = null;
        pendingFlowTask = null;
        context = appContext;
        lastCommandTimes = new SparseArray();
        accelerator = LogBuffer.getInstance();
        flowChecker = new FlowChecker(appContext);
    }

    /**
     * Dispatches listener and settings commands keyed on args[0] and returns true when the name is
     * recognised, even if the listener it targets has been collected; it returns false for unknown
     * names, when the route listener is gone, and for Dir and Version when no connection listener
     * was ever set. Arguments are taken by fixed position, so each command expects at least the
     * fields its indexes use.
     */
    boolean handleListenerCommand(String[] args) {
        // setRouteListener must have been called before the first command arrives, since the
        // reference is read here without a null check, and every command below, even Auth, Idle
        // and Band, is handled only while that listener is reachable.
        NetworkEventListener routeListener = routeListenerRef.get();
        if (routeListener != null) {
            if (args[0].equals("Route")) {
                routeListener.onRouteChanged(args[1]);
                return true;
            }
            if (args[0].equals("Dns")) {
                routeListener.onDnsChanged(args[1]);
                return true;
            }
            // Msg lines arrive split on "<>" rather than spaces: args[2] is a numeric level and
            // args[3] the text, which is passed through AppUtils.decodeGb2312, appended to the
            // LogBuffer and, for any non-zero level, also sent as an error message.
            if (args[0].equals("Msg")) {
                Integer level = Integer.valueOf(args[2]);
                String message = args[3];
                String utf8Msg = AppUtils.decodeGb2312(message.getBytes());
                accelerator.appendLog(utf8Msg);
                DebugLog.logVerbose();
                if (level != 0) {
                    ErrorMsgAction.sendErrorMsg(context, utf8Msg);
                }
                return true;
            }
            if (args[0].equals("Ip")) {
                routeListener.onIpReported(args[1], args[2]);
                return true;
            }
            if (args[0].equals("ConS")) {
                StringBuilder debugMsg3 = new StringBuilder();
                debugMsg3.append("ConS:").append(args[1]);
                DebugLog.logDebug();
                // A state of 1 clears running, so the reader loop ends before reading another
                // line; other values are only logged.
                Integer state = Integer.valueOf(args[1]);
                if (state == 1) {
                    running = false;
                }
                return true;
            }
            if (args[0].equals("Carrier")) {
                routeListener.onCarrierChanged(args[1], args[2]);
                return true;
            }
            if (args[0].equals("Pros")) {
                Integer progress = Integer.valueOf(args[1]);
                StringBuilder debugMsg4 = new StringBuilder();
                debugMsg4.append("Progress:").append(progress);
                DebugLog.logDebug();
                return true;
            }
            if (args[0].equals("Auth")) {
                StateListener stateListener = stateListenerRef.get();
                if (stateListener != null) {
                    stateListener.onAuthResult(Integer.valueOf(args[1]));
                }
                return true;
            }
            if (args[0].equals("Eip")) {
                routeListener.onEipReported(args[1]);
                return true;
            }
            // Unlike Auth and Idle, Dir and Version check for a never-set listener and report the
            // command as unhandled in that case.
            if (args[0].equals("Dir")) {
                if (connectionListenerRef == null)
                    return false;
                ConnectionListener connectionListener = connectionListenerRef.get();
                if (connectionListener != null) {
                    connectionListener.onDirectoryChanged();
                }
                return true;
            }
            if (args[0].equals("Version")) {
                if (connectionListenerRef == null)
                    return false;
                ConnectionListener connectionListener = connectionListenerRef.get();
                if (connectionListener != null) {
                    connectionListener.onVersion(args[1]);
                }
                return true;
            }
            if (args[0].equals("Idle")) {
                StateListener stateListener = stateListenerRef.get();
                if (stateListener != null) {
                    stateListener.onIdle();
                }
                return true;
            }
            if (args[0].equals("Band")) {
                // upper 3 bits hold the unit (1 = bytes, each step multiplies by 1024), lower 13 bits the value
                int bandNumber = Integer.parseInt(args[1]);
                // Worked example: args[1] = "16389" (0x4005) gives unit 2 and base 5; after the
                // decrement one shift by 10 remains, so 5 * 1024 = 5120 bytes is stored. Units 0
                // and 1 both leave the base unshifted, because the loop needs a positive count.
                int digitInterval = (bandNumber & 0xE000) >> 13;
                digitInterval--;
                int baseValue = bandNumber & 0x1FFF;
                long flowBytes = baseValue;
                StringBuilder logLine = new StringBuilder();
                logLine.append("shift:").append(digitInterval).append(",").append("base:").append(baseValue);
                DebugLog.logDebug();
                while (digitInterval > 0) {
                    flowBytes = flowBytes << 10;
                    digitInterval--;
                }
                // The flow checker is reset each time a new allowance is stored.
                DaoManager.getInstance(context).getFlowDao().setFlowLeft(flowBytes);
                flowChecker.reset();
                return true;
            }
            // Vexpired is accepted as handled but has no effect.
            if (args[0].equals("Vexpired"))
                return true;
            // ERT carries a single integer in args[1] that becomes the connection monitor's
            // interval.
            if (args[0].equals("ERT")) {
                StringBuilder debugLine = new StringBuilder();
                debugLine.append("Error-Reconnection:").append(args[1]);
                DebugLog.logDebug();
                ConnectionMonitor.getInstance(context).setMonitorInterval(Integer.parseInt(args[1]));
                return true;
            }
            // SCT carries the reconnect delay in args[1] and the screen-lock delay in args[2], the
            // reverse of the order they are logged in.
            if (args[0].equals("SCT")) {
                StringBuilder debugLine2 = new StringBuilder();
                debugLine2.append("Disconnection:").append(args[2]).append(",Reconnect:").append(args[1]);
                DebugLog.logDebug();
                ConnectionMonitor.getInstance(context).setReconnectDelay(Integer.parseInt(args[1]));
                ConnectionMonitor.getInstance(context).setScreenLockDelay(Integer.parseInt(args[2]));
                return true;
            }
            // The stored allowance is zeroed before the state listener is told, so anything
            // reading the flow DAO from onFlowOverflow already sees 0.
            if (args[0].equals("FlowO")) {
                DaoManager.getInstance(context).getFlowDao().setFlowLeft(0);
                if (stateListenerRef != null) {
                    StateListener listener = stateListenerRef.get();
                    if (listener != null) {
                        listener.onFlowOverflow();
                    }
                }
                return true;
            }
            if (args[0].equals("KeepO")) {
                ConnectionMonitor.getInstance(context).scheduleMonitor(true);
                return true;
            }
            // PushIP resolves args[1] as a uid to a package, drops the report when no package is
            // found or the package is not active in PackageRecordManager, and otherwise stores an
            // address record; args[2] selects TCP (1) or UDP (0) and any other value stores
            // nothing, while args[3] to args[5] are passed on as a long, an int and a string.
            if (args[0].equals("PushIP")) {
                String name = packageRegistry.getPackageNameForUid(Integer.parseInt(args[1]));
                if (TextUtils.isEmpty(name)) {
                    StringBuilder logText = new StringBuilder();
                    logText.append("[IP Analy] package Id not found for:").append(args[1]);
                    DebugLog.logDebug();
                    return true;
                }
                if (!PackageRecordManager.getInstance(context).isActive(name)) {
                    StringBuilder logText2 = new StringBuilder();
                    logText2.append("[IP Analy] package ID:").append(name).append(" don't need send IP");
                    DebugLog.logDebug();
                    return true;
                }
                int socketType = Integer.parseInt(args[2]);
                if (socketType == 1) {
                    StringBuilder logText4 = new StringBuilder();
                    logText4.append("[IP Analy] package [TCP]:").append(args[3]).append(":").append(args[4]);
                    DebugLog.logDebug();
                    DaoManager.getInstance(context).getIpRecordDao().addTcpRecord(name, Long.parseLong(args[3]), Integer.parseInt(args[4]), args[5]);
                }
                if (socketType == 0) {
                    StringBuilder logText5 = new StringBuilder();
                    logText5.append("[IP Analy] package [UDP]:").append(args[3]).append(":").append(args[4]);
                    DebugLog.logDebug();
                    DaoManager.getInstance(context).getIpRecordDao().addUdpRecord(name, Long.parseLong(args[3]), Integer.parseInt(args[4]), args[5]);
                }
                return true;
            }
            if (args[0].equals("Cover")) {
                ErrorHelper.setCoverage(args[1]);
                return true;
            }
        }
        return false;
    }

    /**
     * Evaluates a byte count from an FWifi or F3G report, only while acceleration is on. The first
     * call always reaches a decision since lastFlowCheckTime starts at 0; after that, reports at
     * 20 s and 61 s past the last decision lead to a decision only at 61 s.
     */
    private void checkFlow(String bytes) {
        if (!FireWallProxy.isAccelerating())
            return;

        // Called before the throttle, so the checker is given every report and not only those that
        // lead to a decision.
        boolean flowAvailable = flowChecker.isFlowAvailable(Long.parseLong(bytes));
        long now = System.currentTimeMillis();

        if (now - lastFlowCheckTime < flowCheckIntervalMs)
            return;

        lastFlowCheckTime = now;

        // When the checker says flow is unavailable, the user is warned only if the stored
        // allowance is at or below what the checker expects to be used.
        if (!flowAvailable) {
            long remainingFlow = DaoManager.getInstance(context).getFlowDao().getFlowLeft();
            long expectedFlow = flowChecker.getExpectedFlow();
            StringBuilder logLine = new StringBuilder();
            logLine.append("#2035 flow left:").append(remainingFlow).append(", flow expected:").append(expectedFlow);
            DebugLog.logDebug();
            if (remainingFlow <= expectedFlow) {
                CommonNotifyAction.sendCommonNotify(context, 2, R.string.user_flow_not_enough, 0);
            }
        } else {
            // Otherwise an account refresh is started, but never while one is pending and not
            // within taskIntervalMs of the previous start; its result arrives in onSuccess or
            // onFailure, which make this instance the listener.
            if (pendingFlowTask == null) {
                long timeSinceLast = System.currentTimeMillis() - lastTaskStartTime;
                if (timeSinceLast >= taskIntervalMs) {
                    lastTaskStartTime = System.currentTimeMillis();
                    pendingFlowTask = new AccountRefreshTask(context);
                    pendingFlowTask.setListener(this);
                    pendingFlowTask.markForceRefresh();
                    pendingFlowTask.execute(new Void[0]);
                } else {
                    DebugLog.logDebug();
                }
            } else {
                DebugLog.logDebug();
            }
        }
    }

    /**
     * Handles per-app traffic and block reports plus Sock and Stop, all split on spaces, and
     * returns false for any other name so the reader can try handleListenerCommand. It relies on
     * sessionManager and packageRegistry, which the reader thread sets before accept, so no
     * command can reach it before they exist.
     */
    boolean handleNetworkCommand(String[] args) {
        boolean handled;
        Long now;
        Integer key;
        if (args[0].equals("Sock")) {
            StringBuilder logLine = new StringBuilder();
            logLine.append("Sock:").append(args[1]);
            DebugLog.logDebug();
            // If a listener was set but has since been collected, Sock returns false and the
            // reader passes it on to handleListenerCommand, which does not know it; with no
            // listener ever set it counts as handled.
            if (connectionListenerRef != null) {
                ConnectionListener connectionListener = connectionListenerRef.get();
                if (connectionListener == null)
                    return false;
                connectionListener.onSocketEvent(Integer.valueOf(args[1]));
            }
            handled = true;
        } else if (args[0].equals("BWifi")) {
            key = Integer.parseInt(args[1]);
            now = System.currentTimeMillis();
            if (lastCommandTimes.indexOfKey(key) >= 0) {
                Long last = lastCommandTimes.get(key);
                if (now - last > 60000L) {
                    lastCommandTimes.remove(key);
                    lastCommandTimes.put(key, now);
                    sessionManager.getAppNetDao().addWifiBlockRecord(args[1]);
                    packageRegistry.incrementCounter(1, args[1]);
                }
            } else {
                lastCommandTimes.put(key, now);
                sessionManager.getAppNetDao().addWifiBlockRecord(args[1]);
                packageRegistry.incrementCounter(1, args[1]);
            }
            handled = true;
        } else if (args[0].equals("B3G")) {
            key = Integer.parseInt(args[1]);
            now = System.currentTimeMillis();
            if (lastCommandTimes.indexOfKey(key) >= 0) {
                Long last = lastCommandTimes.get(key);
                if (now - last > 45000L) {
                    lastCommandTimes.remove(key);
                    lastCommandTimes.put(key, now);
                    sessionManager.getAppNetDao().addMobileBlockRecord(args[1]);
                    packageRegistry.incrementCounter(2, args[1]);
                }
            } else {
                lastCommandTimes.put(key, now);
                sessionManager.getAppNetDao().addMobileBlockRecord(args[1]);
                packageRegistry.incrementCounter(2, args[1]);
            }
            handled = true;
        } else if (args[0].equals("FWifi")) {
            sessionManager.getAppNetDao().addWifiFlow(args[1], args[2]);
            packageRegistry.addTrafficCounter(1, args[1], args[2]);
            if (packageRegistry.setTrafficCounter(1, args[1], args[2])) {
                checkFlow(args[2]);
            }
            handled = true;
        } else if (args[0].equals("F3G")) {
            sessionManager.getAppNetDao().addMobileFlow(args[1], args[2]);
            packageRegistry.addTrafficCounter(2, args[1], args[2]);
            if (packageRegistry.setTrafficCounter(2, args[1], args[2])) {
                checkFlow(args[2]);
            }
            handled = true;
        } else if (args[0].equals("Stop")) {
            DebugLog.logDebug();
            running = false;
            handled = true;
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * Creates the condition variables the send and await methods block on, so it must run first.
     * Binding fwlocal0 throws IOException before any thread starts; otherwise the reader thread
     * opens startedCondition, accepts one client and then opens acceptedCondition.
     */
    public final void start()
            throws IOException {
        startedCondition = new ConditionVariable();
        stoppedCondition = new ConditionVariable();
        acceptedCondition = new ConditionVariable();
        serverSocket = new LocalServerSocket("fwlocal0");
        running = true;
        disconnected = false;
        clientSocket = null;
        inputStream = null;
        outputStream = null;
        Thread t = new Thread(new CommandReader(this, (byte) 0));
        communicationThread = t;
        communicationThread.setName("communication");
        communicationThread.start();
    }

    /**
     * Like every send method, this does nothing once running is false and otherwise blocks until
     * the reader has finished accept.
     */
    public final void sendFrontId(int id)
            throws IOException {
        if (!running) {
            return;
        }
        String str = "Front " + id + "\n";
        sendRaw(str);
    }

    public final void sendPermission(int id, int value)
            throws IOException {
        if (!running) {
            return;
        }
        String str = "Perm " + id + " " + value + "\n";
        sendRaw(str);
    }

    /**
     * Replaces any earlier listener; only a weak reference is kept, so the caller must hold the
     * listener itself for callbacks to keep coming.
     */
    public final void setConnectionListener(ConnectionListener listener) {
        connectionListenerRef = new WeakReference(listener);
    }

    public final void setRouteListener(NetworkEventListener listener) {
        routeListenerRef = new WeakReference(listener);
    }

    public final void setStateListener(StateListener listener) {
        stateListenerRef = new WeakReference(listener);
    }

    /**
     * Ends a reader that is still blocked in accept and waits for its shutdown. In any other state
     * it only logs and returns without waiting, so it does not end a connected session.
     */
    public final void wakeServer() {
        synchronized (lock) {
            if (connectionState != 1) {
                DebugLog.logWarning();
                return;
            }
            // connect once so the pending accept() returns
            LocalSocket localSocket = new LocalSocket();
            try {
                localSocket.connect(new LocalSocketAddress("fwlocal0"));
            } catch (IOException e) {
                DebugLog.logError();
            } finally {
                // Closing the throwaway socket at once means the reader sees its new connection
                // end and runs its shutdown.
                try {
                    localSocket.close();
                } catch (IOException e) {
                }
            }
        }
        // Called outside the lock, because the reader takes the same lock to set states 2 and 3,
        // and waiting inside it would never return.
        awaitStop();
    }

    public final void sendSelfId(int id)
            throws IOException {
        if (!running) {
            return;
        }
        String str = "Self " + id + "\n";

        sendRaw(str);
    }

    public final void sendAcceleration(int id, int value)
            throws IOException {
        if (!running) {
            return;
        }
        String str = "Acc " + id + " " + value + "\n";

        sendRaw(str);
    }

    /**
     * Returns once the reader thread has begun running; it does not wait for a client.
     */
    public final void awaitStart() {
        startedCondition.block();
    }

    public final void sendNetworkId(int id)
            throws IOException {
        if (!running) {
            return;
        }
        String str = "Network " + id + "\n";

        sendRaw(str);
    }

    /**
     * Returns once the reader has closed its streams and sockets and notified onReaderClosed; the
     * condition is never closed again, so later calls return at once until start creates a new
     * one.
     */
    public final void awaitStop() {
        DebugLog.logInfo();

        stoppedCondition.block();
    }

    /**
     * Clears the pending refresh, then treats a refreshed allowance of 104857600 bytes or more as
     * enough and anything less as running out.
     */
    @Override
    public final void onSuccess() {
        pendingFlowTask = null;
        long banInc = DaoManager.getInstance(context).getFlowDao().getFlowLeft();
        if (banInc >= 100 * 1024 * 1024) {// at least 100 MB
            com.google.android.gms.internal.CalmenixHelper.onFlowEnough(context);
        } else {
            com.google.android.gms.internal.CalmenixHelper.onFlowRunningOut(context);
        }
    }

    @Override
    public final void onFailure() {
        pendingFlowTask = null;
    }

    /**
     * Waits on acceptedCondition, which the reader opens whether accept succeeded or failed; after
     * a failure outputStream is null and the command is dropped. The string is encoded with the
     * platform default charset.
     */
    private void sendRaw(String command)
            throws IOException {
        acceptedCondition.block();
        if (outputStream != null) {
            OutputStream out = outputStream;
            out.write(command.getBytes());
        }
    }
}
