/*
 * On each timer tick, sends message 1 to the activity's messageHandler, so the handling runs on
 * that handler's thread.
 */
package cc.calmenix.ui.cs;

import android.os.Message;
import android.util.Log;

import java.util.TimerTask;

final class PollTimerTask extends TimerTask {
	
	private FAQCSActivity activity;
	
	PollTimerTask(FAQCSActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Log.d("FAQUERY-TIMER", "timer runs");
		Message msg = activity.messageHandler.obtainMessage(1);
		msg.sendToTarget();
	}

}
