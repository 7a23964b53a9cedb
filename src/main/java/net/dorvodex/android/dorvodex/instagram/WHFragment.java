/*
 * Shows the second tab's item list from Constant.INS_WH_LIST, with no sorting and no side bar. The
 * flow is the same as on the first tab. An InsTabEvent with position 1 either fetches through the
 * presenter or, in search mode, replays an empty query. Results from loadInsList or from an
 * InsItem bus event both reach setData, which reads only getInsWHList and rewrites the shared list
 * in place.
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

public class WHFragment extends Fragment implements InstagramContract.View {
    @BindView(R.id.ins_wh_rl)
    RecyclerView mInsWhRl;
    @BindView(R.id.ins_wh_refresh)
    SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.ll_show_no_data)
    LinearLayout mLlShowNoData;

    Unbinder unbinder;

    /**
     * The adapter shares mInsList, so setData only needs to notify it after refilling.
     */
    private InsRecyclerViewAdapter mInsAdapter;
    private Context mContext;
    /**
     * This is the same object as Constant.INS_WH_LIST, so clear and addAll here change the global
     * list.
     */
    private ArrayList<InsItem> mInsList;
    /**
     * The presenter's constructor fills this through setPresenter during initUI.
     */
    private InstagramContract.Presenter mPresenter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ins_wh_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);
        initUI();
        return view;
    }

    private void initUI() {
        mContext = getContext();
        // Constructing the presenter wires it back through setPresenter, so mPresenter is set
        // before onCreateView returns.
        new InstagramPresenter(new GetInsList(InsRepository.getInstance(
                InsLocalDataSource.getInstance(getContext()),
                InsRemoteDataSource.getInstance(getContext()))),
                UseCaseHandler.getInstance(), this);
        mInsList = (ArrayList<InsItem>) Constant.INS_WH_LIST;
        mInsAdapter = new InsRecyclerViewAdapter(mContext, mInsList);
        RecyclerView.LayoutManager manager = new LinearLayoutManager(getContext());
        mInsWhRl.setLayoutManager(manager);
        mInsWhRl.setHasFixedSize(true);
        mInsWhRl.setItemAnimator(new DefaultItemAnimator());
        mInsWhRl.setAdapter(mInsAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The check is needed because onStart repeats on each return to the foreground while
        // unregistering waits for onDestroy, and EventBus throws on a second register.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(InsItem event) {
        DorvodexLogger.debugNoSave("ins wh load ins list");
        // The subscription lasts until onDestroy, so isAdded filters out events that arrive while
        // the fragment is detached.
        if (isAdded()) {
            setData(event);
        }
    }

    private void setData(InsItem ins) {
        mRefreshLayout.setRefreshing(false);
        mRefreshLayout.setEnabled(false);
        if (Constant.INS_IS_SEARCH) {
            // In search mode an empty list that is not flagged as search data shows the no-data
            // panel and stops here. The empty-query reset is flagged, so in that case the list is
            // shown and emptied instead.
            if (ins.getInsWHList().size() <= 0 && !ins.isSearchData()) {
                mLlShowNoData.setVisibility(View.VISIBLE);
                mRefreshLayout.setVisibility(View.GONE);
                return;
            } else {
                mLlShowNoData.setVisibility(View.GONE);
                mRefreshLayout.setVisibility(View.VISIBLE);
            }
        }
        // Refills the shared list in the order received; unlike the first tab, there is no sort.
        mInsList.clear();
        mInsList.addAll(ins.getInsWHList());
        if (mInsAdapter == null) {
            mInsAdapter = new InsRecyclerViewAdapter(mContext, mInsList);
            mInsWhRl.setAdapter(mInsAdapter);
        } else {
            mInsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Swipe-to-refresh stays off except while a fetch started by a tab event is running.
        mRefreshLayout.setEnabled(false);
    }

    @Override
    public void setPresenter(InstagramContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onError(int stateCode, @Nullable String msg) {
        if (isAdded()) {
            // A failure only stops the indicator and logs it; the previous list stays on screen.
            mRefreshLayout.setRefreshing(false);
            mRefreshLayout.setEnabled(false);
            DorvodexLogger.debugNoSave("ins wh error");
        }

    }

    @Override
    public void loadInsList(@NonNull InsItem ins) {
        DorvodexLogger.debugNoSave("ins wh load ins list");
        if (isAdded()) {
            setData(ins);
        }
    }

    @Override
    public void ridNotMatch() {
        if (isAdded()) {
            mRefreshLayout.setRefreshing(false);
            mRefreshLayout.setEnabled(false);
            DorvodexLogger.debugNoSave("ins wh rid not match");
        }

    }

    @OnClick({R.id.ins_search_bt_commit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ins_search_bt_commit:
                // If no app handles the view intent, resolveActivity returns null and a toast is
                // shown instead of calling startActivity, which would throw.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constant.INS_SEARCH_NO_RESULT_TO_COMMIT));
                if (intent.resolveActivity(mContext.getPackageManager()) != null) {
                    mContext.startActivity(intent);
                } else {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.Not_Browser), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(InsTabEvent event) {
        if (isAdded()) {
            // Only position 1 concerns this tab; events for other positions are ignored.
            if (event.getPosition() == 1) {
                if (!Constant.INS_IS_SEARCH) {
                    DorvodexLogger.debugNoSave("wh load ins list == " + event.getPosition());
                    // Starts the fetch and then shows the spinner; setData, onError and
                    // ridNotMatch turn it off when an answer arrives.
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
    }
}
