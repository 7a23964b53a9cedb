package cc.calmenix.custom_control;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.calmenix.android_firewall.R;
import cc.calmenix.util.DebugLog;

/**
 * Overlay view showing a bonus notification
 */
public class BonusNotify extends RelativeLayout {
	private TextView reasonView;
	private TextView nbView;
	private TextView commonView;
	private View circleView;
	RelativeLayout container;
	
	/* Whether the circle-view has already been sized */
	private boolean laidOut = false;
	int dismissType = 0;
	OnIndexChangedListener dismissListener = null;
	
	Handler handler = new BonusHandler(this);
		
	public BonusNotify(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.bonus_notify, this, true);
		container = (RelativeLayout) this.findViewById(R.id.bonus_screen_container);
		circleView = this.findViewById(R.id.bonus_circle); 
		reasonView = (TextView) this.findViewById(R.id.bonus_reason);
		nbView = (TextView) this.findViewById(R.id.bonus_nb);
		commonView = (TextView) this.findViewById(R.id.bonus_common);
		container.setOnClickListener(new BonusClickListener(this));
	}

	/**
	 * Hide the notification and report the dismiss-type to the listener
	 */
	void dismiss() {
		DebugLog.debug();
		// GONE rather than INVISIBLE, so the overlay takes no layout space.
		container.setVisibility(View.GONE);
		if (dismissListener != null) {
			// The type passed to setTypeDismissListener is sent back.
			dismissListener.onIndexChanged(dismissType);
		}
	}

	/**
	 * Set content, kickoff auto-expire-timer immediately
	 * @param msg The text to show
	 * @param honeyNb  Count of honeys
	 */
	public final void show(String msg, int honeyNb) {
		DebugLog.debug();
		commonView.setText(msg);
		// Made a String because setText(int) would treat the number as a resource id.
		nbView.setText(honeyNb+"");
		container.setVisibility(View.VISIBLE);
		// A 5 s timer; any earlier pending timer is removed before posting.
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(new BonusNotifyTask(this), 5000L);
		return ;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		DebugLog.debug();
		// Runs once, on first focus, because widths are 0 before layout.
		if(!laidOut && hasFocus) {
			int parentWidth = circleView.getWidth();
			LayoutParams lp = (LayoutParams) circleView.getLayoutParams();
			lp.width = parentWidth;
			// Height equals width, so the circle view is square.
			lp.height = parentWidth;
			circleView.setLayoutParams(lp);

			LayoutParams lp0 = (LayoutParams) reasonView.getLayoutParams();
			// Width 400 gives 400/4 - 78 = 22; below 312 the margin goes negative.
			lp0.bottomMargin = parentWidth / 4 - 78;
			reasonView.setLayoutParams(lp0);			
			LayoutParams lp1 = (LayoutParams) commonView.getLayoutParams();
			// Width 400 gives 400/4 - 68 = 32; below 272 the margin goes negative.
			lp1.topMargin = parentWidth / 4 - 68;
			commonView.setLayoutParams(lp1);	
			
			// Starts hidden; a show() made before first focus is hidden again here.
			container.setVisibility(View.GONE);
			laidOut = true;
		}
	}

	/***
	 * @param type  The type of the BonusNotification to be dismissed
	 * @param listener The listener notified when the notification is dismissed
	 */
	public void setTypeDismissListener(int type, OnIndexChangedListener listener) {
		dismissType = type;
		dismissListener = listener;
	}
}
