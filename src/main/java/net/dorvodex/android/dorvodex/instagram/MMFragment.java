/*
 * Shows the first tab's item list, sorted by index letter, with a side bar for jumping to a
 * letter. A load starts when an InsTabEvent with position 0 arrives: outside search mode the
 * presenter fetches the list, and in search mode an empty query is replayed instead. Results come
 * either from the presenter through loadInsList or as InsItem events on the EventBus, and both go
 * through setData, which rewrites in place the list shared with Constant.INS_MM_LIST. The global
 * flag Constant.INS_IS_SEARCH decides which path a load takes and how empty results are shown.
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
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cc.calmenix.android_firewall.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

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

public class MMFragment extends Fragment implements InstagramContract.View {

    @BindView(R.id.ins_mm_rl)
    RecyclerView mInsMmRl;
    @BindView(R.id.ins_mm_refresh)
    SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.ll_show_no_data)
    LinearLayout mLlShowNoData;

    /**
     * Holds the binding made in onCreateView. onDestroyView releases it, and after that the bound
     * view fields are null.
     */
    Unbinder unbinder;
    @BindView(R.id.ins_side_bar)
    SideBar mSideBar;
    @BindView(R.id.ins_show_dialog)
    TextView mInsShowDialog;

    /**
     * Created in initUI over mInsList, so the adapter and setData work on the same list object.
     */
    private InsRecyclerViewAdapter mInsAdapter;
    private Context mContext;
    /**
     * This is the same object as Constant.INS_MM_LIST cast to ArrayList, so clearing and refilling
     * it here also changes the global list.
     */
    private ArrayList<InsItem> mInsList;
    /**
     * Kept as a field so the side bar listener can scroll to a row.
     */
    LinearLayoutManager mManager;
    /**
     * The InstagramPresenter constructor sets this through setPresenter during initUI, and nothing
     * else here keeps the presenter.
     */
    private InstagramContract.Presenter mPresenter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ins_mm_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);
        initUI();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The check is needed because onStart runs on every return to the foreground while
        // unregistering waits until onDestroy, and EventBus throws if the same subscriber
        // registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(InsTabEvent event) {
        // The bus subscription lasts until onDestroy, so isAdded filters out events that arrive
        // while the fragment is detached.
        if (isAdded()) {
            if (event.getPosition() == 0) {
                if (!Constant.INS_IS_SEARCH) {
                    DorvodexLogger.debugNoSave("mm load ins list == " + event.getPosition());
                    // The spinner and the swipe gesture are on only while a fetch is running;
                    // setData, onError and ridNotMatch each turn both off again.
                    mRefreshLayout.setRefreshing(true);
                    mRefreshLayout.setEnabled(true);
                    mPresenter.getInsList();
                } else {
                    mRefreshLayout.setRefreshing(false);
                    mRefreshLayout.setEnabled(false);
                    // In search mode an empty query is replayed. The presenter answers with an
                    // empty list flagged as search data, which clears the shown list without
                    // showing the no-data panel.
                    mPresenter.getSearchList("");
                }
            }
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
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void initUI() {

        // Building the presenter wires it to this fragment through setPresenter, so mPresenter is
        // set before initUI goes on.
        mContext = getContext();
        new InstagramPresenter(new GetInsList(InsRepository.getInstance(
                InsLocalDataSource.getInstance(getContext()),
                InsRemoteDataSource.getInstance(getContext()))),
                UseCaseHandler.getInstance(), this);
        mInsList = (ArrayList<InsItem>) Constant.INS_MM_LIST;
        mInsAdapter = new InsRecyclerViewAdapter(mContext, mInsList);
        mManager = new LinearLayoutManager(getContext());
        mManager.setOrientation(LinearLayoutManager.VERTICAL);
        mInsMmRl.setLayoutManager(mManager);
        mInsMmRl.setHasFixedSize(true);
        mInsMmRl.setItemAnimator(new DefaultItemAnimator());
        mInsMmRl.setAdapter(mInsAdapter);

        // The side bar stays hidden until setData shows a list outside search mode.
        mSideBar.setVisibility(View.GONE);
        mSideBar.setTextView(mInsShowDialog);
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Finds the first row for the touched letter; touching "C" scrolls so that row
                // sits at the top. A result of -1 means no row has that letter, and nothing
                // scrolls.
                int position = mInsAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    mManager.scrollToPositionWithOffset(position, 0);
                }
            }
        });
    }

    @Override
    public void setPresenter(InstagramContract.Presenter presenter) {
        mPresenter = presenter;
    }


    @Override
    public void onError(int stateCode, @Nullable String msg) {
        // An error only stops the refresh indicator and logs it; the list keeps what it showed
        // before.
        if (isAdded()) {
            mRefreshLayout.setRefreshing(false);
            mRefreshLayout.setEnabled(false);
            DorvodexLogger.debugNoSave("ins mm error");
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(InsItem event) {
        if (isAdded()) {
            setData(event);
        }
    }

    private void setData(InsItem ins) {
        mRefreshLayout.setRefreshing(false);
        mRefreshLayout.setEnabled(false);
        // In search mode an empty list shows the no-data panel and stops here, unless the item is
        // flagged as search data (the empty-query reset); in that case the list is shown and then
        // emptied.
        if (Constant.INS_IS_SEARCH) {
            if (ins.getInsMMList().size() <= 0 && !ins.isSearchData()) {
                mLlShowNoData.setVisibility(View.VISIBLE);
                mRefreshLayout.setVisibility(View.GONE);
                return;
            } else {
                mLlShowNoData.setVisibility(View.GONE);
                mRefreshLayout.setVisibility(View.VISIBLE);
            }
        } else {
            mSideBar.setVisibility(View.VISIBLE);
        }
        // The list is cleared before the new items are copied in. Because mInsList is the shared
        // global list, any other reader sees it empty until addAll runs.
        mInsList.clear();

        // Order: "@" first, then "*", then letters, "#" last
        Collections.sort(ins.getInsMMList(), new Comparator<InsItem>() {
            @Override
            public int compare(InsItem lhs, InsItem rhs) {
                // Trace: "*" against "B" misses the first four checks and returns -1 at the last
                // "*" check, so "*" sorts before letters. "B" against "#" returns -1 at the second
                // check. Two plain letters fall through to String.compareTo.
                int result = -1;
                if (lhs.getLetters().equals(rhs.getLetters())) {
                    result = 0;
                } else if (lhs.getLetters().equals("@") || rhs.getLetters().equals("#")) {
                    result = -1;
                } else if (lhs.getLetters().equals("#") || rhs.getLetters().equals("@")) {
                    result = 1;
                } else if (lhs.getLetters().equals("@") || rhs.getLetters().equals("*")) {
                    result = 1;
                } else if (lhs.getLetters().equals("*") || rhs.getLetters().equals("@")) {
                    result = -1;
                } else {
                    result = lhs.getLetters().compareTo(rhs.getLetters());
                }
                return result;
            }
        });
        // The sort runs in place on the item's own list before copying, so the InsItem passed in
        // also ends up sorted.
        mInsList.addAll(ins.getInsMMList());
        if (mInsAdapter == null) {
            mInsAdapter = new InsRecyclerViewAdapter(mContext, mInsList);
            mInsMmRl.setAdapter(mInsAdapter);
        } else {
            // The adapter already wraps mInsList, so notifying it is enough to redraw the new
            // contents.
            mInsAdapter.notifyDataSetChanged();
        }
    }

    @OnClick({R.id.ins_search_bt_commit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ins_search_bt_commit:
                // Opens the address in Constant.INS_SEARCH_NO_RESULT_TO_COMMIT with any app that
                // handles a view intent. If resolveActivity returns null, no such app exists, and
                // a toast is shown instead of calling startActivity, which would throw.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constant.INS_SEARCH_NO_RESULT_TO_COMMIT));
                if (intent.resolveActivity(mContext.getPackageManager()) != null) {
                    mContext.startActivity(intent);
                } else {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.Not_Browser), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void loadInsList(@NonNull InsItem ins) {
        if (isAdded()) {
            setData(ins);
        }
    }

    @Override
    public void ridNotMatch() {
        // A rid mismatch is handled like an error: the indicator stops, the mismatch is logged,
        // and the list stays as it was.
        if (isAdded()) {
            mRefreshLayout.setRefreshing(false);
            mRefreshLayout.setEnabled(false);
            DorvodexLogger.debugNoSave("ins mm rid not match");
        }

    }
}
