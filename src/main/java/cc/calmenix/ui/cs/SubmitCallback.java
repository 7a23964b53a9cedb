/*
 * Receives a submit's outcome, either the server id string with the question text or a failure.
 */
package cc.calmenix.ui.cs;

public interface SubmitCallback {
	
	void onSuccess(String idString, String question);
	
	void onFailure();
	
}
