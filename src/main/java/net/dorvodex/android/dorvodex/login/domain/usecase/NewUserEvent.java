/*
 * Use case that records whether the current install is a new user, by trying to load the account
 * from the repository. A loaded account clears the NewUserLogin flag. A failed load sets
 * FirstClick and NewUserLogin, saves the current time as NewUser, and logs the NewUser analytics
 * event only once, guarded by the HadIn flag. GetVerificationCode later reads NewUserLogin and
 * NewUser to time how long the first SMS request takes.
 */
package net.dorvodex.android.dorvodex.login.domain.usecase;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.gdata.util.common.base.Preconditions;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.data.Account;
import net.dorvodex.android.dorvodex.data.DialogInfo;
import net.dorvodex.android.dorvodex.data.source.AccountDataSource;
import net.dorvodex.android.dorvodex.data.source.AccountRepository;
import net.dorvodex.android.dorvodex.util.SharePreFile;

import org.json.JSONObject;

public class NewUserEvent extends UseCase<NewUserEvent.RequestValue, NewUserEvent.ResponseValue> {

    private Context mContext;

    private AccountRepository mAccountRepository;

    public NewUserEvent(@NonNull AccountRepository accountRepository, @NonNull Context context){
        mContext = Preconditions.checkNotNull(context,"context is null");
        mAccountRepository = Preconditions.checkNotNull(accountRepository,"AccountRepository is null");
    }

    @Override
    protected void executeUseCase(final RequestValue requestValues) {

        mAccountRepository.loadAccount(new AccountDataSource.LoadAccountCallback() {

            @Override
            public void onAccountLoaded(@NonNull Account account, @Nullable DialogInfo dialogInfo) {

                // Clearing the flag turns off the SMS timing event in GetVerificationCode for
                // users whose account loads.
                SharePreFile.putBoolean(mContext.getApplicationContext(),"NewUserLogin",false);
            }

            @Override
            public void onLoadFailed(int statusCode, String errMsg, @Nullable JSONObject json) {
                // mark as a new user and log the new-user event only once
                SharePreFile.putBoolean(mContext.getApplicationContext(), "FirstClick", true);
                long mNewUser = System.currentTimeMillis();
                // The timestamp is overwritten on every failed load, so SMS timing is measured
                // from the most recent failure and not the first one.
                SharePreFile.putLong(mContext.getApplicationContext(), "NewUser", mNewUser);
                SharePreFile.putBoolean(mContext.getApplicationContext(),"NewUserLogin",true);
                // HadIn stays true once set, so later failed loads update the timestamp and flags
                // but never log the NewUser event again.
                boolean mHadIn = SharePreFile.getBoolean(mContext.getApplicationContext(), "HadIn", false);
                if(!mHadIn){
                    Answers.getInstance().logCustom(new CustomEvent("NewUser"));
                    SharePreFile.putBoolean(mContext.getApplicationContext(), "HadIn", true);
                }
            }

            @Override
            public void onRidNotMatch() {

            }
        });
    }

    public static final class ResponseValue implements UseCase.ResponseValue{

    }


    static final class RequestValue implements UseCase.RequestValues {

    }
}
