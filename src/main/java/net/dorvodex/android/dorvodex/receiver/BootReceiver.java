/*
 * Starts the VPN after the device finishes booting, unless the user turned boot start off. The
 * receiver builds the connector and the account and settings repositories from the application
 * context and hands them to the presenter, which runs the BootStartVpn use case through the shared
 * UseCaseHandler.
 */
package net.dorvodex.android.dorvodex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.dorvodex.android.dorvodex.UseCaseHandler;
import net.dorvodex.android.dorvodex.data.source.AccountRepository;
import net.dorvodex.android.dorvodex.data.source.SettingsRepository;
import net.dorvodex.android.dorvodex.data.source.local.AccountLocalDataSource;
import net.dorvodex.android.dorvodex.data.source.local.SettingsLocalDataSource;
import net.dorvodex.android.dorvodex.data.source.remote.AccountRemoteDataSource;
import net.dorvodex.android.dorvodex.data.source.remote.SettingsRemoteDataSource;
import net.dorvodex.android.dorvodex.receiver.domain.usecase.BootStartVpn;
import net.dorvodex.android.dorvodex.receiver.domain.usecase.ReportAppChanged;
import net.dorvodex.android.dorvodex.service.Connector;
import net.dorvodex.android.dorvodex.util.DorvodexLogger;
import net.dorvodex.android.dorvodex.util.SharePreFile;

/**
 * receive: on Boot completed
 */

public class BootReceiver extends BroadcastReceiver {
    /**
     * The presenter is built with a fresh ReportAppChanged and BootStartVpn, but this receiver
     * only ever calls bootStartVpn on it.
     */
    private ReceiverPresenter mPresenter = new ReceiverPresenter(UseCaseHandler.getInstance(), new ReportAppChanged(), new BootStartVpn());

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // equalsIgnoreCase returns false for a null action, so a broadcast with no action is
        // ignored here without a separate null check.
        if (Intent.ACTION_BOOT_COMPLETED.equalsIgnoreCase(action)) {
            DorvodexLogger.debugAndSave("开机启动接收到广播事件");
            // A missing "BootConnect" preference counts as true, so boot start is on until the
            // user stores false.
            boolean isBootConnect = SharePreFile.getBoolean(context, "BootConnect", true);
            if (!isBootConnect) {
                DorvodexLogger.debugAndSave("用户关掉了开机自启动按钮");
                return;
            }

            // Connector instance
            Connector connector = Connector.getInstance(context);
            // AccountRepository instance
            AccountRepository accountRepository = AccountRepository.getInstance(
                    AccountRemoteDataSource.getInstance(context.getApplicationContext()),
                    AccountLocalDataSource.getInstance(context.getApplicationContext()));
            // SettingsRepository instance
            SettingsRepository settingsRepository = SettingsRepository.getInstance(
                    SettingsRemoteDataSource.getInstance(context.getApplicationContext()),
                    SettingsLocalDataSource.getInstance(context.getApplicationContext())
            );

            // start vpn
            mPresenter.bootStartVpn(context, connector, accountRepository, settingsRepository);
        }
    }
}
