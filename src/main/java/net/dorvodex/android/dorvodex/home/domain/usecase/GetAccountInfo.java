/*
 * Loads the account, registers its IDs with Crashlytics and Umeng push, copies it into an
 * AccountInfo, and reports it with any dialog and the DNS-blocking flag. Before loading, a shared
 * static timestamp decides whether the repository is first told to refresh, which throttles
 * refreshes across all instances. The caller gets the result only after both callbacks have run:
 * the account load, then the block-DNS query nested inside it. Load failures and registration-ID
 * mismatches are forwarded to the use-case callback unchanged.
 */
package net.dorvodex.android.dorvodex.home.domain.usecase;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cc.calmenix.android_firewall.utils.DeviceState;

import com.crashlytics.android.Crashlytics;
import com.google.gdata.util.common.base.Preconditions;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.data.Account;
import net.dorvodex.android.dorvodex.data.DialogInfo;
import net.dorvodex.android.dorvodex.data.source.AccountDataSource;
import net.dorvodex.android.dorvodex.data.source.AccountRepository;
import net.dorvodex.android.dorvodex.data.source.SettingsDataSource;
import net.dorvodex.android.dorvodex.data.source.SettingsRepository;
import net.dorvodex.android.dorvodex.home.domain.model.AccountInfo;
import net.dorvodex.android.dorvodex.util.DorvodexLogger;

import org.json.JSONObject;

// 从库中读取 AccountInfo 对象。
// 对于加载账户失败的情况， onError() 会被调用
public class GetAccountInfo extends UseCase<GetAccountInfo.RequestValue, GetAccountInfo.ResponseValue> {
    public static final class RequestValue implements UseCase.RequestValues {

    }

    public static final class ResponseValue implements UseCase.ResponseValue {
        // 从数据层读取出来之后，Account 对象会被转换为单纯的，不包含具体业务的
        // AccountInfo 对象，使得之上的层次免于处理感知诸如数据冗余缓存的问题
        private AccountInfo mAccountInfo;
        private DialogInfo mDialogInfo;
        private boolean mBlockDNS;//true open block. false not
        public ResponseValue(AccountInfo accountInfo, DialogInfo dialogInfo, boolean blockDNS) {
            mAccountInfo = accountInfo;
            mDialogInfo = dialogInfo;
            mBlockDNS = blockDNS;
        }

        public boolean isBlockDNS(){
            return mBlockDNS;
        }

        public DialogInfo getDialogInfo() {
            return mDialogInfo;
        }

        public AccountInfo getAccountInfo() {
            return mAccountInfo;
        }
    }

    /**
     * Static, so every GetAccountInfo instance shares one refresh schedule; 0 means no call has
     * run yet.
     */
    private static long sRefreshTimestamp = 0L;
    private AccountRepository mRepository;
    private SettingsRepository mSettingsRepository;
    private Context mContext;

    public GetAccountInfo(@NonNull AccountRepository repository, @NonNull SettingsRepository settingsRepository, @NonNull Context context) {
        // Each dependency is checked at construction, so a null fails here with a
        // NullPointerException rather than later inside a callback.
        mRepository = Preconditions.checkNotNull(repository, "AccountRepository is null");
        mSettingsRepository = Preconditions.checkNotNull(settingsRepository, "SettingsRepository is null");
        mContext = Preconditions.checkNotNull(context, "Context is null");
    }

    @Override
    protected void executeUseCase(final RequestValue requestValues) {
        final long sRefreshInterval = 20L * 1000L;
        // Worked trace: a first call at t=0s sets the stamp to 20s, so the next refresh needs a
        // call after 40s. Once a refresh happens at, say, 45s, the stamp becomes 45s and the next
        // refresh needs a call after 65s.
        if (sRefreshTimestamp == 0L) {
            sRefreshTimestamp = System.currentTimeMillis() + sRefreshInterval;
        } else if (sRefreshTimestamp + sRefreshInterval < System.currentTimeMillis()) {
            // Auto refresh account info every 20 seconds if expired
            mRepository.refreshAccount();
            // Reset after the refresh, so calls within the next 20 seconds only load and do not
            // refresh.
            sRefreshTimestamp = System.currentTimeMillis();
        }
        mRepository.loadAccount(new AccountDataSource.LoadAccountCallback() {
            @Override
            public void onAccountLoaded(@NonNull Account account, @Nullable DialogInfo dialogInfo) {
                // Logging and push registration run before the result is built and do not affect
                // it; their outcomes are only logged.
                logUser(account);
                pushUmeng(account);

                final AccountInfo info = new AccountInfo();
                info.setGearId(account.getGearId());
                info.setRegId(account.getRegId());
                info.setFlow(account.getFlow());
                info.setEndDate(account.getEndDate());
                info.setNb(account.getNb());
                info.setDateFlow(account.getDateFlow());
                info.setLessFlow(account.getLess());
                info.setNeedAlert(account.getNeedAlert());

                // onSuccess fires from inside this query, so the response carries the DNS flag
                // alongside the account. Both branches build the same response with whichever flag
                // they receive.
                mSettingsRepository.queryBlockDNS(new SettingsDataSource.QueryBlockDNSMsgResultCallBack() {
                    @Override
                    public void onIsBlockDNS(boolean isBlockDNS) {
                        getUseCaseCallBack().onSuccess(new ResponseValue(info,dialogInfo,isBlockDNS));
                    }

                    @Override
                    public void onNoBlockDNSRecord(boolean isBlockDNS) {
                        getUseCaseCallBack().onSuccess(new ResponseValue(info,dialogInfo,isBlockDNS));
                    }
                });


            }

            @Override
            public void onLoadFailed(int statusCode, String errMsg, @Nullable JSONObject body) {
                // The JSON body is dropped; only the status code and message reach the caller.
                getUseCaseCallBack().onError(statusCode, errMsg);
            }

            @Override
            public void onRidNotMatch() {
                getUseCaseCallBack().onRidNotMatch();
            }
        });
    }

    private void pushUmeng(@NonNull Account account) {
        // The registration ID is bound as an alias of type RID and the gear ID as an exclusive
        // alias of type GID; both callbacks only write a debug log.
        PushAgent.getInstance(mContext).addAlias(String.valueOf(account.getRegId()), "RID", new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean b, String s) {
                DorvodexLogger.debugNoSave("RID是否上传成功：" + b + ", alias : " + s);
            }
        });

        PushAgent.getInstance(mContext).addExclusiveAlias(String.valueOf(account.getGearId()), "GID", new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean b, String s) {
                DorvodexLogger.debugNoSave("GID是否上传成功：" + b + ", alias : " + s);
            }
        });
    }


    private void logUser(@Nullable Account account) {
        if (account != null) {
            String model = "";
            String gearId = "";
            String regId = "";
            try {
                model = DeviceState.getDeviceName();
                gearId = account.getGearId();
                regId = account.getRegId();
            } catch (Exception ee) {
            }
            // regId is read last, so any exception in the try block leaves it at its empty
            // default. Crashlytics fields are therefore set only when every lookup succeeded and
            // neither ID equals the empty string.
            if (!"".equalsIgnoreCase(regId) && !"".equalsIgnoreCase(gearId)) {
                //the ID
                Crashlytics.setUserIdentifier(gearId);
                //EMAIL
                Crashlytics.setUserEmail(model);
                //USERNAME
                Crashlytics.setUserName(regId);
            }

        }
    }

}
