package net.dorvodex.android.dorvodex.receiver.domain.usecase;

import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.constant.Constant;
import net.dorvodex.android.dorvodex.data.Account;
import net.dorvodex.android.dorvodex.data.DialogInfo;
import net.dorvodex.android.dorvodex.data.source.AccountDataSource;
import net.dorvodex.android.dorvodex.data.source.AccountRepository;
import net.dorvodex.android.dorvodex.data.source.SettingsDataSource;
import net.dorvodex.android.dorvodex.data.source.SettingsRepository;
import net.dorvodex.android.dorvodex.home.HomeActivity;
import net.dorvodex.android.dorvodex.service.Connector;
import net.dorvodex.android.dorvodex.service.ControllerService;
import net.dorvodex.android.dorvodex.service.VpnState;
import net.dorvodex.android.dorvodex.util.DorvodexLogger;

import org.json.JSONObject;

import static com.google.gdata.util.common.base.Preconditions.checkNotNull;

/**
 * Starts the VPN at boot when the connector is idle: it loads the account, asks the settings
 * repository whether DNS blocking is on, then starts ControllerService and either starts the VPN
 * or opens HomeActivity to ask for VPN consent. Account loading and the DNS query report through
 * callbacks, and startVPN runs from the innermost one. The context and connector are stored in
 * fields by executeUseCase and read later by startVPN.
 */
public class BootStartVpn extends UseCase<BootStartVpn.RequestValues, BootStartVpn.ResponseValue> {

    /**
     * Written on each execution before any callback can run, so startVPN always sees the values of
     * the current request.
     */
    private Connector mConnector;
    private Context mContext;

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        // The application context is kept so starting services and activities does not depend on
        // the receiver's short-lived context.
        mContext = requestValues.getAppContext().getApplicationContext();
        mConnector = requestValues.getConnector();

        AccountRepository accountRepository = requestValues.getAccountRepository();

        final SettingsRepository settingsRepository = requestValues.getSettingsRepository();

        VpnState vpnState = mConnector.vpnState();

        // Only NORMAL or DISCONNECTED start a connection; any other state leaves the VPN alone.
        if (vpnState == VpnState.NORMAL || vpnState == VpnState.DISCONNECTED) {
            // onRidNotMatch and onLoadFailed do nothing, so when the account cannot be loaded no
            // VPN is started and nothing is logged.
            accountRepository.loadAccount(new AccountDataSource.LoadAccountCallback() {
                @Override
                public void onRidNotMatch() {

                }

                @Override
                public void onAccountLoaded(@NonNull final Account account, @Nullable DialogInfo dialogInfo) {
                    // Both outcomes start the VPN with the flag the repository passes, so a
                    // missing record still proceeds.
                    settingsRepository.queryBlockDNS(new SettingsDataSource.QueryBlockDNSMsgResultCallBack() {
                        @Override
                        public void onIsBlockDNS(boolean isBlockDNS) {
                            startVPN(account, isBlockDNS);
                        }

                        @Override
                        public void onNoBlockDNSRecord(boolean isBlockDNS) {
                            startVPN(account, isBlockDNS);
                        }
                    });

                }

                @Override
                public void onLoadFailed(int statusCode, String errMsg, @Nullable JSONObject jsonObject) {

                }

            });
        }
    }

    private void startVPN(Account account, boolean isBlockDNS) {
        try {
            // The controller service is started first with the gear id, reg id and DNS flag; a
            // failure is only logged and the VPN steps below still run.
            Intent i = new Intent(mContext.getApplicationContext(), ControllerService.class);
            i.putExtra("gid", account.getGearId());
            i.putExtra("rid", account.getRegId());
            i.putExtra("block_dns", isBlockDNS);
            // From Android O a background start must use startForegroundService, which requires
            // the service to call startForeground soon after.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mContext.startForegroundService(i);
            } else {
                mContext.startService(i);
            }
        } catch (Exception e) {
            DorvodexLogger.debugAndSave("Controller service  : start fail == " + e.getMessage());
        }

        Intent vpnPrepare;
        try {
            // VpnService.prepare returns null when consent is already granted and an Intent when
            // the user must still approve; an exception ends the attempt after logging.
            vpnPrepare = VpnService.prepare(mContext);
        } catch (IllegalStateException e) {
            DorvodexLogger.debugAndSave("BootStartVpn", "vpn prepare", e.getMessage());
            return;
        } catch (Exception e) {
            DorvodexLogger.debugAndSave("ControllerService", "vpn prepare", e.getMessage());
            return;
        }

        // Consent cannot be shown from here, so the home screen is brought up instead;
        // FLAG_ACTIVITY_NEW_TASK is needed when starting an activity from a non-activity context.
        if (vpnPrepare != null) {

            // Records in a static field that VPN consent is still to be requested.
            Constant.ASK_VPN_PREPARE_PERMISSION = true;

            Intent intent = new Intent(mContext, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mContext.startActivity(intent);

            DorvodexLogger.debugAndSave("开机启动, vpn没有授权");
        } else {
            // Consent exists, so the VPN starts directly with the same account ids and DNS flag
            // given to the controller service.
            mConnector.vpnStart(mContext, account.getGearId(), account.getRegId(), isBlockDNS);

            DorvodexLogger.debugAndSave("开机启动, vpn授权成功");
        }
    }

    /**
     * Carries the four collaborators the use case needs; each is checked non-null on construction,
     * failing with a message.
     */
    public static final class RequestValues implements UseCase.RequestValues {

        private final Context mAppContext;
        private final Connector mConnector;
        private final AccountRepository mAccountRepository;
        private final SettingsRepository mSettingsRepository;

        public RequestValues(@NonNull Context context,
                             @NonNull Connector connector,
                             @NonNull AccountRepository accountRepository,
                             @NonNull SettingsRepository settingsRepository) {
            // Checked before getApplicationContext so a null context fails with this message
            // rather than a bare NullPointerException.
            checkNotNull(context, "context is null");
            mAppContext = context.getApplicationContext();
            mConnector = checkNotNull(connector, "connector is null");
            mAccountRepository = checkNotNull(accountRepository, "accountRepository is null");
            mSettingsRepository = checkNotNull(settingsRepository, "SettingsRepository is null");
        }

        public SettingsRepository getSettingsRepository() {
            return mSettingsRepository;
        }

        Context getAppContext() {
            return mAppContext;
        }

        public Connector getConnector() {
            return mConnector;
        }

        public AccountRepository getAccountRepository() {
            return mAccountRepository;
        }
    }

    /**
     * Carries no data; the use case reports nothing through its result.
     */
    public static final class ResponseValue implements UseCase.ResponseValue {
    }
}
