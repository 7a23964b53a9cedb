package cc.calmenix.ui.firewall;

import cc.calmenix.android_firewall.R;

final class MainContentState {
	int orderType;
	int color;
	int titleRes;
	int scrollTop;
	int firstVisiblePosition;
	boolean scrolling;
	private MainContentView contentView;
	
	/**
	 * Starts with orderType 4 and the use_flow color and label. Scroll fields start at 0 and false.
	 */
	MainContentState(MainContentView contentView) {
		this.contentView = contentView;
		this.orderType = 4;
		this.color = this.contentView.getContext().getResources().getColor(R.color.use_flow);
		this.titleRes = R.string.use_flow;
	}

	MainContentState(MainContentView contentView, byte unused) {
		this(contentView);
	}
}
