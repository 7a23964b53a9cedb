/*
 * Declares both sides of the payment-channel picker: the presenter fetches channels, optionally
 * forcing an update, and takes the item being bought, while the view receives the list, error
 * text, a device-removed signal and a server-supplied dialog.
 */
package net.dorvodex.android.dorvodex.paydialog;

import android.support.annotation.NonNull;

import java.util.List;

import net.dorvodex.android.dorvodex.BasePresenter;
import net.dorvodex.android.dorvodex.BaseView;
import net.dorvodex.android.dorvodex.data.DialogInfo;
import net.dorvodex.android.dorvodex.paydialog.domain.model.DorvodexChannel;
import net.dorvodex.android.dorvodex.purchase.domain.model.DorvodexServiceItem;

public interface PayStyleChooseContract {

	interface Presenter extends BasePresenter {

		void getChannelList(boolean forceUpdate);

		void getChooseBuyItem(@NonNull DorvodexServiceItem dorvodexServiceItem);
	}

	interface View extends BaseView<Presenter> {

		void getChannelList(List<DorvodexChannel> data);

		void onError(@NonNull String error);

		void ridHadMoved();

		void showPayStyleListDialog(@NonNull DialogInfo dialogInfo);
	}

}
