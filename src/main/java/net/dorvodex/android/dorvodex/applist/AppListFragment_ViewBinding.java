package net.dorvodex.android.dorvodex.applist;

import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cc.calmenix.android_firewall.R;

import net.dorvodex.android.dorvodex.base.BaseFragment_ViewBinding;

/**
 * Binds AppListFragment's views by id and wires its click handler; unbind() releases them.
 */
public class AppListFragment_ViewBinding extends BaseFragment_ViewBinding {
  private AppListFragment target;

  /**
   * Kept so that unbind can remove the click listeners.
   */
  private View tvSearchView;
  private View tvSortView;
  private View searchBackbtnView;

  @UiThread
  public AppListFragment_ViewBinding(final AppListFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // Each lookup throws if the id is missing from the layout or the view has another type.
    target.mRecyclerview = Utils.findRequiredViewAsType(source, R.id.app_list_recyclerview, "field 'mRecyclerview'", RecyclerView.class);
    target.mNoSearchResult = Utils.findRequiredViewAsType(source, R.id.ll_no_search_result, "field 'mNoSearchResult'", LinearLayout.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_search, "field 'mTvSearch' and method 'onClick'");
    target.mTvSearch = Utils.castView(view, R.id.tv_search, "field 'mTvSearch'", TextView.class);
    tvSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_sort, "field 'mTvSort' and method 'onClick'");
    target.mTvSort = Utils.castView(view, R.id.tv_sort, "field 'mTvSort'", TextView.class);
    tvSortView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mNoSearchIcon = Utils.findRequiredViewAsType(source, R.id.searchIcon, "field 'mNoSearchIcon'", TextView.class);
    target.mContainsToolbar = Utils.findRequiredViewAsType(source, R.id.ll_contains_toolbar, "field 'mContainsToolbar'", LinearLayout.class);
    target.mSearchToolBar = Utils.findRequiredViewAsType(source, R.id.ll_search_toolbar, "field 'mSearchToolBar'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.search_backbtn, "field 'mBackIcon' and method 'onClick'");
    target.mBackIcon = Utils.castView(view, R.id.search_backbtn, "field 'mBackIcon'", TextView.class);
    searchBackbtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.app_list_toolbar, "field 'mToolbar'", Toolbar.class);
    target.mEditText = Utils.findRequiredViewAsType(source, R.id.search_apps_editText, "field 'mEditText'", EditText.class);
  }

  @Override
  public void unbind() {
    AppListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerview = null;
    target.mNoSearchResult = null;
    target.mSwipeRefreshLayout = null;
    target.mTvSearch = null;
    target.mTvSort = null;
    target.mNoSearchIcon = null;
    target.mContainsToolbar = null;
    target.mSearchToolBar = null;
    target.mBackIcon = null;
    target.mToolbar = null;
    target.mEditText = null;

    tvSearchView.setOnClickListener(null);
    tvSearchView = null;
    tvSortView.setOnClickListener(null);
    tvSortView = null;
    searchBackbtnView.setOnClickListener(null);
    searchBackbtnView = null;

    super.unbind();
  }
}
