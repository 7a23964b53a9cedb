/*
 * Shows a list of type-2 notifications with pull-to-refresh and paging, and opens the target of a
 * tapped item. A presenter attached through setPresenter does the loading and answers through the
 * MsgCenterView callbacks. Newest items go to the front of one shared list and older history pages
 * go to the end; the adapter reads that same list. After the first layout the fragment requests
 * history from the current time and also the newest items. Scrolling to the end asks for history
 * older than the last item. After new items arrive, it clears a shared unread counter and posts an
 * event on the default EventBus.
 */
package net.dorvodex.android.dorvodex.messagecenter;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cc.calmenix.android_firewall.R;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.facebook.FacebookSdk;
import com.google.gdata.util.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;

import net.dorvodex.android.dorvodex.components.webview.WebActivity;
import net.dorvodex.android.dorvodex.constant.Constant;
import net.dorvodex.android.dorvodex.data.DialogInfo;
import net.dorvodex.android.dorvodex.messagecenter.adapter.ActivityMsgAdapter;
import net.dorvodex.android.dorvodex.messagecenter.domain.model.NotifyObj;
import net.dorvodex.android.dorvodex.util.DorvodexUtil;

import org.greenrobot.eventbus.EventBus;

public class ActivityMsgFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener
    , MessageCenterContract.MsgCenterView, ActivityMsgAdapter.activityAdapterItemClick {
    @BindView(R.id.notify_recyclerView) RecyclerView mNotifyRecyclerView;
    @BindView(R.id.refresh_recyclerView) SwipeRefreshLayout mRefreshRecyclerView;
    @BindView(R.id.msg_icon) TextView mMsgIcon;
    @BindView(R.id.msg_desc) TextView mMsgDesc;
    @BindView(R.id.no_date) LinearLayout mNoDate;
    Unbinder unbinder;

    private ActivityMsgAdapter mActivityMsgAdapter;
    /**
     * The adapter holds this same list by reference, so changes show after notifyDataSetChanged.
     * It is kept newest-first, which makes the last element the cursor for the next history page.
     */
    private List<NotifyObj> mActivityNotifyList;
    /**
     * Holds the last visible position seen while scrolling down. A value of 0 means no end-of-list
     * check is pending, and it is set back to 0 after each check, so one idle state starts at most
     * one load.
     */
    private int mLastVisibleItem = 0;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Null until setPresenter runs, so every call on it is guarded; the view can be created or
     * resumed before a presenter is attached.
     */
    private MessageCenterContract.MsgCenterPresenter mPresenter;
    private Typeface mTypeface;

    public ActivityMsgFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.show_notify_msg_list, container, false);
        // Binding must come before initUI, because initUI uses the bound view fields right away.
        unbinder = ButterKnife.bind(this, view);
        initUI();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        if(mPresenter != null ) {
            // Runs again on every resume, not only the first one.
            mPresenter.start();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding sets the bound view fields to null, which is why later callbacks check
        // mRefreshRecyclerView for null.
        unbinder.unbind();
    }

    private void initUI() {
        // Loaded once here and applied to the icon text when the empty-list tip is shown.
        mTypeface = Typeface.createFromAsset(FacebookSdk.getApplicationContext().getAssets(), "Dorvodex-Android.ttf");

        mActivityNotifyList = new ArrayList<>();
        mLinearLayoutManager = new LinearLayoutManager(getActivity());

        mNotifyRecyclerView.setHasFixedSize(true);
        mNotifyRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mNotifyRecyclerView.setLayoutManager(mLinearLayoutManager);
        mNotifyRecyclerView.setNestedScrollingEnabled(false);

        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.shadow_width);
        mNotifyRecyclerView.addItemDecoration(new SpaceItemDecoration(spacingInPixels));

        mRefreshRecyclerView.setOnRefreshListener(this);

        // Posting waits until the refresh layout is attached, so the spinner can show. The
        // runnable checks for null because the view may have been unbound before it runs.
        mRefreshRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (mRefreshRecyclerView != null) {
                    mRefreshRecyclerView.setRefreshing(true);
                    if (mPresenter != null) {
                        // Asks for history starting at the current time, then for the newest
                        // items, both for type 2.
                        mPresenter.onLoadHistoryNotify(2, System.currentTimeMillis());
                        mPresenter.onUpToDateNotify(2);
                    }
                }
            }
        });

        mNotifyRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Loads only when scrolling has stopped and the end was reached. For example, with
                // 10 items and last visible position 9, 9 + 1 >= 10 is true, so the next page is
                // requested.
                if (mLastVisibleItem > 0 &&
                    newState == RecyclerView.SCROLL_STATE_IDLE &&
                    mLastVisibleItem + 1 >= mLinearLayoutManager.getItemCount()) {

                    if (mActivityNotifyList != null && mActivityNotifyList.size() > 0) {
                        // The oldest loaded item is at the end of the list, so its timestamp
                        // becomes the start of the next history request.
                        NotifyObj notifyObj = mActivityNotifyList.get(mActivityNotifyList.size() - 1);
                        long beginTime = notifyObj.getTimeStamp();

                        if (mPresenter != null) {
                            mPresenter.onLoadHistoryNotify(2, beginTime);
                        }
                    }

                    // Reset even when nothing was requested, so a further load needs a new
                    // downward scroll first.
                    mLastVisibleItem = 0;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Only downward scrolls are recorded; scrolling up leaves the last value in place.
                if(dy > 0) {
                    mLastVisibleItem = mLinearLayoutManager.findLastVisibleItemPosition();
                }
            }
        });

        // The adapter is created with the shared list, so the callbacks below only need to notify
        // it.
        mActivityMsgAdapter = new ActivityMsgAdapter(getActivity(), mActivityNotifyList);
        mActivityMsgAdapter.setActivityAdapterItemClick(this);
        mNotifyRecyclerView.setAdapter(mActivityMsgAdapter);
    }

    @Override
    public void onRefresh() {
        // Does nothing unless the fragment is attached, the views are bound and a presenter
        // exists.
        if (isAdded() && (mRefreshRecyclerView != null) && (mPresenter != null) ) {
            mRefreshRecyclerView.setRefreshing(true);
            mPresenter.onUpToDateNotify(2);
        }
    }

    @Override
    public void setPresenter(@NonNull MessageCenterContract.MsgCenterPresenter presenter) {
        // checkNotNull throws when presenter is null, so mPresenter is never set to null here.
        mPresenter = Preconditions.checkNotNull(presenter, "MessageCenterContract.MsgCenterPresenter is null");
    }

    @Override
    public void onUnReadNotifyNum(int notifyType, int notifySize) {

    }

    @Override
    public void onUpToDateNotifyList(int notifyType, @NonNull List<NotifyObj> notifyObjUpToDateList) {

        // Results for other notification types are ignored.
        if( (isAdded()) && (notifyType == 2) ) {
            if( (mRefreshRecyclerView != null) && mRefreshRecyclerView.isRefreshing() ) {
                mRefreshRecyclerView.setRefreshing(false);
            }

            // Newer items are inserted at index 0 in the order they were received, so the list
            // stays newest-first.
            mActivityNotifyList.addAll(0, notifyObjUpToDateList);

            if(mActivityMsgAdapter == null) {
                mActivityMsgAdapter = new ActivityMsgAdapter(getActivity(), mActivityNotifyList);
                mActivityMsgAdapter.setActivityAdapterItemClick(this);
                mNotifyRecyclerView.setAdapter(mActivityMsgAdapter);
            } else {
                mActivityMsgAdapter.notifyDataSetChanged();
            }

            // Clears the unread count and also updates the empty-list tip.
            sendPostEvent();
        }
    }

    @Override
    public void onLoadedHistoryNotifyList(int notifyType, @NonNull List<NotifyObj> notifyObjHistoryList) {
        if( (isAdded()) && (notifyType == 2) ) {
            if( (mRefreshRecyclerView != null) && mRefreshRecyclerView.isRefreshing() ) {
                mRefreshRecyclerView.setRefreshing(false);
            }

            // History is appended at the end, after all items already loaded.
            mActivityNotifyList.addAll(notifyObjHistoryList);

            if (mActivityMsgAdapter == null) {
                mActivityMsgAdapter = new ActivityMsgAdapter(getActivity(), mActivityNotifyList);
                mActivityMsgAdapter.setActivityAdapterItemClick(this);
                mNotifyRecyclerView.setAdapter(mActivityMsgAdapter);
            } else {
                mActivityMsgAdapter.notifyDataSetChanged();
            }

            showNoDataTip();
        }
    }

    @Override
    public void onError(int notifyType, int errorCode, @Nullable String errorMsg) {

        if( (isAdded()) && (notifyType == 2) ) {

            if( (mRefreshRecyclerView != null) && mRefreshRecyclerView.isRefreshing() ) {
                mRefreshRecyclerView.setRefreshing(false);
            }

            // For -43 a short message is shown with an action that scrolls back to the top of the
            // list.
            if( errorCode == -43 && mRefreshRecyclerView != null ) {
                Snackbar.make(mRefreshRecyclerView, getActivity().getResources().getString(R.string.no_history_date), Snackbar.LENGTH_SHORT)
                        .setAction(getActivity().getResources().getString(R.string.click_back_top), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mNotifyRecyclerView.smoothScrollToPosition(0);
                            }
                        }).show();
            }

            // For -44 the unread counter is cleared and the event is posted, just as when new
            // items arrive.
            if (errorCode == -44) {
                sendPostEvent();
            }

            // Comparing with "" using equalsIgnoreCase works as an empty check, so a blank message
            // shows no snackbar.
            if ((mRefreshRecyclerView != null) && (errorMsg != null) && !"".equalsIgnoreCase(errorMsg)) {
                Snackbar.make(mRefreshRecyclerView, errorMsg, Snackbar.LENGTH_SHORT).show();
            }

            showNoDataTip();
        }
    }

    @Override
    public void showMsgCenterDialog(@NonNull DialogInfo dialogInfo) {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // When the fragment is hidden, a running refresh spinner is stopped.
        if( hidden && (mRefreshRecyclerView != null) && mRefreshRecyclerView.isRefreshing() ) {
            mRefreshRecyclerView.setRefreshing(false);
        }
    }

    @Override
    public void onActivityAdapterItemClick(int position, Object obj) {

        if(isAdded()) {
            // The cast assumes the adapter always passes a NotifyObj.
            NotifyObj activityNotify = (NotifyObj)obj;
            // An analytics event is logged before any navigation, whether or not the item has a
            // URL.
            Answers.getInstance().logCustom(new CustomEvent("PushMessage_Activities")
                                            .putCustomAttribute("Item ID", DorvodexUtil.TimeStamp2Fabric(activityNotify.getTimeStamp())));
            String url = activityNotify.getUrl();

            if (!TextUtils.isEmpty(url)) {

                // An app-scheme URL is opened only if some activity can handle it; with no match
                // the tap does nothing.
                if (url.startsWith("dorvodex://")) {
                    PackageManager pkgManager = getActivity().getPackageManager();
                    Intent intentScheme = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    List<ResolveInfo> listSchemeInfo = pkgManager
                            .queryIntentActivities(intentScheme, 0);
                    boolean isValidIntentScheme = !listSchemeInfo.isEmpty();
                    if (isValidIntentScheme) {
                        startActivity(intentScheme);
                        getActivity().overridePendingTransition(R.anim.animation_enter_home, R.anim.animation_leave_home);
                    }
                } else if (url.startsWith("http")) {
                    Intent intentUrl = new Intent(FacebookSdk.getApplicationContext(), WebActivity.class);
                    intentUrl.putExtra("components_web_url", url);
                    intentUrl.putExtra("share_notify_type", "PushMessage_Activities");
                    startActivity(intentUrl);
                    getActivity().overridePendingTransition(R.anim.animation_enter_home, R.anim.animation_leave_home);
                }
            }
        }
    }

    /**
     * Expects onCreateView to have run, because the list and adapter are created in initUI. A null
     * item is ignored.
     */
    public void addNotify(NotifyObj notifyObj) {

        if (isAdded() && (notifyObj != null)) {
            mActivityNotifyList.add(0, notifyObj);
            mActivityMsgAdapter.notifyDataSetChanged();
            sendPostEvent();
        }
    }

    private void showNoDataTip() {

        if (isAdded()) {
            // When the list is empty the tip appears with its icon text and description; otherwise
            // the tip is made INVISIBLE, so it still takes up layout space.
            if (mActivityNotifyList.size() < 1) {
                mNoDate.setVisibility(View.VISIBLE);
                mMsgIcon.setText(FacebookSdk.getApplicationContext().getResources().getString(R.string.activity_msg));
                mMsgIcon.setTypeface(mTypeface);
                mMsgDesc.setText(FacebookSdk.getApplicationContext().getResources().getString(R.string.activity_no_msg));
            } else {
                mNoDate.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void sendPostEvent() {
        // The shared counter is cleared before posting; the posted NotifyObj carries only type 2,
        // so listeners can tell which type was read.
        Constant.ACTIVITY_NOTIFY_NUM = 0;
        NotifyObj notifyObj = new NotifyObj();
        notifyObj.setType(2);
        EventBus.getDefault().post(notifyObj);
        showNoDataTip();
    }
}
