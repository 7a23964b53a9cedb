/*
 * Uploads the text returned by DorvodexLogger.readPackageFile through AccountRepository.logUpload
 * and turns the upload callback into the use case callback. Success yields an empty ResponseValue;
 * failure yields the status code with the server message, or a fallback string from the context's
 * resources when that message is null or empty. The Context is used only for that fallback lookup.
 */
package net.dorvodex.android.dorvodex.settings.domain.usecase;

import android.content.Context;
import android.text.TextUtils;

import com.google.gdata.util.common.base.Preconditions;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.data.source.AccountDataSource;
import net.dorvodex.android.dorvodex.data.source.AccountRepository;
import net.dorvodex.android.dorvodex.util.DorvodexLogger;

import org.json.JSONObject;

/**
 * read the package log file and push it to the server
 */
public class PushLogFile extends UseCase<PushLogFile.RequestValues, PushLogFile.ResponseValue>{
    private AccountRepository mAccountRepository;
    private Context mContext;


    public PushLogFile(Context context, AccountRepository accountRepository){
        mContext = Preconditions.checkNotNull(context, "context is null");
        mAccountRepository = Preconditions.checkNotNull(accountRepository, "accountRepository is null");
    }

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        // The package log is read in full before the upload starts and sent as one string.
        String msg = DorvodexLogger.readPackageFile();

        mAccountRepository.logUpload(msg, new AccountDataSource.LogUploadCallback() {
            @Override
            public void onUploadSucceed() {
                getUseCaseCallBack().onSuccess(new ResponseValue());
            }

            @Override
            public void onUploadFailed(int statusCode, String message, JSONObject json) {
                // TextUtils.isEmpty covers both null and "", so a missing or blank server message
                // is replaced before onError is called.
                if(TextUtils.isEmpty(message))
                    message = mContext.getResources().getString(cc.calmenix.android_firewall.R.string.Settings_msg_log_file_not_uploaded);

                getUseCaseCallBack().onError(statusCode, message);
            }
        });
    }


    public static final class RequestValues implements UseCase.RequestValues{
    }


    public static final class ResponseValue implements UseCase.ResponseValue{
    }
}
