/*
 * MVP contract for the change-phone screen: the View shows the current number and country and
 * reacts to a send's result, an error or a rid mismatch, while the Presenter takes activity
 * results and the number to send.
 */
package net.dorvodex.android.dorvodex.changephone;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import net.dorvodex.android.dorvodex.BasePresenter;
import net.dorvodex.android.dorvodex.BaseView;
import net.dorvodex.android.dorvodex.countrieslist.model.Countries;

/**
 * Change Phone Number
 */

public interface ChangePhoneContract {
    interface View extends BaseView<Presenter> {
        void setUserCurrentCountry(Countries countries);

        /**
         * Receives the current number split into its country code and local number.
         */
        void currentPhone(@NonNull String phoneCountry,@NonNull String phoneNum);

        /**
         * Called after a successful send; freeze, interval, remain, country number and country
         * code are what the view passes on to the verification screen, and info is an optional
         * message to show.
         */
        void getSendPhoneNumResult(@NonNull String countryNum,
                                   @NonNull String phoneNum,
                                   int freeze,
                                   double interval,
                                   int remain,
                                   @NonNull String countryCode,
                                   @Nullable String info);

        void onError(String errorMsg);

        void onRidNotMatch();

        void setCountryNameCode(@NonNull String countryName,@NonNull String countryCode);
    }

    interface Presenter extends BasePresenter {
        /**
         * Gets activity results forwarded from the view, such as the country picked in the country
         * list.
         */
        void result(int requestCode, int resultCode, Intent data);

        void sendPhoneNumber(@NonNull String phoneNumber);
    }
}
