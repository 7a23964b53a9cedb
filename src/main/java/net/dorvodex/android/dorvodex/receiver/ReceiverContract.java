package net.dorvodex.android.dorvodex.receiver;

import android.content.Context;
import android.support.annotation.NonNull;

import net.dorvodex.android.dorvodex.BasePresenter;
import net.dorvodex.android.dorvodex.data.source.AccountRepository;
import net.dorvodex.android.dorvodex.data.source.SettingsRepository;
import net.dorvodex.android.dorvodex.service.Connector;

/**
 * Defines the two operations the broadcast receivers ask of their presenter: reporting an app
 * change and starting the VPN at boot.
 */
interface ReceiverContract {
    interface Presenter extends BasePresenter {
        void reportAppChanged(@NonNull Context context, String packageName, String action);

        /**
         * The caller supplies all collaborators, so the presenter holds no repositories itself.
         */
        void bootStartVpn(@NonNull Context context, @NonNull Connector connector, @NonNull AccountRepository accountRepository, @NonNull SettingsRepository settingsRepository);
    }
}
