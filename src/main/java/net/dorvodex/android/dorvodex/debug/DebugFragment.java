/*
 * Top-level debug screen: a ViewPager with four child pages kept in step with a TabLayout, a
 * switch that stores a debug on/off flag, and the activity's toolbar. onCreateView binds the
 * views, casts the host activity to DebugActivity, then builds the pager and switch before
 * installing the toolbar. Paging and tab clicks each update the other through the listener methods
 * at the bottom. The switch reads and writes a boolean preference under the key "debug" through
 * SharePreFile and logs each change.
 */
package net.dorvodex.android.dorvodex.debug;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cc.calmenix.android_firewall.R;

import net.dorvodex.android.dorvodex.debug.netinfo.DebugIpDirectInfo;
import net.dorvodex.android.dorvodex.debug.netinfo.DebugNetworkInfoShow;
import net.dorvodex.android.dorvodex.util.DorvodexLogger;
import net.dorvodex.android.dorvodex.util.DorvodexUtil;
import net.dorvodex.android.dorvodex.util.SharePreFile;

/**
 * debug界面
 */

public class DebugFragment extends Fragment implements ViewPager.OnPageChangeListener, TabLayout.OnTabSelectedListener {

    @BindView(R.id.viewPager)
    ViewPager mViewPager;

    @BindView(R.id.tabLayout)
    TabLayout mTabLayout;

    @BindView(R.id.switch1)
    SwitchCompat mSwitch;

    @BindView(R.id.setting_toolbar)
    Toolbar mSettingToolbar;

    Unbinder unbinder;
    /**
     * Set in onCreateView before initToolbar uses it; the cast throws ClassCastException if the
     * host is any other activity.
     */
    private DebugActivity mActivity;
    /**
     * Page fragments are created once per DebugFragment and handed out by the adapter, so each
     * page keeps its fields while the pager rebuilds its views.
     */
    private DebugNetworkInfoShow mInputFragment = new DebugNetworkInfoShow();
    private DebugDnsResolveFragment mLogFragment = new DebugDnsResolveFragment();
    private DebugIpDirectInfo mIpDirectInfo = new DebugIpDirectInfo();
    private DebugPingFragment mPingFragment = new DebugPingFragment();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View inflate = inflater.inflate(R.layout.debug_fragment, container, false);
        unbinder = ButterKnife.bind(this, inflate);
        // Must run before initToolbar, which calls setSupportActionBar on this activity.
        mActivity = (DebugActivity) getActivity();
        initUI();
        initToolbar();
        return inflate;
    }

    private void initToolbar() {
        mActivity.setSupportActionBar(mSettingToolbar);
        ActionBar supportActionBar = mActivity.getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setTitle(getResources().getString(R.string.debug_title));
            // Elevation is 4dp converted to pixels for the current screen density.
            supportActionBar.setElevation(DorvodexUtil.dip2px(4.0F, getContext()));
        }
    }

    private void initUI() {
        mViewPager.addOnPageChangeListener(this);
        mTabLayout.addOnTabSelectedListener(this);
        // The child fragment manager ties the pages to this fragment; FragmentPagerAdapter calls
        // getItem only for a page it has not yet added, and getCount limits positions to 0 through
        // 3.
        mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Fragment fragment = null;
                switch (position) {
                    case 0:
                        fragment = mInputFragment;
                        break;
                    case 1:
                        fragment = mLogFragment;
                        break;
                    case 2:
                        fragment = mIpDirectInfo;
                        break;
                    case 3:
                        fragment = mPingFragment;
                        break;
                }
                return fragment;
            }

            @Override
            public int getCount() {
                return 4;
            }
        });

        // The initial state is set before the listener is attached, so restoring it writes no
        // preference and logs nothing.
        mSwitch.setChecked(SharePreFile.getBoolean(getContext(), "debug", false));
        mSwitch.setText(getResources().getString(mSwitch.isChecked() ? R.string.debug_is_open : R.string.debug_is_close));

        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Persists the new value first, then logs it; the label below follows the same
                // state.
                SharePreFile.putBoolean(getContext(), "debug", isChecked);
                DorvodexLogger.debugAndSave("debug页面调试功能是否打开 ：" + isChecked);
                if (isChecked) {
                    mSwitch.setText(getResources().getString(R.string.debug_is_open));
                } else {
                    mSwitch.setText(getResources().getString(R.string.debug_is_close));
                }
                mSwitch.setChecked(isChecked);
            }
        });
    }

    /**
     * Returns a new fragment on every call; nothing is shared between instances.
     */
    public static DebugFragment getInstance() {
        return new DebugFragment();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Pager to tab: selecting the tab calls onTabSelected, which sets the pager to the
        // position it already shows.
        TabLayout.Tab tabAt = mTabLayout.getTabAt(position);
        if (tabAt != null) {
            tabAt.select();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Tab to pager: the tab's position is used directly as the page index.
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }


}
