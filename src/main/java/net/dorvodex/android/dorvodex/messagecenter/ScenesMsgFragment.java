/*
 * Shows the type 1 notification list as a pull-to-refresh recycler view and acts as the
 * presenter's view for that type. Once laid out, it shows the spinner and asks for both history
 * from the current time and the newest items. Pull-to-refresh asks only for the newest items.
 * Scrolling to the end asks for history from the last shown item's timestamp. Newest results go to
 * the front of the list and history to the back, and both refresh one adapter. Tapping an item
 * either asks the user to connect the VPN or opens its URL. Resetting the unread count is
 * broadcast through EventBus.
 */
package net.dorvodex.android.dorvodex.messagecenter;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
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
import android.view.Window;
import android.widget.Button;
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
import net.dorvodex.android.dorvodex.messagecenter.adapter.ScenesMsgAdapter;
import net.dorvodex.android.dorvodex.messagecenter.domain.model.NotifyObj;
import net.dorvodex.android.dorvodex.service.Connector;
import net.dorvodex.android.dorvodex.service.VpnState;
import net.dorvodex.android.dorvodex.util.DorvodexUtil;

import org.greenrobot.eventbus.EventBus;

public class ScenesMsgFragment extends Fragment implements MessageCenterContract.MsgCenterView
        ,SwipeRefreshLayout.OnRefreshListener,ScenesMsgAdapter.scenesAdapterItemClick{

    @BindView(R.id.refresh_recyclerView)
    SwipeRefreshLayout mRefreshRecyclerView;
    @BindView(R.id.notify_recyclerView)
    RecyclerView mNotifyRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Set by setPresenter. Each load call checks it for null, so no request is sent before a
     * presenter is attached.
     */
    private MessageCenterContract.MsgCenterPresenter mPresenter;
    /**
     * The list handed to the adapter. Newest items are inserted at index 0 and history is appended
     * at the end, so the last element supplies the beginTime for the next history page.
     */
    private List<NotifyObj> mScenesNotifyList;
    private ScenesMsgAdapter mScenesMsgAdapter;
    Unbinder unbinder;
    /**
     * Position recorded on the most recent downward scroll; 0 means no end-of-list check is
     * pending.
     */
    private int mLastVisibleItem = 0;
    /**
     * Loaded once in initUI and applied to the close icon of the VPN dialog.
     */
    private Typeface mTypeface;

    /**
     * Public no-argument constructor, which the platform needs to recreate the fragment.
     */
    public ScenesMsgFragment(){}

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.show_notify_msg_list,container,false);
        // Binding must come before initUI, which uses the bound views. The unbinder is kept so
        // onDestroyView can release them.
        unbinder = ButterKnife.bind(this, view);
        initUI();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mPresenter!=null){
            mPresenter.start();
        }
    }

    private void initUI(){

        mTypeface = Typeface.createFromAsset(FacebookSdk.getApplicationContext().getAssets(), "Dorvodex-Android.ttf");
        mScenesNotifyList = new ArrayList<>();
        mLinearLayoutManager = new LinearLayoutManager(getActivity());

        mNotifyRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mNotifyRecyclerView.setLayoutManager(mLinearLayoutManager);
        mNotifyRecyclerView.setHasFixedSize(true);
        mNotifyRecyclerView.setNestedScrollingEnabled(false);
        // Item spacing is the shadow_width dimension converted to pixels.
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.shadow_width);
        mNotifyRecyclerView.addItemDecoration(new SpaceItemDecoration(spacingInPixels));

        mRefreshRecyclerView.setOnRefreshListener(this);
        // Posted so the spinner is set once the view is attached. The view may already be unbound
        // when the runnable runs, hence the null check.
        mRefreshRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                if(mRefreshRecyclerView!=null){
                    mRefreshRecyclerView.setRefreshing(true);
                    if(mPresenter!=null){
                        // First load for type 1: history starting at the current time, plus the
                        // newest items.
                        mPresenter.onLoadHistoryNotify(1,System.currentTimeMillis());
                        mPresenter.onUpToDateNotify(1);
                    }
                }
            }
        });

        mNotifyRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads the next history page only when three conditions hold: scrolling has
                // stopped, a downward scroll was recorded, and the last visible position is the
                // final item. Example: with 20 items and last visible position 19, 19 + 1 >= 20
                // holds. The page is then requested from the timestamp of item 19.
                if(mLastVisibleItem>0&&newState == RecyclerView.SCROLL_STATE_IDLE&&
                        (mLastVisibleItem+1)>=mLinearLayoutManager.getItemCount()){
                    if(mPresenter!=null){
                        if(mScenesNotifyList!=null&&mScenesNotifyList.size()>0){
                            NotifyObj notifyObj = mScenesNotifyList.get(mScenesNotifyList.size()-1);
                            long beginTime = notifyObj.getTimeStamp();
                            mPresenter.onLoadHistoryNotify(1,beginTime);
                        }
                        // Reset so the same stop does not request again until another downward
                        // scroll. This happens even when the list is empty, but only if a
                        // presenter is set.
                        mLastVisibleItem = 0;
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls record a position, so scrolling up never triggers paging.
                if(dy>0){
                    mLastVisibleItem = mLinearLayoutManager.findLastVisibleItemPosition();
                }
            }
        });

        mScenesMsgAdapter = new ScenesMsgAdapter(getActivity(),mScenesNotifyList);
        mScenesMsgAdapter.setScenesAdapterItemClick(this);
        mNotifyRecyclerView.setAdapter(mScenesMsgAdapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bound views, after which the view fields are null; the callbacks check
        // mRefreshRecyclerView for this reason.
        unbinder.unbind();
    }

    @Override
    public void setPresenter(@NonNull MessageCenterContract.MsgCenterPresenter presenter) {
        mPresenter = Preconditions.checkNotNull(presenter, "MessageCenterContract.MsgCenterPresenter is null");
    }

    @Override
    public void onUnReadNotifyNum(int notifyType, int notifySize) {

    }

    @Override
    public void onUpToDateNotifyList(int notifyType,@NonNull List<NotifyObj> scenesUpToDateNotifyList) {
        if(isAdded()){
            if(notifyType == 1){
                if(mRefreshRecyclerView!=null&&mRefreshRecyclerView.isRefreshing())
                {
                    mRefreshRecyclerView.setRefreshing(false);
                }
                // Newest items go in front of what is already shown.
                mScenesNotifyList.addAll(0,scenesUpToDateNotifyList);
                // The adapter is normally created in initUI; this branch builds it only if it is
                // missing.
                if(mScenesMsgAdapter == null){
                    mScenesMsgAdapter = new ScenesMsgAdapter(getActivity(),mScenesNotifyList);
                    mScenesMsgAdapter.setScenesAdapterItemClick(this);
                    mNotifyRecyclerView.setAdapter(mScenesMsgAdapter);
                }else {
                    mScenesMsgAdapter.notifyDataSetChanged();
                }

                // Resets the unread count for the scenes list after new items arrive.
                sendPostEvent();
            }
        }
    }

    @Override
    public void onLoadedHistoryNotifyList(int notifyType,@NonNull List<NotifyObj> scenesNotifyHistoryList) {
        if(isAdded()){
            if(notifyType == 1){
                if(mRefreshRecyclerView!=null&&mRefreshRecyclerView.isRefreshing()) {
                    mRefreshRecyclerView.setRefreshing(false);
                }
                // History is appended, keeping the oldest shown item last for the next page
                // request.
                mScenesNotifyList.addAll(scenesNotifyHistoryList);
                if(mScenesMsgAdapter == null){
                    mScenesMsgAdapter = new ScenesMsgAdapter(getActivity(),mScenesNotifyList);
                    mScenesMsgAdapter.setScenesAdapterItemClick(this);
                    mNotifyRecyclerView.setAdapter(mScenesMsgAdapter);
                }else {
                    mScenesMsgAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * For type 1 errors, this stops the spinner and can show up to two snackbars. One appears for
     * code -43 and offers a jump back to the top. The other appears whenever the error text is
     * non-empty.
     */
    @Override
    public void onError(int notifyType,int errorCode, @Nullable final String errorMsg) {
        if(isAdded()){
            if(notifyType == 1){
                if(mRefreshRecyclerView!=null&&mRefreshRecyclerView.isRefreshing()) {
                    mRefreshRecyclerView.setRefreshing(false);
                }
                // no more history notifications
                if(errorCode == -43 && mRefreshRecyclerView!=null){
                    Snackbar.make(mRefreshRecyclerView,getActivity().getResources().getString(R.string.no_history_date), Snackbar.LENGTH_SHORT)
                            .setAction(getActivity().getResources().getString(R.string.click_back_top), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mNotifyRecyclerView.smoothScrollToPosition(0);
                                }
                            }).show();
                }
                // Code -44 also resets the unread count, as a successful update does.
                if(errorCode == -44){
                    sendPostEvent();
                }

                if(mRefreshRecyclerView!=null && errorMsg!=null && !"".equalsIgnoreCase(errorMsg))
                {
                    Snackbar.make(mRefreshRecyclerView,errorMsg,Snackbar.LENGTH_SHORT).show();
                }

            }
        }
    }

    @Override
    public void showMsgCenterDialog(@NonNull DialogInfo dialogInfo) {

    }

    /**
     * Pull-to-refresh fetches only the newest items; history paging is left to the scroll
     * listener.
     */
    @Override
    public void onRefresh() {
        if(isAdded()){
            if(mRefreshRecyclerView!=null&&mPresenter!=null){
                mRefreshRecyclerView.setRefreshing(true);
                mPresenter.onUpToDateNotify(1);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Stops a running spinner when the fragment is hidden, so it is not left spinning while
        // out of view.
        if(hidden){
            if(mRefreshRecyclerView!=null&&mRefreshRecyclerView.isRefreshing()){
                mRefreshRecyclerView.setRefreshing(false);
            }
        }
    }

    /**
     * Logs the tap to Answers, using the item's timestamp as its ID. It then branches on VPN
     * state. When not connected, it shows a dialog offering to close or go back home. When
     * connected, it opens the item's URL.
     */
    @Override
    public void onScenesAdapterItem(Object obj,int position) {
        if(isAdded()){
            NotifyObj scenesNotify = (NotifyObj)obj;
            Answers.getInstance().logCustom((new CustomEvent("PushMessage_Recommend")).putCustomAttribute("Item ID", DorvodexUtil.TimeStamp2Fabric(scenesNotify.getTimeStamp())));
            if(Connector.getInstance(FacebookSdk.getApplicationContext()).vpnState()!= VpnState.CONNECTED){
                final Dialog mDialog = new Dialog(getActivity());
                mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                if(mDialog.getWindow()!=null){
                    // A ColorDrawable of 0 is fully transparent, so only the layout's own
                    // background shows.
                    mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                }
                mDialog.setContentView(R.layout.need_open_vpn_dialog);
                // Not cancelable, so only the close icon or the button dismisses it.
                mDialog.setCancelable(false);
                TextView closeTip = (TextView)mDialog.findViewById(R.id.closeTip);
                closeTip.setTypeface(mTypeface);
                DorvodexUtil.setIconBackground(FacebookSdk.getApplicationContext(), closeTip);
                Button mButton = (Button)mDialog.findViewById(R.id.to_open_vpn);
                closeTip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mDialog.isShowing())
                            mDialog.dismiss();
                    }
                });
                mButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Requires the host activity to be MessageCenterActivity.
                        MessageCenterActivity mMessageCenterActivity = (MessageCenterActivity) getActivity();
                        mMessageCenterActivity.backHomePage();
                        if(mDialog.isShowing()){
                            mDialog.dismiss();
                        }
                    }
                });
                mDialog.show();
            }else {
                String url = scenesNotify.getUrl();
                if (!TextUtils.isEmpty(url)) {
                    // Links with this scheme open only if some activity resolves the intent;
                    // otherwise the tap only stores the time below.
                    if (url.startsWith("dorvodex://")) {
                        PackageManager packageManager = getActivity().getPackageManager();
                        Intent intentScheme = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        List<ResolveInfo> activities = packageManager.queryIntentActivities(intentScheme, 0);
                        boolean isIntentSafe = activities.isEmpty() ? false : true;
                        // The item's timestamp is divided by 1000 with integer division, so
                        // 1,234,567 becomes 1,234. It is stored before the resolve check, so it
                        // changes even when nothing opens.
                        Constant.INS_REQUEST_INS_API_TIME = (scenesNotify.getTimeStamp())/1000l;
                        if (isIntentSafe) {
                            startActivity(intentScheme);
                            getActivity().overridePendingTransition(R.anim.animation_enter_home, R.anim.animation_leave_home);
                        }
                    } else if (url.startsWith("http")) {
                        Intent intent = new Intent(FacebookSdk.getApplicationContext(), WebActivity.class);
                        intent.putExtra("components_web_url", url);
                        intent.putExtra("share_notify_type", "PushMessage_Recommend");
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.animation_enter_home, R.anim.animation_leave_home);
                    }
                }
            }
        }
    }

    /**
     * Inserts a pushed notification at the top and ignores null or a detached fragment. It relies
     * on the adapter created in initUI.
     */
    public void addNotify(NotifyObj notifyObj){

        if(isAdded() && notifyObj!=null){
            mScenesNotifyList.add(0,notifyObj);
            mScenesMsgAdapter.notifyDataSetChanged();
            sendPostEvent();
        }
    }

    /**
     * Zeroes the shared SCENES_NOTIFY_NUM counter and posts a NotifyObj of type 1 on the default
     * EventBus for any subscriber to NotifyObj events.
     */
    private void sendPostEvent(){
        Constant.SCENES_NOTIFY_NUM = 0;
        NotifyObj notifyObj = new NotifyObj();
        notifyObj.setType(1);
        EventBus.getDefault().post(notifyObj);
    }
}
