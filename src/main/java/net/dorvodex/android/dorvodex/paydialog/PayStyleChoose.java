/*
 * Shows a full-width dialog, pinned to the bottom of the screen, that lists payment channels for
 * the item passed in its arguments and reports the channel the user picks. On each start it builds
 * a presenter over the payment and account repositories, and on resume it starts that presenter
 * and hands it the item. The presenter answers through the view methods below, which fill the
 * list, show errors or server dialogs, or send the user to login when the device was removed.
 * Picking a row posts the channel on the default EventBus, stores its id as the default unless it
 * is 0, and dismisses the dialog.
 */
package net.dorvodex.android.dorvodex.paydialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import cc.calmenix.android_firewall.R;

import com.facebook.FacebookSdk;
import com.google.gdata.util.common.base.Preconditions;

import java.util.List;

import net.dorvodex.android.dorvodex.UseCaseHandler;
import net.dorvodex.android.dorvodex.data.DialogInfo;
import net.dorvodex.android.dorvodex.data.source.AccountRepository;
import net.dorvodex.android.dorvodex.data.source.PaymentRepository;
import net.dorvodex.android.dorvodex.data.source.local.AccountLocalDataSource;
import net.dorvodex.android.dorvodex.data.source.local.PaymentLocalDataSource;
import net.dorvodex.android.dorvodex.data.source.remote.AccountRemoteDataSource;
import net.dorvodex.android.dorvodex.data.source.remote.PaymentRemoteDataSource;
import net.dorvodex.android.dorvodex.login.LoginActivity;
import net.dorvodex.android.dorvodex.paydialog.adapter.PayStyleChooseAdapter;
import net.dorvodex.android.dorvodex.paydialog.domain.model.DorvodexChannel;
import net.dorvodex.android.dorvodex.paydialog.domain.usecase.ChoosePayStyleList;
import net.dorvodex.android.dorvodex.paydialog.domain.usecase.GetAccountInfo;
import net.dorvodex.android.dorvodex.purchase.BuyActivity;
import net.dorvodex.android.dorvodex.purchase.domain.model.DorvodexServiceItem;
import net.dorvodex.android.dorvodex.util.DorvodexUtil;
import net.dorvodex.android.dorvodex.util.RecycleViewDivider;

import org.greenrobot.eventbus.EventBus;

