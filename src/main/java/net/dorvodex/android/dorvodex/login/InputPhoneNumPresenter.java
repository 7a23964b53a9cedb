/*
 * Presenter for the phone-number login screen: it finds the user's country, sends the phone number
 * to request a verification code, and passes results back to the view. Each request runs as a use
 * case through the shared UseCaseHandler and comes back through an anonymous callback. start()
 * loads the default country and records new-user state. result() then replaces the country when
 * the user picks one from the country list. mCountryNum and mCountryCode hold the current country
 * and are read by sendPhoneNumber, so the country must be resolved before the number is sent.
 * saveApiHost and forceRefreshHostIp let the view change the API host and reload its IP list.
 */
package net.dorvodex.android.dorvodex.login;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.gdata.util.common.base.Preconditions;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.UseCaseHandler;
import net.dorvodex.android.dorvodex.constant.Constant;
import net.dorvodex.android.dorvodex.countrieslist.model.Countries;
import net.dorvodex.android.dorvodex.login.domain.usecase.ForceRefreshHostIp;
import net.dorvodex.android.dorvodex.login.domain.usecase.GetCountry;
import net.dorvodex.android.dorvodex.login.domain.usecase.GetVerificationCode;
import net.dorvodex.android.dorvodex.login.domain.usecase.NewUserEvent;
import net.dorvodex.android.dorvodex.login.domain.usecase.SaveApiHost;
import net.dorvodex.android.dorvodex.util.DorvodexLogger;

class InputPhoneNumPresenter implements InputPhoneNumContract.Presenter{
    private InputPhoneNumContract.View mView;

    private UseCaseHandler mUseCaseHandler;

    private GetVerificationCode mGetVerificationCode;

    private GetCountry mGetCountry;

    private NewUserEvent mNewUserEvent;

    private ForceRefreshHostIp mForceRefreshHostIp;

    private SaveApiHost mSaveApiHost;

    /**
     * Country number sent with the verification request; it stays null until a GetCountry success
     * or a country pick sets it.
     */
    private String mCountryNum;

    /**
     * Country prefix code passed on to the view with the send result, so later screens get the
     * same country that was used for the request.
     */
    private String mCountryCode;

    InputPhoneNumPresenter(
            @NonNull InputPhoneNumContract.View view,
            @NonNull UseCaseHandler useCaseHandler,
            @NonNull GetVerificationCode getVerificationCode,
            @NonNull NewUserEvent newUserEvent,
            @NonNull GetCountry getCountry,
            @NonNull ForceRefreshHostIp forceRefreshHostIp,
            @NonNull SaveApiHost saveApiHost){
        mView = Preconditions.checkNotNull(view,"View is Null");
        mUseCaseHandler = Preconditions.checkNotNull(useCaseHandler,"useCaseHandler is Null");
        mGetVerificationCode = Preconditions.checkNotNull(getVerificationCode,"Verification Code Task is Null");
        mGetCountry = Preconditions.checkNotNull(getCountry,"GetCountry is null");
        mNewUserEvent = Preconditions.checkNotNull(newUserEvent, "NewUserEvent is null");
        mForceRefreshHostIp = Preconditions.checkNotNull(forceRefreshHostIp, "ForceRefreshHostIp is null");
        mSaveApiHost = Preconditions.checkNotNull(saveApiHost, "ForceRefreshHostIp is null");
        // The presenter registers itself with the view here, so the view's reference is what keeps
        // the presenter alive.
        mView.setPresenter(this);
    }

    @Override
    public void start() {
        // Runs the country lookup and then queues the new-user check.
        getLocalLanguage();
    }

    @Override
    public void result(int requestCode, int resultCode, Intent data) {
        // Request code that the country-list screen is expected to be started with; any other code
        // skips the country handling.
        final int COUNTRY_CODE_TAG = 121;
        if(requestCode == COUNTRY_CODE_TAG){
            if(Activity.RESULT_OK == resultCode){

                // The picked country comes back as a Serializable extra under the key "country"; a
                // missing extra gives null, and the block is then skipped.
                final Countries country = (Countries)data.getSerializableExtra("country");
                if(null != country){
                    mView.setUserCurrentCountry(country);
                    // GetCountry runs again here only to learn the device language. The country it
                    // finds is ignored, because the user's pick wins.
                    mUseCaseHandler.execute(mGetCountry, null, new UseCase.UseCaseCallBack<GetCountry.ResponseValue>() {
                        @Override
                        public void onRidNotMatch() {
                            ;
                        }

                        @Override
                        public void onSuccess(GetCountry.ResponseValue response) {
                            String name = "";
                            String lang = response.getLocalLan();
                            // The language is "cn" only when the device language is Chinese, so
                            // for example an English device shows the English name.
                            if("cn".equalsIgnoreCase(lang)){
                                name = country.getCountryChineseName();
                            }
                            else {
                                name = country.getCountryEngName();
                            }
                            // 记录下拉框中选择后的国家信息，以便传递给后面的界面
                            mCountryNum = country.getCountryNumber();
                            mCountryCode = country.getCountryPrefixCode();
                            mView.setCountryNameCode(name, country.getCountryPrefixCode());
                        }

                        @Override
                        public void onError(int stateCode, String errorMsg) {
                            DorvodexLogger.debugAndSave(errorMsg);
                        }
                    });
                }
            }

        }
        else if(Activity.RESULT_CANCELED == resultCode){
            DorvodexLogger.debugAndSave("Choosing counties canceled by user");
        }
    }

