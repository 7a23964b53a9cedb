/*
 * Shows the update list: it binds its views, fills a RecyclerView from a list it owns and, once
 * the view is laid out, shows the spinner and asks the presenter to load. Results come back
 * through the three View callbacks. Each callback first checks that the fragment is still added,
 * then stops and disables the spinner, and finally shows the list, shows a message or sends the
 * user to LoginActivity. Loads only change the contents of the list shared with the adapter.
 */
package net.dorvodex.android.dorvodex.insupdate;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cc.calmenix.android_firewall.R;

import java.util.ArrayList;
import java.util.List;

import net.dorvodex.android.dorvodex.base.BaseFragment;
import net.dorvodex.android.dorvodex.instagram.domain.model.InsItem;
import net.dorvodex.android.dorvodex.login.LoginActivity;

/**
 * 最新更新列表
 */

public class InsUpdateFragment extends BaseFragment implements InsUpdateContract.View {

    @BindView(R.id.ins_update_toolbar)
    Toolbar mToolbar;
    //列表
    @BindView(R.id.ins_update_recycler_view)
    RecyclerView mRecyclerView;
    //列表刷新布局
    @BindView(R.id.ins_update_refresh)
    SwipeRefreshLayout mRefreshLayout;

    @BindView(R.id.ins_update_group_ll)
    LinearLayout mGroupLl;


    private InsUpdateContract.Presenter mPresenter;

    private InsUpdateAdapter mInsUpdateAdapter;

    private InsUpdateActivity mActivity;

    private List<InsItem> mInsList;

    Unbinder unbinder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View inflate = inflater.inflate(R.layout.ins_update_fl, container, false);
        // Binding comes before initUI and initToolbar because both use the bound views; unbinder
        // is kept for onDestroyView.
        unbinder = ButterKnife.bind(this, inflate);
        // initUI also sets mActivity, which initToolbar needs, so these two calls must stay in
        // this order.
        initUI();
        initToolbar();
        return inflate;
    }

    public static InsUpdateFragment getInstance(){
        return new InsUpdateFragment();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        unbinder.unbind();
    }

    private void initToolbar(){

        mActivity.setSupportActionBar(mToolbar);
        ActionBar ab = mActivity.getSupportActionBar();
        if(ab != null){
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(mActivity.getResources().getString(R.string.ins_update_title));
        }
    }

    private void initUI(){

        // The cast throws ClassCastException if any other activity hosts this fragment.
        mActivity = (InsUpdateActivity) getActivity();

        mInsList = new ArrayList<>();
        mInsUpdateAdapter = new InsUpdateAdapter(mActivity, mInsList);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mActivity);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(mInsUpdateAdapter);

        // Posting runs the load after the refresh layout is attached; if no presenter has been set
        // by then, nothing is loaded and the spinner is not shown.
        mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                if (mPresenter != null) {
                    // No refresh listener is registered, so the spinner is only shown from code,
                    // and every result disables the layout again so that it cannot be pulled.
                    mRefreshLayout.setEnabled(true);
                    mRefreshLayout.setRefreshing(true);
                    mPresenter.getInsList();
                }
            }
        });
    }

    @Override
    public void setPresenter(InsUpdateContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onError(int stateCode, @Nullable String msg) {

        // Results can arrive after the fragment is detached; the isAdded check skips touching
        // views in that case.
        if(isAdded()) {
            mRefreshLayout.setRefreshing(false);
            mRefreshLayout.setEnabled(false);

            // A null or empty message stops the spinner but shows no Snackbar.
            if(!TextUtils.isEmpty(msg)) {
                Snackbar.make(mGroupLl, msg, Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void loadInsList(@NonNull InsItem insItem) {

        if(isAdded()) {
            mRefreshLayout.setRefreshing(false);
            mRefreshLayout.setEnabled(false);

            // Clear and addAll keep the adapter's list object, so notifyDataSetChanged is enough
            // to show the new items.
            mInsList.clear();
            mInsList.addAll(insItem.getAllList());

            if (mInsUpdateAdapter == null) {
                mInsUpdateAdapter = new InsUpdateAdapter(mActivity, mInsList);
                mRecyclerView.setAdapter(mInsUpdateAdapter);
            } else {
                mInsUpdateAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void ridNotMatch() {

        if(isAdded()) {

            mRefreshLayout.setRefreshing(false);
            mRefreshLayout.setEnabled(false);

            // LoginActivity gets the deviceRemoved extra set to yes, and CLEAR_TASK with NEW_TASK
            // removes the whole back stack, so Back does not return here.
            mActivity.resetSharePreFile();
            Toast.makeText(getActivity(), getString(R.string.common_msg_device_removed_from_account), Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.putExtra("deviceRemoved", "yes");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            mActivity.finish();
            mActivity.overridePendingTransition(R.anim.animation_enter_home,
                    R.anim.animation_leave_home);
        }
    }
}
