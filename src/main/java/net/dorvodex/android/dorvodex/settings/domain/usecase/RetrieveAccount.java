/*
 * Looks up an earlier account for this device by its Wi-Fi MAC and IMEI. Each identifier is read
 * in its own try block; a lookup exception is logged through DorvodexLogger and that identifier
 * becomes an empty string, so one missing identifier does not stop the other. When both are empty
 * the use case fails locally with code -10 and a resource message without contacting the
 * repository. Otherwise the repository's success message, or its failure code and message, is
 * passed on to the use case callback.
 */
package net.dorvodex.android.dorvodex.settings.domain.usecase;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import cc.calmenix.android_firewall.exceptions.IMEINotFoundException;
import cc.calmenix.android_firewall.exceptions.MacNotFoundException;
import cc.calmenix.android_firewall.utils.DeviceState;

import com.google.gdata.util.common.base.Preconditions;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.data.source.AccountDataSource;
import net.dorvodex.android.dorvodex.data.source.AccountRepository;
import net.dorvodex.android.dorvodex.util.DorvodexLogger;

import org.json.JSONObject;

/**
 * is in charge of retrieving old account by passing mac/imei
 */
public class RetrieveAccount extends UseCase<RetrieveAccount.RequestValues, RetrieveAccount.ResponseValue> {
    private Context mContext;
    private AccountRepository mAccountRepository;

    public RetrieveAccount(Context context, AccountRepository accountRepository) {
        mContext = Preconditions.checkNotNull(context, "context is null");
        mAccountRepository = Preconditions.checkNotNull(accountRepository, "accountRepository is null");
    }


    @Override
    protected void executeUseCase(RequestValues requestValues) {
        String mac;
        String imei;
        // Example: if getWifiMAC throws and getImei returns a value, the request goes out with mac
        // "" and that IMEI.
        try {
            mac = DeviceState.getWifiMAC(mContext);
        } catch (MacNotFoundException e) {
            mac = "";
            DorvodexLogger.debugAndSave("MacNotFoundException" + e.toString());
        }
        try {
            imei = DeviceState.getImei(mContext);
        } catch (IMEINotFoundException e) {
            imei = "";
            DorvodexLogger.debugAndSave("IMEINotFoundException" + e.toString());
        }

        //neither mac nor imei is available
        if(TextUtils.isEmpty(mac) && TextUtils.isEmpty(imei)){
            String msg = mContext.getResources().getString(cc.calmenix.android_firewall.R.string.Settings_msg_old_account_retrieved_fail);
            // The local failure uses status code -10, and the return keeps execution from reaching
            // the repository call.
            getUseCaseCallBack().onError(-10, msg);
            return;
        }

        // Either identifier may be an empty string here, but not both.
        mAccountRepository.retrieveOldAccount(mac, imei, new AccountDataSource.RetrieveOldAccountCallback() {

            @Override
            public void onSucceed(String msg) {
                getUseCaseCallBack().onSuccess(new ResponseValue(msg));
            }

            @Override
            public void onFailed(int statusCode, String msg, JSONObject json) {
                // The server message is passed through unchanged; unlike PushLogFile, no fallback
                // text replaces an empty one, and the JSON body is dropped.
                getUseCaseCallBack().onError(statusCode, msg);
            }
        });
    }


    public static final class RequestValues implements UseCase.RequestValues {

    }


    public static final class ResponseValue implements UseCase.ResponseValue {
        private String mSuccessMsg;

        /**
         * The message is stored as given; SettingsPresenter hands it to the view's
         * retireAccountSuccess.
         */
        public ResponseValue(@NonNull String successMsg) {
            mSuccessMsg = successMsg;
        }

        public String getSuccessMsg() {
            return mSuccessMsg;
        }
    }
}
