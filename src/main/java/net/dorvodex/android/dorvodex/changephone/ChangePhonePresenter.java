/*
 * Drives the change-phone screen. On start it asks for the device's country and language and for
 * the stored account, then fills the view with the country name, dialing code and current phone
 * number. When the country picker returns, the chosen country replaces the current one, and
 * sendPhoneNumber sends the entered number together with the country number held from either
 * source. mCountryNumber and mCountryCode are the shared state: the country callbacks and the
 * picker result write them, and the send and the current-phone display read them. Every use case
 * runs through the UseCaseHandler and reports back through the callbacks here.
 */
package net.dorvodex.android.dorvodex.changephone;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.gdata.util.common.base.Preconditions;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.UseCaseHandler;
import net.dorvodex.android.dorvodex.changephone.domain.usecase.ChangePhoneNumber;
import net.dorvodex.android.dorvodex.changephone.domain.usecase.GetUserAccount;
import net.dorvodex.android.dorvodex.changephone.domain.usecase.GetUserCurrentCountry;
import net.dorvodex.android.dorvodex.countrieslist.model.Countries;
import net.dorvodex.android.dorvodex.util.DorvodexLogger;

public class ChangePhonePresenter implements ChangePhoneContract.Presenter{
    private ChangePhoneContract.View mView;

    private UseCaseHandler mUseCaseHandler;
    private ChangePhoneNumber mChangePhoneNumber;
    private GetUserAccount mGetUserAccount;
    private GetUserCurrentCountry mGetUserCurrentCountry;

    /**
     * Both stay null until a country callback or a picker result sets them, and sendPhoneNumber
     * and the account callback read whatever they hold at that moment.
     */
    private String mCountryCode;
    private String mCountryNumber;


    public ChangePhonePresenter( ChangePhoneContract.View view, @NonNull UseCaseHandler useCaseHandler,
                                 @NonNull ChangePhoneNumber changePhoneNumber,
                                 @NonNull GetUserAccount getUserAccount,
                                 @NonNull GetUserCurrentCountry getUseCurrentCountry){
        mView = Preconditions.checkNotNull(view,"ChangePhoneContract.View is null");
        mUseCaseHandler = Preconditions.checkNotNull(useCaseHandler,"UseCaseHandler is null");
        mChangePhoneNumber =Preconditions.checkNotNull(changePhoneNumber,"ChangePhoneNumber is null");
        mGetUserAccount = Preconditions.checkNotNull(getUserAccount,"GetUserAccount is null" );
        mGetUserCurrentCountry = Preconditions.checkNotNull(getUseCurrentCountry, "GetUserCurrentCountry is null");
        // The presenter hands itself to the view at construction, so the view can call start once
        // it is ready.
        mView.setPresenter(this);

    }

    @Override
    public void start() {
        //获取初始数据
        getInitData();
    }

    @Override
    public void result(int requestCode, int resultCode, Intent data) {
        // Only results carrying this request code are handled, and any other code is ignored
        // without touching state.
        final int COUNTRY_CODE_TAG = 121;
        if (requestCode == COUNTRY_CODE_TAG) {
            if (resultCode == Activity.RESULT_OK) {
                final Countries country = (Countries) data.getSerializableExtra("country");

                if (country != null) {
                    //不应该显示当前用户的国家区号 显示当前选定国家的区号与国家
                    mView.setUserCurrentCountry(country);
                    // Set right away from the picked country, so a send made before the callback
                    // below returns already uses the new country.
                    mCountryNumber = country.getCountryNumber();
                    mCountryCode = country.getCountryPrefixCode();

                    // The use case is run only for its language value; the country it detects is
                    // ignored and the picked one is kept. If it fails, the code and number stay
                    // set but setCountryNameCode is not called.
                    mUseCaseHandler.execute(mGetUserCurrentCountry, null,
                            new UseCase.UseCaseCallBack<GetUserCurrentCountry.ResponseValue>() {
                        @Override
                        public void onSuccess(GetUserCurrentCountry.ResponseValue response) {
                            String lan = response.getLocalLan();
                            String countryName;

                            // Language "cn" picks the Chinese name and anything else the English
                            // one, so "us" shows getCountryEngName.
                            if("cn".equalsIgnoreCase(lan))countryName = country.getCountryChineseName();
                            else countryName = country.getCountryEngName();
                            mCountryNumber = country.getCountryNumber();
                            mCountryCode = country.getCountryPrefixCode();
                            mView.setCountryNameCode(countryName,mCountryCode);
                        }
                        @Override
                        public void onError(int stateCode,String errorMsg) {
                             DorvodexLogger.debugAndSave(stateCode,errorMsg);
                        }

                        @Override
                        public void onRidNotMatch() {
                            
                        }
                    });

                }
            } else if(resultCode == Activity.RESULT_CANCELED){
                DorvodexLogger.debugAndSave("Choosing counties canceled by user");
            }
        }
    }

