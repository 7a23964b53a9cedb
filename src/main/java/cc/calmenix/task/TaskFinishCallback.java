/*
 * Finish hook that BindTask and LoginTask implement to report their outcome.
 */
package cc.calmenix.task;

public interface TaskFinishCallback extends cc.calmenix.executor.PostExecute {
	public void postExecute();
}
