/*
 * Declares how the phone number screen and its presenter talk. The view sends a number through
 * sendPhoneNumber. The presenter answers with country details, the verification result from
 * sending the number, or an error message.
 */
package net.dorvodex.android.dorvodex.login;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import net.dorvodex.android.dorvodex.BasePresenter;
import net.dorvodex.android.dorvodex.BaseView;
import net.dorvodex.android.dorvodex.countrieslist.model.Countries;

interface InputPhoneNumContract {

    interface Presenter extends BasePresenter {

        void sendPhoneNumber(@NonNull String phoneNumber);

        //refresh host
        void forceRefreshHostIp(String country);

        void saveApiHost(String host);

        /**
         * The parameters take the same shape as an activity result, request code, result code and
         * Intent, so that the presenter can handle them.
         */
        void result(int requestCode, int resultCode, Intent data);

    }

    interface View extends BaseView<InputPhoneNumContract.Presenter> {

        void setCountryNameCode(@NonNull String countryName, @NonNull String countryCode);

        void getSendPhoneNumResult(@NonNull String key, @NonNull String token,
                                   int length, double timespan, int method, @NonNull String uid,
                                   @Nullable String registeredflag);

        void setUserCurrentCountry(Countries userCountry);

        void onError(String errMsg);
    }
}
