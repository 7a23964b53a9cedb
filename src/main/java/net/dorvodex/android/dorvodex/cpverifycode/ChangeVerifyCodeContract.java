/*
 * Defines the two sides of the phone-change verification screen. The view reports send counts,
 * errors, success and forced return to login. The presenter sends the SMS code and submits the
 * phone change.
 */
package net.dorvodex.android.dorvodex.cpverifycode;

import android.support.annotation.NonNull;

import net.dorvodex.android.dorvodex.BasePresenter;
import net.dorvodex.android.dorvodex.BaseView;

public interface ChangeVerifyCodeContract {
    interface View extends BaseView<Presenter> {
        void showSendSmsCount(int freeze, double interval, int remain);

        void RedirectLogin();

        void onError(String message);

        void changePhoneSuccess();

        void showRidNotMatch();
    }

    interface Presenter extends BasePresenter {
        void changePhone(@NonNull String phone, @NonNull String verifyCode, @NonNull String country);

        void sendSmsVerifyCode(@NonNull String phone, @NonNull String country);
    }
}
