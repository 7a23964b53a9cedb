/*
 * Handles gestures on the back side of a flipped row. A confirmed single tap sends a question
 * about the app, built from its uid and name, through QuestionSubmitTask. A mostly horizontal
 * rightward swipe, detected by either onScroll or onFling, takes the app out of acceleration and
 * drops its row. System and exempt apps are kept instead: a toast anchored to the row icon
 * explains why, and the row flips back.
 */
package cc.calmenix.ui.accelerator;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import cc.calmenix.android_firewall.R;
import cc.calmenix.appmanager.AppManager;
import cc.calmenix.appmanager.InstalledAppInfo;
import cc.calmenix.appmanager.PackageRecordManager;
import cc.calmenix.custom_control.ToastHelper;
import cc.calmenix.database.DaoManager;
import cc.calmenix.ui.cs.QuestionSubmitTask;

final class AccItemGestureListener extends GestureDetector.SimpleOnGestureListener {
	
	private InstalledAppInfo info;
	private AccAppListAdapter adapter;
	
	private View itemView;
	
	AccItemGestureListener(AccAppListAdapter adapter, InstalledAppInfo info, View anchorView, View backSide)
	{
		this.adapter = adapter;
		this.info = info;
		this.itemView = anchorView;
	}

	@Override
	public final boolean onSingleTapConfirmed(MotionEvent e) {
		if (info != null)
		{
			QuestionSubmitTask task = new QuestionSubmitTask(adapter.activity);
			task.markPending();
			// The text is cs_auto_head followed by effect_content_request filled with "uid:name",
			// for example "10123:Maps" for uid 10123.
			task.execute(
					adapter.activity.getResources().getString(R.string.cs_auto_head)
							+ String.format(adapter.activity.getResources().getString(R.string.effect_content_request),
							PackageRecordManager.getInstance(adapter.activity).getUid(info.getPackageName())
									+ ":" + info.getAppName()));
		}
		
		return true;
	}

	@Override
	public final boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		// Only moves that are more horizontal than vertical count; for example, distanceX -30 with
		// distanceY 10 passes.
		if (Math.abs(distanceX) > Math.abs(distanceY))
		{
			// The move is ignored unless a row is flipped. After a removal, selectedPosition is
			// -1, so the rest of the same drag and any fling that follows do nothing.
			if(adapter.selectedPosition != -1)
			{
				// GestureDetector reports distanceX as the previous x minus the current x, so a
				// negative value means the finger moved right, which matches velocityX > 0 in
				// onFling.
				if (distanceX < 0)
				{
                    if (info.isSystem()) {
                        ToastHelper.makeAnchoredTextToast(
                                adapter.activity,
                                adapter.activity.getResources().getString(R.string.toast_system_package),
                                Toast.LENGTH_LONG,
                                itemView,
                                6).show();
                        adapter.resetFlip();
                    } else if (PackageRecordManager.getInstance(adapter.activity).isExempt(info.getPackageName())) {
                        ToastHelper.makeAnchoredTextToast(
                                adapter.activity,
                                adapter.activity.getResources().getString(R.string.toast_google_base),
                                Toast.LENGTH_LONG,
                                itemView,
                                6).show();
                        adapter.resetFlip();
                    } else {
                        // Clears the stored acceleration flag and the permission first, then
                        // removes the row at selectedPosition, which is the row whose back side is
                        // showing, and redraws the list.
                        DaoManager.getInstance(adapter.activity).getHDao2().setAccelerated(info.getPackageName(), false);
                        AppManager.getInstance(adapter.activity).setAccelerationPermission(info.getPackageName(), false);
                        adapter.apps.remove(adapter.selectedPosition);
                        adapter.selectedPosition = -1;
                        adapter.notifyDataSetChanged();
                    }
					// Rightward moves are consumed even when only a toast is shown; leftward or
					// vertical moves return false.
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2,
			float velocityX, float velocityY) {
		// Applies the same rules as onScroll, but reads the direction from the fling velocity.
		if (Math.abs(velocityX) > Math.abs(velocityY))
		{
			if (adapter.selectedPosition != -1)
			{
				if (velocityX > 0)
				{
                    if (info.isSystem()) {
                        ToastHelper.makeAnchoredTextToast(adapter.activity,
                                adapter.activity.getResources().getString(R.string.toast_system_package), Toast.LENGTH_LONG,
                                itemView, 6).show();
                        adapter.resetFlip();
                    } else if (PackageRecordManager.getInstance(adapter.activity).isExempt(info.getPackageName())) {
                        ToastHelper.makeAnchoredTextToast(adapter.activity,
                                adapter.activity.getResources().getString(R.string.toast_google_base), Toast.LENGTH_LONG,
                                itemView, 6).show();
                        adapter.resetFlip();
                    } else {
                        DaoManager.getInstance(adapter.activity).getHDao2().setAccelerated(info.getPackageName(), false);
                        AppManager.getInstance(adapter.activity).setAccelerationPermission(info.getPackageName(), false);
                        adapter.apps.remove(adapter.selectedPosition);
                        adapter.selectedPosition = -1;
                        adapter.notifyDataSetChanged();
                    }
					return true;
				}
			}
		}
		return false;
	}

}
