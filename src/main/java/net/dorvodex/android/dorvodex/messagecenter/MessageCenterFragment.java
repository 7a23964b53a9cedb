package net.dorvodex.android.dorvodex.messagecenter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cc.calmenix.android_firewall.R;

import com.google.gdata.util.common.base.Preconditions;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import net.dorvodex.android.dorvodex.base.BaseActivity;
import net.dorvodex.android.dorvodex.base.BaseFragment;
import net.dorvodex.android.dorvodex.constant.Constant;
import net.dorvodex.android.dorvodex.data.DialogInfo;
import net.dorvodex.android.dorvodex.messagecenter.domain.model.NotifyObj;
import net.dorvodex.android.dorvodex.util.DorvodexLogger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Message centre: three tabs (scenes = type 1, activity = type 2, system = type 3) with unread
 * counters. Each tab is a child fragment kept in R.id.top_view and shown or hidden on a tab tap.
 * The presenter and every view callback go on to all three children, which keep only their own
 * type. A pushed message (a NotifyObj with a title on EventBus) is added to its tab; the type-only
 * NotifyObj a child posts after resetting its counter refreshes the badges. A deep link with
 * from/jump shows the server dialog for "from" and opens "jump".
 */
public class MessageCenterFragment extends BaseFragment implements MessageCenterContract.MsgCenterView,
        View.OnClickListener {

    private static final String TAG_SCENES = "msg_center_scenes";
    private static final String TAG_ACTIVITY = "msg_center_activity";
    private static final String TAG_SYSTEM = "msg_center_system";

    @BindView(R.id.top_view)
    FrameLayout mTopView;
    @BindView(R.id.scenes_msg_type)
    TextView mScenesMsgType;
    @BindView(R.id.scenes_msg_num_size)
    TextView mScenesMsgNumSize;
    @BindView(R.id.scenes_bottom_linear)
    LinearLayout mScenesBottomLinear;
    @BindView(R.id.frame_layout_scenes)
    FrameLayout mFrameLayoutScenes;
    @BindView(R.id.activity_msg_type)
    TextView mActivityMsgType;
    @BindView(R.id.activity_msg_num_size)
    TextView mActivityMsgNumSize;
    @BindView(R.id.activity_bottom_linear)
    LinearLayout mActivityBottomLinear;
    @BindView(R.id.frame_layout_activity)
    FrameLayout mFrameLayoutActivity;
    @BindView(R.id.system_msg_type)
    TextView mSystemMsgType;
    @BindView(R.id.system_msg_num_size)
    TextView mSystemMsgNumSize;
    @BindView(R.id.system_bottom_linear)
    LinearLayout mSystemBottomLinear;
    @BindView(R.id.frame_layout_system)
    FrameLayout mFrameLayoutSystem;
    @BindView(R.id.top_root_view)
    FrameLayout mTopRootView;
    @BindView(R.id.msg_center_toolBar)
    Toolbar mMsgCenterToolBar;
    @BindView(R.id.msg_center_layout_root)
    LinearLayout mMsgCenterLayoutRoot;

    Unbinder unbinder;

    private MessageCenterContract.MsgCenterPresenter mPresenter;
    private ScenesMsgFragment mScenesMsgFragment;
    private ActivityMsgFragment mActivityMsgFragment;
    private SystemMsgFragment mSystemMsgFragment;
    /** The shown tab: 1 scenes, 2 activity, 3 system. */
    private int mCurrentType = 1;

    public static MessageCenterFragment getInstance() {
        return new MessageCenterFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.message_center_frag, container, false);
        unbinder = ButterKnife.bind(this, view);
        initToolbar();
        initTabs();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    private void initToolbar() {
        final BaseActivity activity = (BaseActivity) getActivity();
        activity.setSupportActionBar(mMsgCenterToolBar);
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.message_center_title);
        }
        mMsgCenterToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.backHomePage();
            }
        });
    }

    private void initTabs() {
        mScenesMsgType.setText(R.string.scenes_send);
        mActivityMsgType.setText(R.string.activity_notify);
        mSystemMsgType.setText(R.string.system_notify);
        mFrameLayoutScenes.setOnClickListener(this);
        mFrameLayoutActivity.setOnClickListener(this);
        mFrameLayoutSystem.setOnClickListener(this);

        FragmentManager fm = getChildFragmentManager();
        mScenesMsgFragment = (ScenesMsgFragment) fm.findFragmentByTag(TAG_SCENES);
        mActivityMsgFragment = (ActivityMsgFragment) fm.findFragmentByTag(TAG_ACTIVITY);
        mSystemMsgFragment = (SystemMsgFragment) fm.findFragmentByTag(TAG_SYSTEM);
        FragmentTransaction ft = fm.beginTransaction();
        // A child loads nothing until it has the presenter, so it gets it before it is added.
        if (mScenesMsgFragment == null) {
            mScenesMsgFragment = new ScenesMsgFragment();
            passPresenter(mScenesMsgFragment);
        }
        if (mActivityMsgFragment == null) {
            mActivityMsgFragment = new ActivityMsgFragment();
            passPresenter(mActivityMsgFragment);
        }
        if (mSystemMsgFragment == null) {
            mSystemMsgFragment = new SystemMsgFragment();
            passPresenter(mSystemMsgFragment);
        }
        showTab(ft, mCurrentType);
        ft.commit();
    }

    /**
     * A tab's child is added when the tab is first shown, so only one child loads at a time: the
     * children share the presenter's use cases, whose request and callback belong to the last call.
     */
    private void addTab(FragmentTransaction ft, Fragment tab, int type) {
        if (!tab.isAdded()) {
            ft.add(R.id.top_view, tab, type == 1 ? TAG_SCENES : type == 2 ? TAG_ACTIVITY : TAG_SYSTEM);
        }
    }

    private void passPresenter(MessageCenterContract.MsgCenterView child) {
        if (mPresenter != null && child != null) {
            child.setPresenter(mPresenter);
        }
    }

    private void showTab(FragmentTransaction ft, int type) {
        mCurrentType = type;
        Fragment[] tabs = {mScenesMsgFragment, mActivityMsgFragment, mSystemMsgFragment};
        for (int i = 0; i < tabs.length; i++) {
            if (i + 1 == type) {
                addTab(ft, tabs[i], type);
                ft.show(tabs[i]);
            } else if (tabs[i].isAdded()) {
                ft.hide(tabs[i]);
            }
        }
        int selected = ContextCompat.getColor(getContext(), R.color.msg_center_tool_bar);
        int normal = ContextCompat.getColor(getContext(), R.color.gray_color);
        mScenesMsgType.setTextColor(type == 1 ? selected : normal);
        mActivityMsgType.setTextColor(type == 2 ? selected : normal);
        mSystemMsgType.setTextColor(type == 3 ? selected : normal);
    }

    @Override
    public void onClick(View v) {
        int type;
        if (v == mFrameLayoutScenes) {
            type = 1;
        } else if (v == mFrameLayoutActivity) {
            type = 2;
        } else if (v == mFrameLayoutSystem) {
            type = 3;
        } else {
            return;
        }
        if (type != mCurrentType && isAdded()) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            showTab(ft, type);
            ft.commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        showUnreadNum();
        getHtml();
    }

    /**
     * A deep link with ?from=&jump= shows the server dialog for "from" and opens "jump". The link
     * is handled once, then removed from the intent.
     */
    private void getHtml() {
        if (getActivity() == null) {
            return;
        }
        Intent intent = getActivity().getIntent();
        Uri data = intent.getData();
        if (data == null || data.isOpaque()) {
            return;
        }
        intent.setData(null);
        String from = data.getQueryParameter("from");
        String jump = data.getQueryParameter("jump");
        if (from != null && !"".equalsIgnoreCase(from) && mPresenter != null) {
            try {
                mPresenter.onLoadNotifyBackDialog(URLDecoder.decode(from, "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                DorvodexLogger.debugAndSave("url scheme from " + e.toString());
            }
        }
        if (jump != null && !"".equalsIgnoreCase(jump)) {
            try {
                Intent intentUrl = new Intent(Intent.ACTION_VIEW, Uri.parse(URLDecoder.decode(jump, "UTF-8")));
                if (intentUrl.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(intentUrl);
                }
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                DorvodexLogger.debugAndSave("url scheme jump " + e.toString());
            }
        }
    }

    /**
     * Badges show the unread counters kept in Constant; 0 hides the badge.
     */
    private void showUnreadNum() {
        if (unbinder == null || mScenesMsgNumSize == null) {
            return;
        }
        setBadge(mScenesMsgNumSize, Constant.SCENES_NOTIFY_NUM);
        setBadge(mActivityMsgNumSize, Constant.ACTIVITY_NOTIFY_NUM);
        setBadge(mSystemMsgNumSize, Constant.SYSTEM_NOTIFY_NUM);
    }

    private void setBadge(TextView badge, int num) {
        if (num > 0) {
            badge.setText(num > 99 ? "99+" : String.valueOf(num));
            badge.setVisibility(View.VISIBLE);
        } else {
            badge.setVisibility(View.INVISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyObjEvent(NotifyObj notifyObj) {
        if (!isAdded() || notifyObj == null) {
            return;
        }
        // A push carries its content; a child's counter reset carries only the type.
        // The children add it only once their lists exist (after their onCreateView).
        if (notifyObj.getTitle() != null) {
            if (notifyObj.getType() == 1 && mScenesMsgFragment != null && mScenesMsgFragment.getView() != null) {
                mScenesMsgFragment.addNotify(notifyObj);
            } else if (notifyObj.getType() == 2 && mActivityMsgFragment != null && mActivityMsgFragment.getView() != null) {
                mActivityMsgFragment.addNotify(notifyObj);
            } else if (notifyObj.getType() == 3 && mSystemMsgFragment != null && mSystemMsgFragment.getView() != null) {
                mSystemMsgFragment.addNotify(notifyObj);
            }
        }
        showUnreadNum();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        unbinder.unbind();
    }

    @Override
    public void setPresenter(@NonNull MessageCenterContract.MsgCenterPresenter presenter) {
        mPresenter = Preconditions.checkNotNull(presenter, "MessageCenterContract.MsgCenterPresenter is null");
        passPresenter(mScenesMsgFragment);
        passPresenter(mActivityMsgFragment);
        passPresenter(mSystemMsgFragment);
    }

    @Override
    public void onUnReadNotifyNum(int notifyType, int notifySize) {
        switch (notifyType) {
            case 1:
                Constant.SCENES_NOTIFY_NUM = notifySize;
                break;
            case 2:
                Constant.ACTIVITY_NOTIFY_NUM = notifySize;
                break;
            case 3:
                Constant.SYSTEM_NOTIFY_NUM = notifySize;
                break;
            default:
                break;
        }
        if (isAdded()) {
            showUnreadNum();
        }
    }

    @Override
    public void onUpToDateNotifyList(int notifyType, @NonNull List<NotifyObj> notifyObjUpToDateList) {
        for (MessageCenterContract.MsgCenterView child : children()) {
            child.onUpToDateNotifyList(notifyType, notifyObjUpToDateList);
        }
    }

    @Override
    public void onLoadedHistoryNotifyList(int notifyType, @NonNull List<NotifyObj> notifyObjHistoryList) {
        for (MessageCenterContract.MsgCenterView child : children()) {
            child.onLoadedHistoryNotifyList(notifyType, notifyObjHistoryList);
        }
    }

    @Override
    public void onError(int notifyType, int errorCode, @Nullable String errorMsg) {
        for (MessageCenterContract.MsgCenterView child : children()) {
            child.onError(notifyType, errorCode, errorMsg);
        }
    }

    @Override
    public void showMsgCenterDialog(@NonNull DialogInfo dialogInfo) {
        if (isAdded() && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showInterfaceDialog(dialogInfo);
        }
    }

    private MessageCenterContract.MsgCenterView[] children() {
        if (mScenesMsgFragment == null) {
            return new MessageCenterContract.MsgCenterView[0];
        }
        return new MessageCenterContract.MsgCenterView[]{mScenesMsgFragment, mActivityMsgFragment, mSystemMsgFragment};
    }
}
