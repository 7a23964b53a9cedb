/*
 * Pairs the side menu view, which shows a phone number and host IP address, with a presenter that
 * loads account info and runs fakeDnsResolve.
 */
package net.dorvodex.android.dorvodex.base;

import android.content.Context;
import android.support.annotation.NonNull;

import net.dorvodex.android.dorvodex.BasePresenter;
import net.dorvodex.android.dorvodex.BaseView;

interface SlideMenuContract {

    interface View extends BaseView<Presenter> {
        void setShowData(@NonNull String phoneNum,@NonNull String hostIpAddress);
    }

    interface Presenter extends BasePresenter{
        void fakeDnsResolve(@NonNull Context context);
        void getAccountInfo();
    }
}
