package cc.calmenix.task;

/**
 * Implemented by BindTask and LoginTask, which call their listener's onBound here.
 */
public interface TaskStartCallback {
	public void preExecute();
}
