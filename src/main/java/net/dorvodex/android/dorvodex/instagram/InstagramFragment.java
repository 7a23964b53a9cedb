/*
 * Runs the main Instagram screen with three tabs in a ViewPager. initUI first checks the VPN
 * state. If it is not connected, it shows a modal dialog whose buttons lead back home and skips
 * the rest of the setup. Otherwise it installs the pager adapter, links the TabLayout and posts an
 * InsTabEvent on the EventBus whenever a tab is selected, plus once for the first tab. Presenter
 * results are forwarded by loadInsList as EventBus posts rather than drawn here, and the search
 * icon opens InsSearchActivity and finishes this activity.
 */
package net.dorvodex.android.dorvodex.instagram;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cc.calmenix.android_firewall.R;

import net.dorvodex.android.dorvodex.base.BaseFragment;
import net.dorvodex.android.dorvodex.instagram.adapter.InsViewPagerAdapter;
import net.dorvodex.android.dorvodex.instagram.domain.model.InsItem;
import net.dorvodex.android.dorvodex.instagram.domain.model.InsTabEvent;
import net.dorvodex.android.dorvodex.login.LoginActivity;
import net.dorvodex.android.dorvodex.service.Connector;
import net.dorvodex.android.dorvodex.service.VpnState;
import net.dorvodex.android.dorvodex.util.DorvodexLogger;
import net.dorvodex.android.dorvodex.util.DorvodexUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 主fragment
 */
public class InstagramFragment extends BaseFragment implements InstagramContract.View
{
    /**
     * Set in initUI from getActivity; the cast ties this fragment to InstagramActivity.
     */
    private InstagramActivity mActivity;

    private InstagramContract.Presenter mPresenter;

    /**
     * Kept so that onDestroyView can dismiss the VPN dialog if it is still on screen.
     */
    private Dialog mDialog;

    Unbinder unbinder;

    @BindView(R.id.ins_toolbar)
    Toolbar mToolbar;

    @BindView(R.id.ins_tab_layout)
    TabLayout mTabLayout;

    @BindView(R.id.ins_view_pager)
    ViewPager mViewPager;

    @BindView(R.id.ins_search)
    ImageView mInsSearch;

    @BindView(R.id.ins_group_ll)
    LinearLayout mInsGroupLl;

    /**
     * Tab titles in page order 0, 1, 2, read from string resources and passed to the pager
     * adapter.
     */
    private String[] mTitles;
    private InsViewPagerAdapter mAdapter;

    /**
     * Guards the one-time InsTabEvent(0) post in onPageScrolled; it starts true and is never set
     * back.
     */
    private boolean mIsFirstLoad = true;

