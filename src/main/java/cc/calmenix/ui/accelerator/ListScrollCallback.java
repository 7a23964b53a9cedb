/*
 * Lets AccAppListAdapter report that the list has reached its top or its bottom.
 */
package cc.calmenix.ui.accelerator;

interface ListScrollCallback {

	public void onScrollTop();
	
	public void onScrollBottom();
	
}
