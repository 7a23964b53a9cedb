/*
 * Shows type-3 notifications in a swipe-to-refresh RecyclerView and serves as the view for a
 * message-center presenter. After ButterKnife binds the views, initUI builds one list that the
 * adapter shares. Presenter callbacks add up-to-date items to the front of that list and history
 * pages to its end, and addNotify adds single items to the front. A pull refresh asks for newer
 * items, while scrolling to the end asks for history older than the last item's timestamp. No
 * loading happens until setPresenter is called, because each request is skipped while the
 * presenter is null.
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
import net.dorvodex.android.dorvodex.messagecenter.adapter.SystemMsgAdapter;
import net.dorvodex.android.dorvodex.messagecenter.domain.model.NotifyObj;
import net.dorvodex.android.dorvodex.util.DorvodexUtil;

import org.greenrobot.eventbus.EventBus;

public class SystemMsgFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener,
        MessageCenterContract.MsgCenterView,
        SystemMsgAdapter.systemAdapterItemClick {

    @BindView(R.id.notify_recyclerView)
    RecyclerView mNotifyRecyclerView;

    @BindView(R.id.refresh_recyclerView)
    SwipeRefreshLayout mRefreshRecyclerView;

    @BindView(R.id.msg_icon)
    TextView mMsgIcon;

    @BindView(R.id.msg_desc)
    TextView mMsgDesc;

    /**
     * Placeholder that showNoDataTip shows when the list is empty; otherwise it becomes INVISIBLE,
     * not GONE, so it still takes up layout space.
     */
    @BindView(R.id.no_date)
    LinearLayout mNoDate;

    private SystemMsgAdapter mSystemMsgAdapter;

    private LinearLayoutManager mLinearLayoutManager;
    /**
     * One list shared by reference with the adapter: every update changes it in place and then
     * notifies the adapter. Index 0 holds the newest item, and the last index holds the oldest,
     * whose timestamp starts the next history request.
     */
    private List<NotifyObj> mSystemNotifyList;
    /**
     * Last visible adapter position recorded during downward scrolls. A value of 0 means no
     * end-of-list check is pending.
     */
    private int mLastVisibleItem = 0;

    private Typeface mTypeface;

    private MessageCenterContract.MsgCenterPresenter mPresenter;

    /**
     * Set by ButterKnife.bind in onCreateView and released in onDestroyView; the binding throws if
     * unbind runs a second time.
     */
    Unbinder unbinder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.show_notify_msg_list, container, false);
        // Binding must come before initUI, which uses the bound view fields straight away.
        unbinder = ButterKnife.bind(this, root);

        initUI();

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mPresenter != null) {
            // Runs on every resume, not only the first, once a presenter has been set.
            mPresenter.start();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Sets the five bound view fields to null, which is why later callbacks check
        // mRefreshRecyclerView for null.
        unbinder.unbind();
    }

    private void initUI() {
        // Loaded once per view creation through the application context; showNoDataTip applies it
        // to the placeholder icon.
        mTypeface = Typeface.createFromAsset(FacebookSdk.getApplicationContext().getAssets(), "Dorvodex-Android.ttf");

        mSystemNotifyList = new ArrayList<>();

        mLinearLayoutManager = new LinearLayoutManager(FacebookSdk.getApplicationContext());

        mNotifyRecyclerView.setHasFixedSize(true);
        mNotifyRecyclerView.setLayoutManager(mLinearLayoutManager);
        mNotifyRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mNotifyRecyclerView.setNestedScrollingEnabled(false);

        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.shadow_width);
        // Spacing between items comes from the shadow_width dimension, converted to pixels.
        mNotifyRecyclerView.addItemDecoration(new SpaceItemDecoration(spacingInPixels));

        mRefreshRecyclerView.setOnRefreshListener(this);

        // Posted to the view's message queue, so the spinner and the first two type-3 requests
        // start after the layout is attached: a history page starting from the current time, plus
        // the up-to-date items.
        mRefreshRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                // The runnable can run after onDestroyView has cleared this field.
                if (mRefreshRecyclerView != null) {
                    mRefreshRecyclerView.setRefreshing(true);

                    if (mPresenter != null) {
                        mPresenter.onLoadHistoryNotify(3, System.currentTimeMillis());
                        mPresenter.onUpToDateNotify(3);
                    }
                }
            }
        });

        mNotifyRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Checks only after a downward scroll has recorded a position. For example, with
                // 10 items and last visible position 9, 9 + 1 >= 10 triggers a history request
                // once scrolling stops.
                if (mLastVisibleItem > 0) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                            mLastVisibleItem + 1 >= mLinearLayoutManager.getItemCount()) {
                        if (mPresenter != null && mSystemNotifyList != null && mSystemNotifyList.size() > 0) {
                            // The oldest loaded item's timestamp starts the next page, so history
                            // continues from where the list ends; with an empty list nothing is
                            // requested.
                            long beginTime = mSystemNotifyList.get(mSystemNotifyList.size() - 1).getTimeStamp();
                            mPresenter.onLoadHistoryNotify(3, beginTime);
                        }

                        //刷新一次之后清零
                        mLastVisibleItem = 0;
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (dy > 0) {
                    //向下滑动
                    mLastVisibleItem = mLinearLayoutManager.findLastVisibleItemPosition();
                }
            }
        });

        // The adapter receives the same list reference, so later changes to mSystemNotifyList
        // reach it through notifyDataSetChanged.
        mSystemMsgAdapter = new SystemMsgAdapter(getActivity(), mSystemNotifyList);
        mSystemMsgAdapter.setSystemAdaptrItemClick(this);
        mNotifyRecyclerView.setAdapter(mSystemMsgAdapter);
    }

    @Override
    public void onRefresh() {
        // A pull refresh only asks for newer items; onUpToDateNotifyList or onError stops the
        // spinner when the result arrives.
        if (isAdded()) {
            if (mRefreshRecyclerView != null && mPresenter != null) {
                mRefreshRecyclerView.setRefreshing(true);
                mPresenter.onUpToDateNotify(3);
            }
        }
    }

    @Override
    public void setPresenter(@NonNull MessageCenterContract.MsgCenterPresenter presenter) {
        // A null presenter throws a NullPointerException with this message instead of being
        // stored.
        mPresenter = Preconditions.checkNotNull(presenter, "MessageCenterContract.MsgCenterPresenter is null");
    }

    @Override
    public void onUnReadNotifyNum(int notifyType, int notifyNum) {
        //do nothing
    }

    @Override
    public void onUpToDateNotifyList(int type, @NonNull List<NotifyObj> systemUpToDateNotifyObjList) {
        // Callbacks for other types are ignored. The adapter is normally built in initUI, so the
        // null branch only runs if it does not exist yet.
        if (isAdded()) {
            if (type == 3) {
                if (mRefreshRecyclerView != null) {
                    if (mRefreshRecyclerView.isRefreshing()) {
                        mRefreshRecyclerView.setRefreshing(false);
                    }
                }

                // New items go to the front in the order given, ahead of everything already shown.
                mSystemNotifyList.addAll(0, systemUpToDateNotifyObjList);

                if (mSystemMsgAdapter == null) {
                    mSystemMsgAdapter = new SystemMsgAdapter(getActivity(), mSystemNotifyList);
                    mSystemMsgAdapter.setSystemAdaptrItemClick(this);
                    mNotifyRecyclerView.setAdapter(mSystemMsgAdapter);
                } else {
                    mSystemMsgAdapter.notifyDataSetChanged();
                }

                // Resets the unread count, posts the update event and refreshes the placeholder.
                sendPostEvent();
            }
        }
    }

    @Override
    public void onLoadedHistoryNotifyList(int type, @NonNull List<NotifyObj> systemHistoryNotifyObjList) {
        if (isAdded()) {
            if (type == 3) {
                if (mRefreshRecyclerView != null) {
                    if (mRefreshRecyclerView.isRefreshing()) {
                        mRefreshRecyclerView.setRefreshing(false);
                    }
                }

                // History is appended at the end. The placeholder is updated directly rather than
                // through sendPostEvent, so the unread count and the event are left unchanged.
                mSystemNotifyList.addAll(systemHistoryNotifyObjList);

                if (mSystemMsgAdapter == null) {
                    mSystemMsgAdapter = new SystemMsgAdapter(getActivity(), mSystemNotifyList);
                    mSystemMsgAdapter.setSystemAdaptrItemClick(this);
                    mNotifyRecyclerView.setAdapter(mSystemMsgAdapter);
                } else {
                    mSystemMsgAdapter.notifyDataSetChanged();
                }

                showNoDataTip();
            }
        }
    }

    @Override
    public void onError(int type, int errorCode, @Nullable String errorMsg) {
        if (isAdded()) {
            if (type == 3) {
                if (mRefreshRecyclerView != null) {
                    if (mRefreshRecyclerView.isRefreshing()) {
                        mRefreshRecyclerView.setRefreshing(false);
                    }
                }

                // Code -43 shows the no_history_date message, with an action that scrolls smoothly
                // back to the top of the list.
                if (errorCode == -43 && mRefreshRecyclerView != null) {
                    Snackbar.make(mRefreshRecyclerView,
                            getActivity().getResources().getString(R.string.no_history_date),
                            Snackbar.LENGTH_SHORT)
                            .setAction(getActivity().getResources().getString(R.string.click_back_top),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mNotifyRecyclerView.smoothScrollToPosition(0);
                                }
                            })
                            .show();
                }

                // Code -44 goes through sendPostEvent, just as a successful up-to-date load does.
                if (errorCode == -44) {
                    sendPostEvent();
                }

                // Any non-empty message is shown as well, so code -43 together with a message
                // makes two Snackbar calls.
                if (mRefreshRecyclerView != null && errorMsg != null && !"".equalsIgnoreCase(errorMsg)) {
                    Snackbar.make(mRefreshRecyclerView, errorMsg, Snackbar.LENGTH_SHORT).show();
                }

                // Refreshed so that a failed first load over an empty list still shows the
                // placeholder.
                showNoDataTip();
            }
        }
    }

    @Override
    public void showMsgCenterDialog(@NonNull DialogInfo dialogInfo) {
        //do nothing
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Only stops the spinner; requests already in flight still deliver their results through
        // the callbacks above.
        if (hidden) {
            if (mRefreshRecyclerView != null) {
                if (mRefreshRecyclerView.isRefreshing()) {
                    mRefreshRecyclerView.setRefreshing(false);
                }
            }
        }
    }

    @Override
    public void onSystemItemClick(Object data, int position) {
        if (isAdded()) {
            // The adapter must pass a NotifyObj, or this cast throws ClassCastException.
            NotifyObj systemNotify = (NotifyObj) data;

            // Logs a custom Answers event whose Item ID is the item's timestamp as formatted by
            // TimeStamp2Fabric.
            Answers.getInstance().logCustom(new CustomEvent("PushMessage_Notification")
                    .putCustomAttribute("Item ID", DorvodexUtil.TimeStamp2Fabric(systemNotify.getTimeStamp())));

            String url = systemNotify.getUrl();

            if (!TextUtils.isEmpty(url)) {
                if (url.startsWith("dorvodex://")) {
                    PackageManager packageManager = getActivity().getPackageManager();

                    Intent schemeIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    List<ResolveInfo> activities = packageManager.queryIntentActivities(schemeIntent, 0);
                    boolean isIntentSafe = !activities.isEmpty();

                    if (isIntentSafe) {
                        startActivity(schemeIntent);
                        getActivity().overridePendingTransition(R.anim.animation_enter_home, R.anim.animation_leave_home);
                    }
                } else if (url.startsWith("http")) {
                    Intent intent = new Intent(FacebookSdk.getApplicationContext(), WebActivity.class);
                    // WebActivity reads the page address and the share type from these two extras.
                    intent.putExtra("components_web_url", url);
                    intent.putExtra("share_notify_type", "PushMessage_Notification");
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.animation_enter_home, R.anim.animation_leave_home);
                }
            }
        }
    }

    /**
     * Inserts one item at the top and ignores null. It needs onCreateView to have run, because it
     * uses the list and the adapter that initUI creates.
     */
    public void addNotify(NotifyObj notifyObj) {
        if (isAdded() && notifyObj != null) {
            mSystemNotifyList.add(0, notifyObj);
            mSystemMsgAdapter.notifyDataSetChanged();

            sendPostEvent();
        }
    }

    /*
     * 如果当前列表没有数据则显示没有数据提示
     */
    private void showNoDataTip() {
        if (isAdded()) {
            // An empty list shows the placeholder icon, set in the icon font, and its text; any
            // items hide it.
            if (mSystemNotifyList.size() < 1) {
                mNoDate.setVisibility(View.VISIBLE);
                mMsgIcon.setText(FacebookSdk.getApplicationContext().getResources().getString(R.string.system_msg));
                mMsgIcon.setTypeface(mTypeface);
                mMsgDesc.setText(FacebookSdk.getApplicationContext().getResources().getString(R.string.system_no_msg));
            } else {
                mNoDate.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Sets SYSTEM_NOTIFY_NUM to 0, posts a type-3 NotifyObj on the default EventBus, then updates
     * the placeholder. It runs for new items and error -44, but not for history pages, which
     * update the placeholder themselves.
     */
    private void sendPostEvent() {
        Constant.SYSTEM_NOTIFY_NUM = 0;

        NotifyObj postEvents = new NotifyObj();
        postEvents.setType(3);
        // Subscribers receive a new NotifyObj on which only the type, 3, is set here.
        EventBus.getDefault().post(postEvents);

        showNoDataTip();
    }
}