    /**
     * 初始化toolbar
     */
    private void initToolbar()
    {
        mActivity.setSupportActionBar(mToolbar);
        ActionBar actionBar = mActivity.getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);//给返回按钮
        }
    }

    private void initUI()
    {
        mActivity = (InstagramActivity) getActivity();

        mTitles = new String[]{getResources().getString(R.string.ins_tab_mm), getResources().getString(R.string.ins_tab_wh),
                getResources().getString(R.string.ins_tab_xq)};

        // getActivity is null when the fragment is detached; then the VPN check and the adapter
        // setup are both skipped.
        if (mActivity != null)
        {
            //vpn未连接时提示用户，不再初始化后续界面
            if (Connector.getInstance(mActivity).vpnState() != VpnState.CONNECTED)
            {
                // Returning here leaves the pager without an adapter and without the tab and page
                // listeners registered below.
                insDialog();
                return;
            } else
            {
                //如果vpn在连接状态
                mAdapter = new InsViewPagerAdapter(mActivity.getSupportFragmentManager(), mTitles);
                mViewPager.setAdapter(mAdapter);
                // setupWithViewPager creates one tab per adapter page from its titles and keeps
                // tab selection and swiping in step.
                mTabLayout.setupWithViewPager(mViewPager); //tab要实现tab栏联动效果就需要添加给指定的viewpager
                // MODE_FIXED spreads the tabs across the full width instead of letting them
                // scroll.
                mTabLayout.setTabMode(TabLayout.MODE_FIXED);
            }
        }

        //当viewpager最少要保留几个
        mViewPager.setOffscreenPageLimit(3);

        //设置toolbar上搜索icon的背景
        DorvodexUtil.setIconBackground(getContext(), mInsSearch);

        //当选中tab
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                // The event carries the tab index, 0 to 2, so subscribers on the default bus can
                // tell which page became current.
                EventBus.getDefault().post(new InsTabEvent(tab.getPosition()));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {

            }
        });


        //当改变view page的时候
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2)
            {
                // tab的第一个position== 0
                if (arg0 == 0 && mIsFirstLoad)
                {
                    // This listener is added after the first tab is already selected, so
                    // onTabSelected does not report tab 0 at start; the first scroll callback at
                    // page 0 posts that event once instead.
                    mIsFirstLoad = false;
                    EventBus.getDefault().post(new InsTabEvent(0));
                }
            }

            @Override
            public void onPageSelected(int arg0)
            {
                // Only a debug trace; other code learns about selection through onTabSelected.
                DorvodexLogger.debugNoSave("tab position == " + arg0);
            }

            @Override
            public void onPageScrollStateChanged(int arg0)
            {

            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.ins_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);
        // initUI must run before initToolbar, because it sets mActivity, which initToolbar uses to
        // call setSupportActionBar.
        initUI();
        initToolbar();
        return view;
    }

    @OnClick({R.id.ins_search})
    public void onClick(View view)
    {
        switch (view.getId())
        {
            //点击右上角的search
            case R.id.ins_search:
                // This activity finishes once search starts, so the way back goes through
                // InsSearchActivity.backInsPage, which starts InstagramActivity again.
                startActivity(new Intent(mActivity, InsSearchActivity.class));
                mActivity.finish();
                break;
            default:
                break;
        }
    }

    public static InstagramFragment getInstance()
    {
        return new InstagramFragment();
    }

    @Override
    public void setPresenter(@NonNull InstagramContract.Presenter presenter)
    {
        mPresenter = presenter;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Dismissing here keeps the dialog from staying on screen after the view it was built for
        // is gone.
        if (mDialog != null && mDialog.isShowing())
        {
            mDialog.dismiss();
        }
        unbinder.unbind();
    }

    /**
     * 选择ins,当vpn断开链接的时候弹出
     */
    private void insDialog()
    {
        if (!isAdded() && mDialog != null && mDialog.isShowing())
        {
            return;
        }

        // Any exception while building or showing the dialog is caught and ignored, and the screen
        // is then left without the dialog.
        try
        {
            mDialog = new Dialog(mActivity);
            // With both cancel flags false, the back key and outside touches do not close the
            // dialog; only its two buttons do.
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setCancelable(false);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (mDialog.getWindow() != null)
            {
                // A ColorDrawable of 0x00000000 is fully transparent, so only the dialog layout
                // itself is drawn.
                mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
            }
            mDialog.setContentView(R.layout.ins_show_dialog);
            mDialog.setCanceledOnTouchOutside(false);

            mDialog.findViewById(R.id.ins_dialog_cancel).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    //取消
                    if (isAdded())
                    {
                        // Cancel and confirm do the same thing: they go back to the home page and
                        // dismiss the dialog, and only while the fragment is attached.
                        mActivity.backHomePage();
                        if (mDialog.isShowing())
                        {
                            mDialog.dismiss();
                        }
                    }
                }
            });
            mDialog.findViewById(R.id.ins_dialog_sure).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (isAdded())
                    {

                        mActivity.backHomePage();
                        if (mDialog.isShowing())
                        {
                            mDialog.dismiss();
                        }
                    }
                }
            });
            mDialog.show();
        } catch (Exception e)
        {

        }
    }

    @Override
    public void onError(int stateCode, @Nullable String msg)
    {
        if (isAdded())
        {
            DorvodexLogger.debugNoSave("ins error");
            // A null or empty message is only logged and shows no Snackbar.
            if (!TextUtils.isEmpty(msg) && isAdded())
            {
                Snackbar.make(mInsGroupLl, msg, Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void loadInsList(@NonNull InsItem insItem)
    {
        if (isAdded())
        {
            // The InsItem itself is posted to the default EventBus for whatever subscribers are
            // registered for it; this fragment draws no list.
            EventBus.getDefault().post(insItem);
            DorvodexLogger.debugNoSave("ins load ins list");
        }
    }

    @Override
    public void ridNotMatch()
    {
        if (isAdded())
        {
            DorvodexLogger.debugNoSave("ins rid not match");
            // Same flow as in InsSearchFragment: the activity's resetSharePreFile runs before the
            // toast, then LoginActivity starts in a cleared task with deviceRemoved set to "yes".
            mActivity.resetSharePreFile();
            String debug_msg = getString(R.string.common_msg_device_removed_from_account);
            Toast.makeText(getActivity(), debug_msg, Toast.LENGTH_SHORT).show();

            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.putExtra("deviceRemoved", "yes");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            mActivity.finish();
            mActivity.overridePendingTransition(R.anim.animation_enter_home, R.anim.animation_leave_home);
        }
    }
}
