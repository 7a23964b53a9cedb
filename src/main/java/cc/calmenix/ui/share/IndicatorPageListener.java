/*
 * Keeps the page indicator dots in step with the ViewPager. When a page is selected, the dot at
 * the old activity.currentPage gets the unfocused drawable, currentPage moves to the new index,
 * and that dot gets the focused drawable. Scroll callbacks are ignored.
 */
package cc.calmenix.ui.share;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import cc.calmenix.android_firewall.R;
import cc.calmenix.util.DebugLog;

final class IndicatorPageListener implements ViewPager.OnPageChangeListener {

    private ShareActivity activity;

    IndicatorPageListener(ShareActivity shareActivity) {
        activity = shareActivity;
    }

    @Override
    public final void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public final void onPageScrolled(int index, float normal, int offsetPixers) {
    }

    @Override
    public final void onPageSelected(int index) {
        new StringBuilder("i = ").append(index);
        DebugLog.info();
        ((ImageView) activity.indicatorViews.get(activity.currentPage)).
        setBackgroundResource(R.drawable.indicator_unfocus);

        // This must come after the old dot is unfocused, because currentPage indexes both dots;
        // indicatorViews needs an entry for every page index.
        activity.currentPage = index;
        ((ImageView) activity.indicatorViews.get(activity.currentPage)).
        setBackgroundResource(R.drawable.indicator_focus);
    }

}