    @Override
    public void sendPhoneNumber( @NonNull final String phoneNumber){
        // mCountryNumber can still be null here if no country has been loaded or picked yet.
        ChangePhoneNumber.RequestValue requestValue = new ChangePhoneNumber.RequestValue(mCountryNumber,phoneNumber);
        mUseCaseHandler.execute(mChangePhoneNumber, requestValue,
                new UseCase.UseCaseCallBack<ChangePhoneNumber.ResponseValue>() {
            @Override
            public void onSuccess(ChangePhoneNumber.ResponseValue response) {
                // The delay from the response is not forwarded. The view gets freeze, interval,
                // remain, the stored country code and the message, which is null on the normal
                // send path.
                mView.getSendPhoneNumResult(mCountryNumber,phoneNumber,response.getFreeze(),
                        response.getInterval(),response.getRemain(),
                        mCountryCode, response.getShowMsg());
            }

            @Override
            public void onError(int stateCode,String errorMsg) {
                // Only the message reaches the view, and the status code is dropped.
                mView.onError(errorMsg);
            }

            @Override
            public void onRidNotMatch() {
                
            }
        });

    }

    private void getInitData() {
        // The two use cases are started one after the other, and nothing here orders their
        // callbacks.
        mUseCaseHandler.execute(mGetUserCurrentCountry, null,
                new UseCase.UseCaseCallBack<GetUserCurrentCountry.ResponseValue>() {
                    @Override
                    public void onSuccess(GetUserCurrentCountry.ResponseValue response) {
                        Countries countries = response.getCountries();
                        mView.setUserCurrentCountry(countries);
                        String lan = response.getLocalLan();

                        // These are the same two fields the picker result writes, so whichever
                        // runs last wins.
                        mCountryNumber = countries.getCountryNumber();
                        mCountryCode = countries.getCountryPrefixCode();

                        // Any language other than "cn" shows the English name.
                        if (!lan.equalsIgnoreCase("cn")) {
                            mView.setCountryNameCode(countries.getCountryEngName(), mCountryCode);

                        } else {
                            mView.setCountryNameCode(countries.getCountryChineseName(), mCountryCode);
                        }

                    }

                    @Override
                    public void onError(int stateCode,String errorMsg) {
                        DorvodexLogger.debugAndSave(stateCode,errorMsg);
                    }

                    @Override
                    public void onRidNotMatch() {

                    }
                });
        mUseCaseHandler.execute(mGetUserAccount, null, new UseCase.UseCaseCallBack<GetUserAccount.ResponseValue>() {
            @Override
            public void onSuccess(GetUserAccount.ResponseValue response) {
                String name = response.getPhoneNum();
                // mCountryCode is read when this callback runs, so it is null unless the country
                // callback above has already completed.
                mView.currentPhone(mCountryCode,name);
            }

            @Override
            public void onError(int stateCode,String errorMsg) {
                 DorvodexLogger.debugAndSave(errorMsg);
            }

            @Override
            public void onRidNotMatch() {
                // Only the account request forwards a rid mismatch to the view; the other
                // callbacks in this class leave it empty.
                mView.onRidNotMatch();
            }
        });
    }



}
