/*
 * Loads the account first and then the payment channels through the use-case handler, and pushes
 * results, errors and device-removed signals to the view. The account's useNB value decides
 * whether an extra channel with id 0 is appended. That channel is added only when useNB is
 * positive and at least the value of the item set by getChooseBuyItem. An account error still lets
 * the channel list load, while a rid mismatch on either call sends the view to ridHadMoved.
 */
package net.dorvodex.android.dorvodex.paydialog;

import android.support.annotation.NonNull;

import com.google.gdata.util.common.base.Preconditions;

import java.util.List;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.UseCaseHandler;
import net.dorvodex.android.dorvodex.data.DialogInfo;
import net.dorvodex.android.dorvodex.paydialog.domain.model.DorvodexChannel;
import net.dorvodex.android.dorvodex.paydialog.domain.usecase.ChoosePayStyleList;
import net.dorvodex.android.dorvodex.paydialog.domain.usecase.GetAccountInfo;
import net.dorvodex.android.dorvodex.purchase.domain.model.DorvodexServiceItem;

public class PayStyleChoosePresenter implements PayStyleChooseContract.Presenter{

	@NonNull
	private final PayStyleChooseContract.View mView;

	@NonNull
	private final UseCaseHandler mUseCaseHandler;

	@NonNull
	private final ChoosePayStyleList mChoosePayStyleList;

	@NonNull
	private final GetAccountInfo mAccountInfo;

	private DorvodexServiceItem mDorvodexServiceItem;
	/**
	 * Extra entry with channel id 0, rebuilt each time the condition in the channel callback
	 * holds.
	 */
	private DorvodexChannel NBChannel;
	/**
	 * Stays 0 until account info succeeds, so a failed account call leaves the id-0 channel out.
	 */
	private long useNB;

	public PayStyleChoosePresenter(@NonNull PayStyleChooseContract.View view,
								   @NonNull UseCaseHandler useCaseHandler,
								   @NonNull ChoosePayStyleList choosePayStyleList,
								   @NonNull GetAccountInfo accountInfo) {
		mView = Preconditions.checkNotNull(view, "view is null");
		mUseCaseHandler = Preconditions.checkNotNull(useCaseHandler, "UseCaseHandler is null");
		mChoosePayStyleList = Preconditions.checkNotNull(choosePayStyleList, "ChoosePayStyleList is null");
		mAccountInfo = Preconditions.checkNotNull(accountInfo, "GetAccountInfo is null");
		mView.setPresenter(this);
	}

	@Override
	public void start() {
		// The channel list is asked once the account has answered, so useNB is known when the
		// channel-0 entry is decided.
		getAccountInfo();
	}

	private void getAccountInfo(){
		mUseCaseHandler.execute(mAccountInfo, null, new UseCase.UseCaseCallBack<GetAccountInfo.ResponseValue>() {
			@Override
			public void onSuccess(GetAccountInfo.ResponseValue response) {
				useNB = response.getUseNB();
				getChannelList(false);
			}

			@Override
			public void onError(int serverKey, String error) {
				// An empty message is not shown, but the channel list is still requested with
				// useNB left unchanged.
				if (!"".equalsIgnoreCase(error)) {
					mView.onError(error);
				}
				getChannelList(false);
			}

			@Override
			public void onRidNotMatch() {
				mView.ridHadMoved();
			}
		});
	}

	@Override
	public void getChannelList(boolean refresh) {
		ChoosePayStyleList.RequestValue requestValue = new ChoosePayStyleList.RequestValue(refresh);
		mUseCaseHandler.execute(mChoosePayStyleList, requestValue, new UseCase.UseCaseCallBack<ChoosePayStyleList.ResponseValue>() {
			@Override
			public void onSuccess(ChoosePayStyleList.ResponseValue response) {
				List<DorvodexChannel> list = response.getPayStyleList();
				// Example: useNB 500 and item value 300 give 200, so id 0 is appended; useNB 200
				// with value 300 gives -100, so it is not.
				if (useNB > 0 && (useNB - mDorvodexServiceItem.getValue() >= 0)) {
					NBChannel = new DorvodexChannel();
					NBChannel.setChannelId(0);
					list.add(NBChannel);
				}
				mView.getChannelList(list);
				DialogInfo dialogInfo = response.getDialogInfo();
				if (dialogInfo != null) {
					mView.showPayStyleListDialog(dialogInfo);
				}
			}

			@Override
			public void onError(int serverKey, String error) {
				if (!"".equalsIgnoreCase(error)) {
					mView.onError(error);
				}
			}

			@Override
			public void onRidNotMatch() {
				mView.ridHadMoved();
			}
		});
	}

	@Override
	public void getChooseBuyItem(@NonNull DorvodexServiceItem dorvodexServiceItem) {
		// Stores the item for the comparison in the channel callback; a null item fails here
		// instead.
		mDorvodexServiceItem = Preconditions.checkNotNull(dorvodexServiceItem, "to buy DorvodexServiceItem is null");
	}
}
