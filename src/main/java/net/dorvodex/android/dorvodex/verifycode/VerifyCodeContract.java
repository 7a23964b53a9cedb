package net.dorvodex.android.dorvodex.verifycode;

import android.support.annotation.NonNull;

import net.dorvodex.android.dorvodex.BasePresenter;
import net.dorvodex.android.dorvodex.BaseView;

public interface VerifyCodeContract {
    interface View extends BaseView<Presenter> {
        /**
         * freeze is the number of countdown ticks, interval is seconds per tick, and remain goes
         * to the resend bottom dialog.
         */
        void showSendSmsCount(int freeze, double interval, int remain);

        void onError(String errorMsg);

        void loginSuccess(@NonNull String successMsg);

        void showRidNotMatch();
    }

    interface Presenter extends BasePresenter {
        void loginAccount(@NonNull String phone, @NonNull String verifyCode, @NonNull String countryCode,
                          @NonNull String androidId);

        void sendSmsVerifyCode(@NonNull String phone, @NonNull String countryCode);
    }
}
