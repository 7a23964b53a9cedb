/*
 * Hosts the purchase screen: after the layout is set, it reuses or adds a BuyFragment in the
 * buy_root_layout container. It then builds the account, payment, settings and IP-list
 * repositories, each from a remote and a local data source on the application context. It hands
 * the fragment, the shared UseCaseHandler and five use cases built on those repositories to a new
 * BuyPresenter. The presenter is only constructed here and is not kept in a field. Back presses
 * close an open drawer first, otherwise return home before the default back handling.
 */
package net.dorvodex.android.dorvodex.purchase;

import android.os.Bundle;

import cc.calmenix.android_firewall.R;

import net.dorvodex.android.dorvodex.UseCaseHandler;
import net.dorvodex.android.dorvodex.base.BaseActivity;
import net.dorvodex.android.dorvodex.data.source.AccountRepository;
import net.dorvodex.android.dorvodex.data.source.IpListRepository;
import net.dorvodex.android.dorvodex.data.source.PaymentRepository;
import net.dorvodex.android.dorvodex.data.source.SettingsRepository;
import net.dorvodex.android.dorvodex.data.source.local.AccountLocalDataSource;
import net.dorvodex.android.dorvodex.data.source.local.IpListLocalDataSource;
import net.dorvodex.android.dorvodex.data.source.local.PaymentLocalDataSource;
import net.dorvodex.android.dorvodex.data.source.local.SettingsLocalDataSource;
import net.dorvodex.android.dorvodex.data.source.remote.AccountRemoteDataSource;
import net.dorvodex.android.dorvodex.data.source.remote.IpListRemoteDataSource;
import net.dorvodex.android.dorvodex.data.source.remote.PaymentRemoteDataSource;
import net.dorvodex.android.dorvodex.data.source.remote.SettingsRemoteDataSource;
import net.dorvodex.android.dorvodex.purchase.domain.usecase.GetChannelList;
import net.dorvodex.android.dorvodex.purchase.domain.usecase.GetNotifyBack;
import net.dorvodex.android.dorvodex.purchase.domain.usecase.GetServiceList;
import net.dorvodex.android.dorvodex.purchase.domain.usecase.GetUserInfo;
import net.dorvodex.android.dorvodex.purchase.domain.usecase.RefreshBuyHostIp;
import net.dorvodex.android.dorvodex.util.ActivityUtils;

public class BuyActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy);
        // initUI must run after setContentView so the buy_root_layout container exists when a new
        // fragment is added to it.
        initUI();
    }

    private void initUI() {
        BuyFragment mBuyRootLayout = (BuyFragment) getSupportFragmentManager()
                .findFragmentById(R.id.buy_root_layout);
        // When the activity is recreated, the fragment manager restores the fragment already
        // attached to the container, so a new one is added only when none is found, avoiding a
        // second copy.
        if (mBuyRootLayout == null) {
            mBuyRootLayout = BuyFragment.getInstance();
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(),
                    mBuyRootLayout, R.id.buy_root_layout);
        }

        // Create the presenter
        AccountRepository accountRepos = AccountRepository.getInstance(
                AccountRemoteDataSource.getInstance(getApplicationContext()),
                AccountLocalDataSource
                .getInstance(getApplicationContext())
        );

        PaymentRepository paymentRepos = PaymentRepository.getInstance(
                PaymentRemoteDataSource.getInstance(getApplicationContext()),
                PaymentLocalDataSource
                        .getInstance(getApplicationContext())
        );

        SettingsRepository settingsRepository = SettingsRepository
                .getInstance(SettingsRemoteDataSource
                                .getInstance(getApplicationContext()),
                        SettingsLocalDataSource
                                .getInstance(getApplicationContext()));

        IpListRepository ipListRepository = IpListRepository.getInstance(
                IpListRemoteDataSource.getInstance(getApplicationContext()),
                IpListLocalDataSource.getInstance(getApplicationContext())
        );

        // A presenter is built on every onCreate, including when the fragment was restored, so
        // each fragment instance gets a fresh presenter wired to the same repository instances
        // obtained above.
        new BuyPresenter(
                mBuyRootLayout,
                new GetUserInfo(accountRepos),
                UseCaseHandler.getInstance(),
                new GetServiceList(paymentRepos),
                new GetChannelList(paymentRepos),
                new GetNotifyBack(settingsRepository),
                new RefreshBuyHostIp(ipListRepository)
        );

    }

    @Override
    public void onBackPressed() {
        // 菜单开启的话，关闭菜单
        if (isOpenDrawer()) {
            closeDrawer();
        } else {
            // Going home happens before the default back handling, which only runs if the activity
            // has not started finishing by then.
            backHomePage();
            if (!isFinishing()) {// 防止该Activity已被释放的情况
                super.onBackPressed();
            }
        }

    }

}
