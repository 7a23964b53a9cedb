/*
 * Claims a reward by id through the task repository, builds a localized message for it, then
 * reloads the account to store the new flow and nb values before it reports success.
 * executeUseCase calls getReward, and on success it builds the message and ResponseValue. It then
 * calls loadAccount and only sends onSuccess once the account has loaded, been updated and been
 * saved. A reward failure with code 103 first asks the task repository to refresh its task list,
 * and every failure is then forwarded to onError with its code and message.
 */
package net.dorvodex.android.dorvodex.tasks.domain.uescase;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cc.calmenix.android_firewall.R;
import cc.calmenix.android_firewall.utils.Utils;

import com.google.gdata.util.common.base.Preconditions;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.data.Account;
import net.dorvodex.android.dorvodex.data.DialogInfo;
import net.dorvodex.android.dorvodex.data.source.AccountDataSource;
import net.dorvodex.android.dorvodex.data.source.AccountRepository;
import net.dorvodex.android.dorvodex.data.source.TaskDataSource;
import net.dorvodex.android.dorvodex.data.source.TaskRepository;

import org.json.JSONObject;

public class GetRewardTask extends UseCase<GetRewardTask.RequestValue, GetRewardTask.ResponseValue> {

    private TaskRepository mTaskRepository;
    private Context mContext;
    private AccountRepository mAccountRepository;

    /**
     * All three dependencies are required. A null one fails here through
     * Preconditions.checkNotNull instead of surfacing later inside the callbacks.
     */
    public GetRewardTask(@NonNull Context context, TaskRepository repository, AccountRepository accountRepository){
        mContext = Preconditions.checkNotNull(context, "context is null");
        mTaskRepository = Preconditions.checkNotNull(repository, "repository is null");
        mAccountRepository = Preconditions.checkNotNull(accountRepository,"repository is null");
    }

    @Override
    protected void executeUseCase(RequestValue requestValues) {
        int rewardID = requestValues.getRewardID();
        mTaskRepository.getReward(rewardID, new TaskDataSource.GetRewardCallback(){
            @Override
            public void onRewardSucceed(int type, long value, final long flow, final int nb,final String notify,
                                        @Nullable DialogInfo dialogInfo) {
                // Stays empty for any type other than 1 or 0, so ResponseValue still receives a
                // non-null reward message.
                String rewardMsg = "";
                // 1: flow reward, 0: coin reward
                if(type == 1){
                    // value is first turned into a display string with a unit by
                    // Utils.getConversionWithUnitName, then inserted into the flow message.
                    rewardMsg = String.format(mContext.getString(R.string.Sharing_msg_got_flows),
                            String.valueOf(Utils.getConversionWithUnitName(value)));
                }
                else if(type == 0){
                    // value is passed as a raw long into the coin message with no unit conversion.
                    rewardMsg = String.format(mContext.getString(R.string.Sharing_msg_got_coins),value);
                }
                // notify becomes the success message. ResponseValue rejects null, so a null notify
                // makes this constructor throw before the account load starts and no callback is
                // sent.
                final ResponseValue responseValue = new ResponseValue(rewardMsg,notify,dialogInfo);
                // The success report waits for this load. If loading fails, onError or
                // onRidNotMatch is sent instead of a success.
                mAccountRepository.loadAccount(new AccountDataSource.LoadAccountCallback() {
                    @Override
                    public void onAccountLoaded(@NonNull Account account, @Nullable DialogInfo dialogInfo) {
                        // flow and nb come from the reward response and overwrite the loaded
                        // account's values. The account is saved before onSuccess is reported.
                        account.setFlow(flow);
                        account.setNb(nb);
                        mAccountRepository.saveAccount(account);
                        getUseCaseCallBack().onSuccess(responseValue);
                    }

                    @Override
                    public void onLoadFailed(int errCode, String errMsg, @Nullable JSONObject exTraty) {
                        getUseCaseCallBack().onError(errCode,errMsg);
                    }
                    @Override
                    public void onRidNotMatch() {
                        getUseCaseCallBack().onRidNotMatch();
                    }
                });
            }

            @Override
            public void onRewardFailed(int errCode, String errMsg, @Nullable JSONObject exTraty) {
                // Only code 103 gets extra handling, which is a refreshTaskList call on the task
                // repository. Every code, 103 included, then falls through to onError below.
                switch (errCode){
                    case 103: {
                        mTaskRepository.refreshTaskList();
                        break;
                    }

                    default:{
                        break;
                    }
                }

                getUseCaseCallBack().onError(errCode, errMsg);
            }
        });
    }

    /**
     * Carries the formatted reward message, the notify string from the reward callback as the
     * success message, and optional dialog info. Both strings must be non-null.
     */
    public static final class ResponseValue implements UseCase.ResponseValue{
        private String mRewardMsg;
        private String mSuccessMsg;
        private DialogInfo mDialogInfo;
        public ResponseValue(String rewardMsg, String successMsg, DialogInfo dialogInfo){
            mRewardMsg = Preconditions.checkNotNull(rewardMsg, "rewardMsg is null");
            mSuccessMsg = Preconditions.checkNotNull(successMsg, "successMsg is null");
            mDialogInfo = dialogInfo;
        }

        public DialogInfo getDialogInfo() {
            return mDialogInfo;
        }

        public String getRewardMsg() {
            return mRewardMsg;
        }

        public String getSuccessMsg() {
            return mSuccessMsg;
        }

    }
    public static final class RequestValue implements UseCase.RequestValues{
        /**
         * Any int is accepted, including zero and negatives. The boxed value passed to
         * checkNotNull is never null.
         */
        private final int getRewardID;
        public RequestValue(int RewardID){
            getRewardID = Preconditions.checkNotNull(RewardID,"RewardID Cannot be Null");
        }
        public int getRewardID() {
            return getRewardID;
        }
    }
}
