/*
 * Starts the VPN for the current account when the connector is idle. Execution reads the connector
 * state, loads the account, asks the settings repository whether DNS blocking is on, and then
 * calls vpnStart with the account's gear and registration IDs and that flag. Each step runs inside
 * the previous step's callback, so this order is fixed.
 */
package net.dorvodex.android.dorvodex.home.domain.usecase;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gdata.util.common.base.Preconditions;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.data.Account;
import net.dorvodex.android.dorvodex.data.DialogInfo;
import net.dorvodex.android.dorvodex.data.source.AccountDataSource;
import net.dorvodex.android.dorvodex.data.source.AccountRepository;
import net.dorvodex.android.dorvodex.data.source.SettingsDataSource;
import net.dorvodex.android.dorvodex.data.source.SettingsRepository;
import net.dorvodex.android.dorvodex.service.Connector;
import net.dorvodex.android.dorvodex.service.VpnState;

import org.json.JSONObject;

public class ConnectVpn extends UseCase<ConnectVpn.RequestValues, ConnectVpn.ResponseValue> {
    private AccountRepository mRepository;
    private SettingsRepository mSettingRepository;

    public static final class RequestValues implements UseCase.RequestValues {
        /**
         * Holds the application context rather than the one passed in, so a request built from an
         * Activity does not keep that Activity referenced.
         */
        private final Context mAppContext;

        public RequestValues(@NonNull Context context) {
            // Preconditions.checkNotNull throws NullPointerException with this message when
            // context is null, before getApplicationContext is reached.
            Context ctx = Preconditions.checkNotNull(context, "context is null");
            mAppContext = ctx.getApplicationContext();
        }

        Context getAppContext() {
            return mAppContext;
        }
    }

    public static final class ResponseValue implements UseCase.ResponseValue {
    }

    public ConnectVpn(AccountRepository repository, SettingsRepository settingRepository) {
        mRepository = repository;
        mSettingRepository = settingRepository;

    }

    @Override
    public void executeUseCase(RequestValues requestValues) {
        final Context context = requestValues.getAppContext();
        Connector connector = Connector.getInstance(context);
        VpnState state = connector.vpnState();
        // Any other state, such as CONNECTED, makes the call a no-op, so a running connection is
        // not restarted.
        if (state == VpnState.NORMAL || state == VpnState.DISCONNECTED) {
            mRepository.loadAccount(false, new AccountDataSource.LoadAccountCallback() {
                @Override
                public void onAccountLoaded(@NonNull Account account, @Nullable DialogInfo dialogInfo) {


                    mSettingRepository.queryBlockDNS(new SettingsDataSource.QueryBlockDNSMsgResultCallBack() {
                        @Override
                        public void onIsBlockDNS(boolean isBlockDNS) {
                            connector.vpnStart(context, account.getGearId(), account.getRegId(), isBlockDNS);
                        }

                        @Override
                        public void onNoBlockDNSRecord(boolean isBlockDNS) {
                            connector.vpnStart(context, account.getGearId(), account.getRegId(), isBlockDNS);
                        }
                    });
                }

                @Override
                public void onLoadFailed(int statusCode, String errMsg, @Nullable JSONObject shark) {

                }

                @Override
                public void onRidNotMatch() {

                }
            });
        }
    }
}
