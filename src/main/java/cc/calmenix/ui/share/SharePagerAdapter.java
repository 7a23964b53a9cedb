/*
 * Feeds ShareActivity's page views to a ViewPager. The page count comes from
 * activity.visibleCount, so only the first visibleCount entries of pageViews are reachable. Each
 * page is the root view of its pageViews entry; it is added to the pager when instantiated and
 * removed when destroyed.
 */
package cc.calmenix.ui.share;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

final class SharePagerAdapter extends PagerAdapter {
    private ShareActivity activity;

    SharePagerAdapter(ShareActivity shareActivity) {
        activity = shareActivity;
    }

    @Override
    public final int getCount() {
        return activity.visibleCount;
    }

    @Override
    public final Object instantiateItem(View container, int position) {
        ((ViewPager)container).addView(activity.pageViews.get(position).getRootView());
        return activity.pageViews.get(position).getRootView();
    }

    @Override
    public final void destroyItem(View container, int position, Object object) {
        ((ViewPager)container).removeView(activity.pageViews.get(position).getRootView());
    }

    @Override
    public final boolean isViewFromObject(View arg0, Object arg1) {
        // An identity match is enough because instantiateItem returns the very root view it added.
        return arg0 == arg1;
    }

}
