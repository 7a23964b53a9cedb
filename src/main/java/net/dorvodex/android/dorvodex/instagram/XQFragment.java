/*
 * Shows a list of InsItem rows in a RecyclerView that is refilled whenever new data arrives,
 * either through the view callbacks a presenter calls or through InsItem events posted on
 * EventBus. Both paths end in setData, which replaces the contents of the list that the adapter
 * shares with Constant.INS_XQ_LIST. An InsTabEvent for position 2 asks the presenter for either
 * the normal list or a search list, depending on Constant.INS_IS_SEARCH. Pull-to-refresh is
 * enabled only when that tab event starts a normal-list load. It is turned off again on resume and
 * by each result, error or mismatch callback.
 */
package net.dorvodex.android.dorvodex.instagram;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cc.calmenix.android_firewall.R;

import java.util.ArrayList;

import net.dorvodex.android.dorvodex.UseCaseHandler;
import net.dorvodex.android.dorvodex.constant.Constant;
import net.dorvodex.android.dorvodex.data.source.InsRepository;
import net.dorvodex.android.dorvodex.data.source.local.InsLocalDataSource;
import net.dorvodex.android.dorvodex.data.source.remote.InsRemoteDataSource;
import net.dorvodex.android.dorvodex.instagram.adapter.InsRecyclerViewAdapter;
import net.dorvodex.android.dorvodex.instagram.domain.model.InsItem;
import net.dorvodex.android.dorvodex.instagram.domain.model.InsTabEvent;
import net.dorvodex.android.dorvodex.instagram.domain.usecase.GetInsList;
import net.dorvodex.android.dorvodex.util.DorvodexLogger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class XQFragment extends Fragment implements InstagramContract.View {
    Unbinder unbinder;
    @BindView(R.id.ins_xq_rl)
    RecyclerView mInsXQRl;
    @BindView(R.id.ins_xq_refresh)
    SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.ll_show_no_data)
    LinearLayout mLlShowNoData;

    /**
     * This is the same object as Constant.INS_XQ_LIST, not a copy, so the clear and addAll in
     * setData change that shared list as well as what the adapter shows.
     */
    private ArrayList<InsItem> mInsList;
    private Context mContext;
    private InsRecyclerViewAdapter mInsAdapter;
    /**
     * This is filled only by setPresenter, and the tab-event handler dereferences it, so it must
     * be set before a position-2 InsTabEvent arrives.
     */
    private InstagramContract.Presenter mPresenter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ins_xq_fragment, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        initUI();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The check avoids a second register call, which EventBus rejects, when onStart runs again
        // after the fragment returns to the foreground.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pull-to-refresh is turned off every time the fragment resumes, so swiping cannot start a
        // load; only the tab event enables it.
        mRefreshLayout.setEnabled(false);
    }

    private void initUI() {
        mContext = getContext();
        // The presenter is given this fragment as its view but is not stored here; mPresenter is
        // filled only when setPresenter is called.
        new InstagramPresenter(new GetInsList(InsRepository.getInstance(InsLocalDataSource.getInstance(getContext()), InsRemoteDataSource.getInstance(getContext()))), UseCaseHandler.getInstance(), XQFragment.this);

        // The cast assumes the shared constant holds an ArrayList; any other List type throws
        // ClassCastException here.
        mInsList = (ArrayList<InsItem>) Constant.INS_XQ_LIST;
        mRefreshLayout.setEnabled(false);
        mInsAdapter = new InsRecyclerViewAdapter(mContext, mInsList);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        mInsXQRl.setLayoutManager(layoutManager);
        mInsXQRl.setHasFixedSize(true);
        mInsXQRl.setItemAnimator(new DefaultItemAnimator());
        mInsXQRl.setAdapter(mInsAdapter);
    }

    /**
     * 接收到分发的刷新事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(InsItem insItem) {
        DorvodexLogger.debugNoSave("ins xq load ins list");
        // Registration lasts until onDestroy, so events can arrive while the fragment is detached;
        // isAdded skips the update then.
        if (isAdded()) {
            setData(insItem);
        }
    }

    private void setData(InsItem insItem) {
        mRefreshLayout.setRefreshing(false);
        mRefreshLayout.setEnabled(false);
        // In search mode, an empty result that is not marked as search data shows the no-data
        // panel and returns before the list is touched, so the previous rows stay in the adapter.
        // An empty result that is marked as search data still clears the list and shows it empty.
        if (Constant.INS_IS_SEARCH) {
            if (insItem.getInsXQList().size() <= 0 && !insItem.isSearchData()) {
                mLlShowNoData.setVisibility(View.VISIBLE);
                mRefreshLayout.setVisibility(View.GONE);
                return;
            } else {
                mLlShowNoData.setVisibility(View.GONE);
                mRefreshLayout.setVisibility(View.VISIBLE);
            }
        }
        // Clearing and refilling in place keeps the adapter's list reference valid, so
        // notifyDataSetChanged is enough to redraw.
        mInsList.clear();
        mInsList.addAll(insItem.getInsXQList());
        // initUI always creates the adapter, so this rebuild branch runs only if mInsAdapter was
        // never set.
        if (null == mInsAdapter) {
            mInsAdapter = new InsRecyclerViewAdapter(mContext, mInsList);
            mInsXQRl.setAdapter(mInsAdapter);
        } else {
            mInsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 接收到分发的刷新事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(InsTabEvent event) {
        // Only the tab at position 2 concerns this fragment; events for every other position are
        // ignored.
        if (isAdded() && event.getPosition() == 2) {
            // Normal mode starts the presenter load and shows the spinner with swiping enabled;
            // search mode requests the search list with an empty string and keeps the spinner off.
            if (!Constant.INS_IS_SEARCH) {
                mPresenter.getInsList();
                mRefreshLayout.setRefreshing(true);
                mRefreshLayout.setEnabled(true);
            } else {
                mRefreshLayout.setRefreshing(false);
                mRefreshLayout.setEnabled(false);
                mPresenter.getSearchList("");
            }
        }
    }


    @Override
    public void setPresenter(InstagramContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onError(int stateCode, @Nullable String msg) {
        // Error and mismatch callbacks only stop and disable the spinner, leaving the current rows
        // and panel visibility as they were.
        if (isAdded()) {
            mRefreshLayout.setRefreshing(false);
            mRefreshLayout.setEnabled(false);
            DorvodexLogger.debugNoSave("ins xq error");
        }
    }

    @Override
    public void loadInsList(@NonNull InsItem insItem) {
        DorvodexLogger.debugNoSave("ins xq load ins list == " + insItem.getInsXQList());
        if (isAdded()) {
            setData(insItem);
        }
    }

    @Override
    public void ridNotMatch() {
        if (isAdded()) {
            mRefreshLayout.setRefreshing(false);
            mRefreshLayout.setEnabled(false);
            DorvodexLogger.debugNoSave("ins xq rid not match");
        }
    }

    @OnClick(R.id.ins_search_bt_commit)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ins_search_bt_commit:
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constant.INS_SEARCH_NO_RESULT_TO_COMMIT));
                // resolveActivity returns null when no installed app handles the VIEW intent, so a
                // toast is shown instead of letting startActivity throw ActivityNotFoundException.
                if (intent.resolveActivity(mContext.getPackageManager()) != null) {
                    mContext.startActivity(intent);
                } else {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.Not_Browser), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