public class PayStyleChoose extends DialogFragment implements
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, PayStyleChooseContract.View{

	/**
	 * Item being paid for, read from the arguments in onResume; it is passed to every adapter and
	 * to the presenter, which compares its value with useNB.
	 */
	private DorvodexServiceItem dorvodexServiceItem;

	private RecyclerView mPayStyleChoose;
	private SwipeRefreshLayout mRefreshRV;
	private TextView mCloseOrBack;

	/**
	 * Set only by setPresenter, which the presenter's constructor calls, so it stays null until
	 * onStart has run.
	 */
	private PayStyleChooseContract.Presenter mPresenter;

	@Override
	public void onStart() {
		super.onStart();
		// The width is forced to the screen width while the current height is kept, and gravity
		// BOTTOM anchors the dialog to the bottom edge.
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		Window dialogWindow = getDialog().getWindow();
		if (dialogWindow != null) {
			dialogWindow.setLayout(dm.widthPixels, getDialog().getWindow().getAttributes().height);
		}
		WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
		lp.gravity = Gravity.BOTTOM;
		getDialog().getWindow().setAttributes(lp);

		// A new presenter is built on every start and replaces mPresenter, so each return to the
		// foreground rebinds the view; the repositories come from getInstance with the application
		// context.
		PaymentRepository paymentRepository = PaymentRepository.getInstance(
				PaymentRemoteDataSource.getInstance(FacebookSdk.getApplicationContext()),
				PaymentLocalDataSource.getInstance(FacebookSdk.getApplicationContext()));

		AccountRepository repository = AccountRepository.getInstance(
				AccountRemoteDataSource.getInstance(FacebookSdk.getApplicationContext()),
				AccountLocalDataSource.getInstance(FacebookSdk.getApplicationContext()));

		// the presenter registers itself with this view
		new PayStyleChoosePresenter(this,
				UseCaseHandler.getInstance(),
				new ChoosePayStyleList(paymentRepository),
				new GetAccountInfo(repository));
	}

	@Override
	public void onResume() {
		super.onResume();
		// start asks for account info and then the channel list; the item is handed over right
		// after, and the presenter reads it only inside the channel-list callback.
		mPresenter.start();
		Bundle bundle = getArguments();
		if (bundle != null) {
			// Without this argument, or with a null value under this key, the presenter never
			// receives an item.
			dorvodexServiceItem = (DorvodexServiceItem) bundle.getSerializable("net.dorvodex.android.dorvodex.purchase.BuyFragment");
		}
		if (dorvodexServiceItem != null) {
			mPresenter.getChooseBuyItem(dorvodexServiceItem);
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Dialog dialog = getDialog();
		// Window features must be requested before the dialog's content is set, which is why this
		// runs here ahead of the inflate.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (dialog.getWindow() != null) {
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.getWindow().setWindowAnimations(R.style.dialogAnim_show);
		}

		// Back is consumed and sent through the same tag lookup as the close button; other keys
		// return false and keep their default handling.
		getDialog().setOnKeyListener(new Dialog.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean handle = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dismissDialog(getActivity());
					handle = true;
				}
				return handle;
			}
		});

		View rootView = inflater.inflate(R.layout.pay_style_list, container, false);
		initView(rootView);
		return rootView;
	}

	private void initView(View rootView) {
		// Loaded from the app assets on each view creation and used as the close label's typeface.
		Typeface mIconFont = Typeface.createFromAsset(getActivity().getAssets(), "Dorvodex-Android.ttf");

		mCloseOrBack = (TextView) rootView.findViewById(R.id.close_or_back);
		mCloseOrBack.setTypeface(mIconFont);
		mCloseOrBack.setOnClickListener(this);

		mPayStyleChoose = (RecyclerView) rootView.findViewById(R.id.PayStyle_Choose);
		mPayStyleChoose.setHasFixedSize(true);
		mPayStyleChoose.setLayoutManager(new LinearLayoutManager(getActivity()));
		mPayStyleChoose.addItemDecoration(new RecycleViewDivider(getActivity(), LinearLayoutManager.HORIZONTAL));
		mRefreshRV = (SwipeRefreshLayout) rootView.findViewById(R.id.Refresh_RV);
		mRefreshRV.setOnRefreshListener(this);
		// Posting defers the first load until the layout is attached so the spinner can show; this
		// request passes forceUpdate false, while a swipe passes true.
		mRefreshRV.post(new Runnable() {
			@Override
			public void run() {
				mRefreshRV.setRefreshing(true);
				mPresenter.getChannelList(false);
			}
		});
		DorvodexUtil.setIconBackground(getActivity(), mCloseOrBack);
	}

	@Override
	public void onClick(View v) {
		if (v == mCloseOrBack) {
			dismissDialog(getActivity());
		}
	}

	private static void dismissDialog(Activity activity) {
		// The dialog only closes if it was shown under the tag "pay_style";
		// dismissAllowingStateLoss lets it close even after the activity has saved its state.
		Fragment fragmentByTag = activity.getFragmentManager().findFragmentByTag("pay_style");
		if (fragmentByTag != null) {
			PayStyleChoose pdf = (PayStyleChoose) fragmentByTag;
			pdf.dismissAllowingStateLoss();
		}
	}

	@Override
	public void onRefresh() {
		mPayStyleChoose.post(new Runnable() {
			@Override
			public void run() {
				mRefreshRV.setRefreshing(true);
				mPresenter.getChannelList(true);
			}
		});
	}

	@Override
	public void setPresenter(@NonNull PayStyleChooseContract.Presenter presenter) {
		mPresenter = Preconditions.checkNotNull(presenter, "PayStyleChoosePresenter is null");
	}

	@Override
	public void getChannelList(List<DorvodexChannel> data) {
		// Results can arrive after the fragment is detached; isAdded keeps them from touching a
		// missing activity or views.
		if (isAdded()) {
			if (mRefreshRV.isRefreshing()) {
				mRefreshRV.setRefreshing(false);
			}
			updateUI(data);
		}
	}

	@Override
	public void onError(@NonNull String error) {
		if(isAdded()) {
			if (mRefreshRV.isRefreshing()) {
				mRefreshRV.setRefreshing(false);
			}
			Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void ridHadMoved() {
		if(isAdded()) {
			// The cast requires the host to be BuyActivity; its stored preferences are reset
			// before the error dialog and the login screen appear.
			BuyActivity buyActivity = (BuyActivity) getActivity();
			buyActivity.resetSharePreFile();

			String networkNotUseErrorStr = getString(R.string.common_msg_device_removed_from_account);
			networkNotUseDialog(networkNotUseErrorStr);

			Intent intent = new Intent(getActivity(), LoginActivity.class);
			intent.putExtra("deviceRemoved", "yes");
			// These flags clear the current task, so login becomes the only screen and the user
			// cannot go back into the purchase flow.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
		}
	}

	@Override
	public void showPayStyleListDialog(@NonNull DialogInfo dialogInfo) {
		if (isAdded()) {
			BuyActivity buyActivity = (BuyActivity) getActivity();
			buyActivity.showInterfaceDialog(dialogInfo);
		}
	}

	/**
	 * Builds a one-button error dialog from the custom message layout; the left button is hidden,
	 * and OK stops the refresh spinner before dismissing.
	 */
	public void networkNotUseDialog(String processStatus) {
		try {
			Dialog dialog = new Dialog(getActivity());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			if (dialog.getWindow() != null)
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.custom_message_dialog);
			TextView title = (TextView) dialog.findViewById(com.facebook.R.id.title);
			TextView content = (TextView) dialog.findViewById(R.id.content);
			TextView leftBtn = (TextView) dialog.findViewById(R.id.left_btn);
			TextView rightBtn = (TextView) dialog.findViewById(R.id.right_btn);
			title.setText(getString(R.string.common_text_ERROR));
			content.setText(processStatus);
			leftBtn.setVisibility(View.GONE);
			rightBtn.setText(getString(R.string.common_text_OK));
			rightBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mRefreshRV.isRefreshing()) {
						mRefreshRV.setRefreshing(false);
					}
					dialog.dismiss();
				}
			});
			dialog.show();
		}catch (Exception e){

		}
	}

	private void updateUI(List<DorvodexChannel> data) {
		if (isAdded()) {
			// A new adapter replaces the old one on every result, so the click listener below
			// indexes the same list the adapter was built with.
			PayStyleChooseAdapter mChooseAdapter = new PayStyleChooseAdapter(getActivity(), data, dorvodexServiceItem);
			mPayStyleChoose.setAdapter(mChooseAdapter);
			mChooseAdapter.notifyDataSetChanged();
			mChooseAdapter.setOnItemClickListener(new PayStyleChooseAdapter.onItemClickListener() {
				@Override
				public void onItemClick(View v, int pos) {
					DorvodexChannel selectPayStyle = data.get(pos);
					// The channel is posted before the dialog is dismissed, so subscribers receive
					// the choice even though the dialog then closes.
					EventBus.getDefault().post(selectPayStyle);  //paydialog to item buy
					saveShare(selectPayStyle);
					dismissDialog(getActivity());
				}
			});
		}
	}

	private void saveShare(DorvodexChannel selectPayStyle) {
		// Id 0 is the entry the presenter appends when useNB covers the item's value, so choosing
		// it never overwrites the saved default; other ids are written asynchronously with apply.
		if(selectPayStyle.getChannelId() != 0) {
			SharedPreferences payStyleDefaultSelect = getActivity().getSharedPreferences("PayStyle_DefaultSelect", Context.MODE_PRIVATE);
			SharedPreferences.Editor selectResult = payStyleDefaultSelect.edit();
			selectResult.putInt("Pay_Style", selectPayStyle.getChannelId());
			selectResult.apply();
		}
	}
}
