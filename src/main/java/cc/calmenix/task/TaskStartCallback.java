/*
 * Start hook that BindTask and LoginTask implement to call onBound.
 */
package cc.calmenix.task;

public interface TaskStartCallback extends cc.calmenix.executor.PreExecute {
	public void preExecute();
}
