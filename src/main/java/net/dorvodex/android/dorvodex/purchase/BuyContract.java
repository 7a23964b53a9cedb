/*
 * Declares the contract between the purchase screen's view and its presenter. The presenter loads
 * account info, service packages and channels, fetches notify-back HTML for a rid, and refreshes
 * the buy host IP. The view receives packages, dialog info, error messages and a rid-mismatch
 * callback.
 */
package net.dorvodex.android.dorvodex.purchase;

import android.content.Context;
import android.support.annotation.NonNull;

import net.dorvodex.android.dorvodex.BasePresenter;
import net.dorvodex.android.dorvodex.BaseView;
import net.dorvodex.android.dorvodex.data.DialogInfo;
import net.dorvodex.android.dorvodex.purchase.domain.model.DorvodexService;

public interface BuyContract {
    interface View extends BaseView<BuyContract.Presenter> {

        void showBuyServiceDialog(@NonNull DialogInfo dialogInfo);

        void setPurchaseService(@NonNull DorvodexService dorvodexService);

        void errorFailed(@NonNull String message);

        void onRidNotMatchRemove();
    }

    interface Presenter extends BasePresenter {

        void getAccountInfo(boolean showLoadingUI);

        void getPurchaseService(boolean showLoadingUI);

        void getChannelList(boolean showLoadingUI);

        void getNotifyBackHtml(@NonNull String rid);

        void refreshBuyHostIp(@NonNull Context context);
    }
}