    @Override
    public void sendPhoneNumber(@NonNull final String phoneNumber) {
        // mCountryNum comes from the last GetCountry result or country pick; if neither has
        // arrived yet, null is sent.
        GetVerificationCode.RequestValue requestValue = new GetVerificationCode.RequestValue(mCountryNum, phoneNumber);
        mUseCaseHandler.execute(mGetVerificationCode, requestValue, new UseCase.UseCaseCallBack<GetVerificationCode.ResponseValues>() {
            @Override
            public void onRidNotMatch() {
                ;
            }

            @Override
            public void onSuccess(GetVerificationCode.ResponseValues response) {
                DorvodexLogger.debugAndSave("request back result " + response.getDelay() + " ; " + response.getInterval());
                // Interval is a double and the others are ints. Freeze, interval and remain come
                // either from a normal send or from the JSON of a 103/109 failure that
                // GetVerificationCode reports as success.
                mView.getSendPhoneNumResult(mCountryNum,phoneNumber,response.getFreeze(),response.getInterval(),response.getRemain(), mCountryCode, response.getShowMsg());
            }

            @Override
            public void onError(int stateCode, String errorMsg) {
                mView.onError(errorMsg);
            }
        });

    }

    @Override
    public void forceRefreshHostIp(String dns){

        // The use case ignores the result, so these callbacks stay empty and nothing reaches the
        // view.
        ForceRefreshHostIp.RequestValue requestValue = new ForceRefreshHostIp.RequestValue(dns);
        mUseCaseHandler.execute(mForceRefreshHostIp, requestValue, new UseCase.UseCaseCallBack<ForceRefreshHostIp.ResponseValue>() {

            @Override
            public void onRidNotMatch(){
                ;
            }

            @Override
            public void onSuccess(ForceRefreshHostIp.ResponseValue response) {

            }

            @Override
            public void onError(int stateCode, String errorMsg) {

            }

        });
    }

    @Override
    public void saveApiHost(String host) {
        // A null or empty host is ignored, so the current HOST_API and the stored setting both
        // stay as they are.
        if(null != host && !"".equalsIgnoreCase(host)){
            // The static host is set before the save is queued, so anything that reads
            // Constant.HOST_API afterwards, such as ForceRefreshHostIp, uses the new host even if
            // saving has not finished.
            Constant.HOST_API = host;

            SaveApiHost.RequestValues requestValues = new SaveApiHost.RequestValues(host);
            mUseCaseHandler.execute(mSaveApiHost, requestValues, new UseCase.UseCaseCallBack<SaveApiHost.ResponseValue>() {

                @Override
                public void onRidNotMatch() {

                }

                @Override
                public void onSuccess(SaveApiHost.ResponseValue response) {

                }

                @Override
                public void onError(int stateCode, String errorMsg) {

                }
            });
        }
    }


    /**
     * The view gets the detected country and its name in the device language, then the two country
     * fields are set from it. On a lookup error the error is only logged and both fields keep
     * their old values.
     */
    private void getLocalLanguage(){

        mUseCaseHandler.execute(mGetCountry, null, new UseCase.UseCaseCallBack<GetCountry.ResponseValue>() {
            @Override
            public void onRidNotMatch() {
                ;
            }

            @Override
            public void onSuccess(GetCountry.ResponseValue response) {
                Countries country = response.getCountries();
                mView.setUserCurrentCountry(country);
                // 记录初始的国家信息，以便传递给后面的界面
                mCountryNum = country.getCountryNumber();
                mCountryCode = country.getCountryPrefixCode();
                if(!response.getLocalLan().equalsIgnoreCase("cn")){
                    mView.setCountryNameCode(country.getCountryEngName(), country.getCountryPrefixCode());
                }else {
                    mView.setCountryNameCode(country.getCountryChineseName(), country.getCountryPrefixCode());
                }
            }

            @Override
            public void onError(int stateCode, String errorMsg) {
                DorvodexLogger.debugAndSave(errorMsg);
            }
        });

        // The use case is run with no callback; its only effects are the flags and timestamps it
        // writes to shared preferences.
        mUseCaseHandler.execute(mNewUserEvent, null, null);
    }

}
