/*
 * Tracks the connection state as a code from 0 (idle) to 6 (native stopped), together with the
 * previous state, an error code and an enabled flag for auto recovery. Every setter except
 * setError copies the old state into lastState and clears the error code, which lets isRestarting
 * detect the two stops in either order.
 */
package cc.calmenix.network.connector;

import cc.calmenix.util.DebugLog;

public final class ConnectionStatus {
	// Helper 
	private String stateName(int state) {
		String stateName;
		switch(state) {
		case 0:
			// Only idle shows the error code, and setError is the one setter that reaches idle
			// with a code.
			stateName = "CONN_STATUS_IDLE(" + errorCode+")";
			break;
		
		case 1:
			stateName = "CONN_STATUS_STARTING";
			break;
			
		case 2:
			stateName = "CONN_STATUS_RUNNING";
			break;
			
		case 3:
			stateName = "CONN_STATUS_STOPPING";
			break;
			
		case 4:
			stateName = "CONN_STATUS_CRASHED";
			break;
			
		case 5:
			stateName = "CONN_STATUS_REMOTE_STOPPED";
			break;
			
		case 6:
			stateName = "CONN_STATUS_NATIVE_MANAGER_STOPPED";
			break;
			
		default:
			stateName = "CONN_STATUS_UNKNOWN";
			break;
		}
		return stateName;
	}
	
	// Connectivity
	private boolean enabled = false;
	
	// Last State
	private int lastState;
	
	// New State
	private int state = 0;
	
	// Connection Failure
	private int errorCode;
	
	public ConnectionStatus() {
		lastState = state; 
	}
	
	public final void setIdle() {
		lastState = state;
		state = 0;
		errorCode = 0;
	}
	
	public final void setError(int errorCode) {
		lastState = state;
		state = 0;
		this.errorCode = errorCode;
		new StringBuilder("From:").append(lastState).append(" to:").append(state).append(" with error:")
				.append(this.errorCode);
		DebugLog.info();
	}
	
	public final void setStarting() {
		lastState = state;
		state = 1;
		errorCode = 0;
	}
	
	public final void setRunning() {
		lastState = state;
		state = 2;
		errorCode = 0;
	}
	
	public final void setStopping() {
		lastState = state;
		state = 3;
		errorCode = 0;
	}
	
	public final void setCrashed() {
		lastState = state;
		state = 4;
		errorCode = 0;
		new StringBuilder("Crashed From:").append(lastState);
		DebugLog.info();
	}
	
	/**
	 * A repeated remote stop does nothing, so last 6 and state 5 stays a restart and does not
	 * become 5 and 5.
	 */
	public final void setRemoteStopped() {
		if (state != 5) {
			lastState = state;
			state = 5;
			errorCode = 0;
		}
	}
	
	public final void setNativeStopped() {
		lastState = state;
		state = 6;
		errorCode = 0;
	}
	
	public final boolean isIdle() {
		return (state == 0);
	}
	
	public final boolean isRunning() {
		return (state == 2);
	}
	
	/**
	 * Example: running (2), then a native stop gives 2 and 6, which is not a restart; a remote
	 * stop then gives 6 and 5, which is.
	 */
	public final boolean isRestarting() {
    	// Restart: both the native manager and the remote side have stopped
		new StringBuilder("LastState:").append(lastState).append(",State:").append(state);
		DebugLog.info();
		return ((lastState == 6 && state == 5) ||
				(state == 6 && lastState == 5));
	}
	
	/**
	 * Same test as isRunning; ConnectionService uses it to gate sends to the connector.
	 */
	public final boolean isActive() {
		return (state == 2);
	}
	
	public final void enable() {
		this.enabled = true;
	}
	
	public final void disable() {
		this.enabled = false;
	}
	
	public final boolean isEnabled() {
		return this.enabled;
	}
	
	public final boolean isStartingOrRunning() {
		return (state == 2 || state == 1);
	}
	
	public final boolean isPaused() {
		return (state == 7);
	}
	
	/**
	 * Shows the previous and current state names; ConnectionService puts this at the front of its
	 * request and response labels.
	 */
	@Override
	public final String toString() {
		return "[ConnectionStatus]" + stateName(lastState) + "->" + stateName(state);
	}
}
