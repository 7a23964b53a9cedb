/*
 * Runs each message on the service's handler thread: codes above 4096 go to handleRequest, and all
 * others, 4096 included, go to handleResponse.
 */
package cc.calmenix.network.connector;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

final class ConnectionHandler extends Handler {
	private ConnectionService conn = null;
	
	public ConnectionHandler(ConnectionService conn, Looper looper) {
		super(looper);
		this.conn = conn;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		// Requests are numbered above 4096, remote responses below
		boolean isInnerMessage = (msg.what > 4096) ? true : false;
		if (isInnerMessage) {
			try {
				ConnectionService.handleRequest(conn, msg);
			} catch(RemoteException e) {
				// A failed send to the remote side is queued again as crash request 4102.
				conn.postEvent(4102);
			}
		} else {
			ConnectionService.handleResponse(conn, msg);
		}
	}
}
