package net.dorvodex.android.sdk;

/**
 * Client state codes run from 1 to 4, and no state uses 0.
 */
public class State {
    public final static int CONNECTING = 1; // local proxy client connect to server socket.
    public final static int CONNECTED = 2; // server socket have accepted the connection request.
    public final static int STOPPING = 3; // local proxy client is stopping.
    public final static int STOPPED = 4; // local proxy client have stopped.
}
