package cc.calmenix.ui.firewall;

import cc.calmenix.android_firewall.R;

final class MainContentState {
	int rowType;
	int flowColor;
	int flowLabel;
	int scrollTop;
	int firstVisiblePosition;
	boolean scrolling;
	private MainContentView contentView;
	
	/**
	 * Starts with rowType 4 and the use_flow color and label. Scroll fields start at 0 and false.
	 */
	private MainContentState(MainContentView contentView) {
		this.contentView = contentView;
		this.rowType = 4;
		this.flowColor = this.contentView.getContext().getResources().getColor(R.color.use_flow);
		this.flowLabel = R.string.use_flow;
	}

	MainContentState(MainContentView contentView, byte unused) {
		this(contentView);
	}
}
