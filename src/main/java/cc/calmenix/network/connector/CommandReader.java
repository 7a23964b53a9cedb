/*
 * Runs the connector's reader thread: it signals that it started, installs the crash handler, sets
 * the DAO and app manager, waits for one client on the server socket, then reads
 * newline-terminated commands and dispatches them until stopped, the stream ends or a read fails.
 * Afterwards it releases the streams and both sockets, sets state 3, tells the connection listener
 * whether the peer went away, and opens stoppedCondition for awaitStop.
 */
package cc.calmenix.network.connector;

import cc.calmenix.appmanager.AppManager;
import cc.calmenix.database.DaoManager;
import cc.calmenix.system.CrashHandler;
import cc.calmenix.util.DebugLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

final class CommandReader implements Runnable {
    private CommandConnector connection;

    private CommandReader(CommandConnector connection) {
        this.connection = connection;
    }

    CommandReader(CommandConnector connection, byte marker) {
        this(connection);
    }

    @Override
    public final void run() {
        BufferedReader bufferedReader;
        // Opened first so awaitStart returns as soon as the thread runs, before the possibly long
        // wait in accept.
        connection.startedCondition.open();
        DebugLog.logDebug();

        CrashHandler.install(connection.context);

        connection.sessionManager = DaoManager.getInstance(connection.context);

        try {
            connection.packageRegistry = AppManager.getInstance(connection.context);

            // State 1 marks the window in which wakeServer may connect to unblock accept.
            synchronized (connection.lock) {
                connection.connectionState = 1;
            }

            connection.clientSocket = connection.serverSocket.accept();

            synchronized (connection.lock) {
                connection.connectionState = 2;
            }

            connection.inputStream = connection.clientSocket.getInputStream();
            connection.outputStream = connection.clientSocket.getOutputStream();
            bufferedReader = new BufferedReader(new InputStreamReader(connection.inputStream), 512);
        } catch (IOException e) {
            // On a failed accept running is cleared, so the loop below breaks before the null
            // reader is used.
            bufferedReader = null;
            connection.running = false;
        } finally {
            // Opened in finally so callers blocked in sendRaw are released whether accept
            // succeeded or not.
            connection.acceptedCondition.open();
        }

        while (true) {
            String readLine;

            // running is only checked between lines, so clearing it takes effect once the current
            // readLine returns.
            if (connection.running) {
                try {
                    readLine = bufferedReader.readLine();
                } catch (IOException e) {
                    DebugLog.logError();
                    connection.disconnected = true;
                    break;
                }
            } else {
                break;
            }

            if (readLine == null) {
                DebugLog.logWarning();
                connection.disconnected = true;
                break;
            }

            // Lines starting with Msg use "<>" as separator so their text may hold spaces, and go
            // only to handleListenerCommand; other lines try the network handler first and then
            // the listener handler.
            if (readLine.startsWith("Msg")) {
                String[] cmdArray = readLine.split("<>");
                if (!connection.handleListenerCommand(cmdArray)) {
                    StringBuilder debugCommand = new StringBuilder();
                    debugCommand.append("[Msg Commands]handle commands failed:").append(readLine);
                    DebugLog.logWarning();
                }
            } else {
                String[] cmdArray = readLine.split(" ");
                if (!connection.handleNetworkCommand(cmdArray) && !connection.handleListenerCommand(cmdArray)) {
                    StringBuilder debugCommand = new StringBuilder();
                    debugCommand.append("[Native Commands]handle commands failed:").append(readLine);
                    DebugLog.logWarning();
                }
            }
        }

        // Each resource is closed on its own and its field nulled even when close fails, so one
        // failure does not stop the rest from being released.
        try {
            if (connection.inputStream != null) {
                connection.inputStream.close();
            }
        } catch (IOException e) {
            DebugLog.logError();
        } finally {
            connection.inputStream = null;
        }

        try {
            if (connection.outputStream != null) {
                connection.outputStream.close();
            }
        } catch (IOException e) {
            DebugLog.logError();
        } finally {
            connection.outputStream = null;
        }

        try {
            if (connection.clientSocket != null) {
                connection.clientSocket.close();
            }
        } catch (IOException e) {
            DebugLog.logError();
        } finally {
            connection.clientSocket = null;
        }

        try {
            connection.serverSocket.close();
        } catch (IOException e) {
            DebugLog.logError();
        } finally {
            connection.serverSocket = null;
            // running is forced false here so later send calls return at once instead of waiting
            // on a socket that is gone.
            connection.running = false;
        }

        synchronized (connection.lock) {
            connection.connectionState = 3;
        }

        if (connection.connectionListenerRef != null) {
            ConnectionListener connectionListener = connection.connectionListenerRef.get();
            if (connectionListener != null) {
                connectionListener.onReaderClosed(connection.disconnected);
            }
        }

        DebugLog.logDebug();

        connection.stoppedCondition.open();
    }
}
