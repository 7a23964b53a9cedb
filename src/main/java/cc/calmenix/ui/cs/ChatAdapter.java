/*
 * Backs a chat list view with a QueryHistory store and pulls new messages from the server through
 * a ChatLoadTask, passing that task's start, success and error events on to one outside
 * LoadCallback. syncFromServer starts at most one load per two minutes, counted from the end of
 * the last attempt, and lets only one load run at a time. Both outcomes clear the loading flag and
 * record the time the attempt finished.
 */
package cc.calmenix.ui.cs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.calmenix.android_firewall.R;
import cc.calmenix.util.DebugLog;

public class ChatAdapter extends BaseAdapter implements LoadCallback {

	private Context appContext;
	private QueryHistory store;
	private LoadCallback listener;
	/**
	 * Stays zero until the first load finishes, so the first sync call always starts a load.
	 */
	private long lastSyncTime = 0;
	private final Object lock = new Object();
	private boolean loading = false;

	public ChatAdapter(Context context, QueryHistory store) {
		super();
		appContext = context.getApplicationContext();
		this.store = store;
	}

	public void syncFromServer() {
		DebugLog.logVerbose();
		// Nothing happens until setListener has been called, because every outcome, including a
		// skipped sync, is reported through the listener.
		if (null != listener) {
			long diff = System.currentTimeMillis() - lastSyncTime;
			// An empty store after at least one finished attempt is reported as success without
			// sending a new request.
			if (store.getMaxId() == 0 && lastSyncTime > 0) {
				listener.onSuccess();
			} else if (diff < 120000L) {
				// skip syncing within two minutes of the last attempt
				listener.onSuccess();
			}
			else
			{
				// The lock and the loading flag keep a second task from starting while one runs;
				// three minutes after a sync, two quick calls start just one task, and the second
				// call reports nothing.
				synchronized (lock) {
					if (!loading) {
						loading = true;
						new StringBuilder("Local max id:").append(store.getMaxId());
						DebugLog.logDebug();
						ChatLoadTask loadTask = new ChatLoadTask(appContext, store);
						// The task holds this adapter only weakly and reports back through
						// onLoadStarted, onSuccess or onError.
						loadTask.setCallback(this);
						loadTask.execute();
					}
				}
			}
		}
	}

	@Override
	public void onError(int error) {
		new StringBuilder("error:").append(error);
		DebugLog.logDebug();
		loading = false;
		// A failure also restarts the two-minute window, so a failed attempt is not retried for
		// two minutes.
		lastSyncTime = System.currentTimeMillis();
		if (listener != null) {
			listener.onError(error);
		}
	}

	public void addMessage(QueryItem item) {
		store.prependItem(item);
	}

	public void setListener(LoadCallback listener) {
		this.listener = listener;
	}

	@Override
	public void onLoadStarted() {
		if (null != listener) {
			listener.onLoadStarted();
		}
	}

	@Override
	public void onSuccess() {
		DebugLog.logInfo();
		loading = false;
		lastSyncTime = System.currentTimeMillis();
		if (null != listener) {
			listener.onSuccess();
		}
	}

	@Override
	public int getCount() {
		return store.getItemCount();
	}

	@Override
	public Object getItem(int location) {
		return store.getItem(location);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int location, View view, ViewGroup parent) {
		View result = view;
		// A row is inflated only when no recycled view is passed in.
		if (result == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			result = inflater.inflate(R.layout.user_question_item, parent, false);
		}

		QueryItem item = store.getItem(location);
		RelativeLayout csview = (RelativeLayout) result.findViewById(R.id.cs);
		RelativeLayout selfview = (RelativeLayout) result.findViewById(R.id.self);
		
		// Both bubbles get their visibility set every time, because a recycled row may still show
		// the other one; pending items go in the self bubble and all others in the cs bubble.
		if (item.isPending()) {
			TextView textText = (TextView) result.findViewById(R.id.self_content);
			textText.setText(item.getContent());
			csview.setVisibility(View.GONE);
			selfview.setVisibility(View.VISIBLE);
		} else {
			TextView textText = (TextView) result.findViewById(R.id.cs_content);
			textText.setText(item.getContent());
			selfview.setVisibility(View.GONE);
			csview.setVisibility(View.VISIBLE);
		}

		return result;
	}

}
