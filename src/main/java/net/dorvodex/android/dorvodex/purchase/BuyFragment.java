/*
 * Shows the purchasable service items in a two-column grid, loads them through a
 * BuyContract.Presenter and opens a PayDetail dialog for the chosen item. The presenter must be
 * set through setPresenter before onResume, because onResume and the first deferred load call it
 * without a null check. Data arrives by callbacks: setPurchaseService swaps in a new adapter for
 * the new DorvodexService, then may open the item named by the launch URI's "item" parameter. Grid
 * positions interleave two lists, with even positions from the flow list and odd ones from the
 * limit list, and the tap path and the URI path map between them the same way. The pull-to-refresh
 * spinner also serves as a busy and error marker shared by several callbacks.
 */
package net.dorvodex.android.dorvodex.purchase;

import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cc.calmenix.android_firewall.R;

import com.crashlytics.android.answers.AddToCartEvent;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.gdata.util.common.base.Preconditions;
import com.umeng.message.common.UmLog;
import com.umeng.message.inapp.IUmengInAppMsgCloseCallback;
import com.umeng.message.inapp.InAppMessageManager;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.util.Currency;
import java.util.List;

import net.dorvodex.android.dorvodex.base.BaseFragment;
import net.dorvodex.android.dorvodex.data.DialogInfo;
import net.dorvodex.android.dorvodex.login.LoginActivity;
import net.dorvodex.android.dorvodex.paydialog.PayDetail;
import net.dorvodex.android.dorvodex.purchase.domain.model.DorvodexService;
import net.dorvodex.android.dorvodex.purchase.domain.model.DorvodexServiceItem;
import net.dorvodex.android.dorvodex.util.DorvodexLogger;
import net.dorvodex.android.dorvodex.util.DorvodexUtil;

/**
 * Acts as the view side of BuyContract and as the listener for grid item clicks, pull-to-refresh
 * and the help button; several methods cast the host to BuyActivity, so it must be one.
 */
public class BuyFragment extends BaseFragment implements View.OnClickListener, BuyContract.View,
        SwipeRefreshLayout.OnRefreshListener, BuyAdapter.setOnItemClickListener {

    @BindView(R.id.buy_top_toolBar)
    Toolbar mBuyTopToolBar;
    @BindView(R.id.buy_help)
    TextView mBuyHelp;
    @BindView(R.id.buy_list_recyclerView)
    RecyclerView mBuyListRecyclerView;
    @BindView(R.id.buy_list_root_refresh)
    SwipeRefreshLayout mBuyListRootRefresh;
    @BindView(R.id.buy_list_tip)
    TextView mBuyListTip;
    /**
     * Assigned only in setPresenter; onResume, onRefresh and the runnable posted in initUI use it
     * without checking for null.
     */
    private BuyContract.Presenter mPresenter;
    private BuyAdapter mBuyAdapter;
    /**
     * Bundle key under which to_Buy stores the selected item for PayDetail, which must read it
     * back with the same key.
     */
    static public final String BUYSERVICEITEM = "net.dorvodex.android.dorvodex.purchase.BuyFragment";
    /**
     * Starts as an empty DorvodexService so the first adapter has something to bind; each
     * setPurchaseService call replaces it.
     */
    private DorvodexService mBuyService;
    Unbinder unbinder;
    /**
     * Becomes true once the URI "item" parameter has been matched, left unmatched or failed to
     * decode, so later reloads do not reopen the pay dialog.
     */
    private boolean showWebItem = false;
    /**
     * getHtmlUrlScheme runs on every resume while the intent data stays the same, so this keeps
     * the "jump" link from opening again.
     */
    private boolean jumpHandled = false;
    /**
     * Static, so all instances share it; it holds the wall-clock milliseconds at which the most
     * recent view was built.
     */
    public static long startTime;

    public static BuyFragment getInstance() {
        return new BuyFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.buy_fragment, container, false);
        // initUI must come after binding because it uses the bound views; the Unbinder is released
        // in onDestroyView.
        unbinder = ButterKnife.bind(this, rootView);
        initUI();
        return rootView;
    }

    /**
     * Reads the launch intent's data on every resume. A decoded "from" value is sent to the
     * presenter. A decoded "jump" link is opened once in another activity.
     */
    private void getHtmlUrlScheme() {

        Uri url_param = getActivity().getIntent().getData();
        if (url_param == null) {
            return;
        }
        String param_from = url_param.getQueryParameter("from");
        String param_jump = url_param.getQueryParameter("jump");
        String h5_from = null;
        String h5_jump = null;
        if (param_from != null && !"".equalsIgnoreCase(param_from)) {
            try {
                // A malformed percent escape makes decode throw IllegalArgumentException; the
                // multi-catch logs it, and the presenter is then not called.
                h5_from = URLDecoder.decode(param_from, "UTF-8");
                mPresenter.getNotifyBackHtml(h5_from);
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                DorvodexLogger.debugAndSave("url scheme from " + e.toString());
            }
        }
        if (param_jump != null && !"".equalsIgnoreCase(param_jump) && !jumpHandled) {
            // Set before decoding, so a link that fails to decode or resolve is not tried again.
            jumpHandled = true;
            try {
                h5_jump = URLDecoder.decode(param_jump, "UTF-8");
                Intent nsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(h5_jump));
                nsIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                // With component and selector cleared, only the action, data and BROWSABLE
                // category decide which activity handles the link.
                nsIntent.setComponent(null);
                nsIntent.setSelector(null);
                // If no activity matches, the link is dropped instead of letting startActivity
                // throw ActivityNotFoundException.
                if (nsIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(nsIntent);
                }
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                DorvodexLogger.debugAndSave("url scheme jump " + e.toString());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // start() loads only the account info, not forced; the service list comes from initUI's
        // posted runnable and from onRefresh.
        mPresenter.start();
        getHtmlUrlScheme();

        InAppMessageManager.getInstance(getActivity()).showCardMessage(getActivity(), "purchase", new IUmengInAppMsgCloseCallback() {
            @Override
            public void onColse() {
                UmLog.i("purchase", "card message close");
            }
        });
    }

    private void initUI() {
        mBuyService = new DorvodexService();
        startTime = System.currentTimeMillis();
        if( Answers.getInstance() != null) {
            Answers.getInstance().logCustom(new CustomEvent("Purchase Show"));
        }
        Typeface fontAwesome = Typeface.createFromAsset(getActivity().getAssets(), "Dorvodex-Android.ttf");
        /* ToolBar Show */
        AppCompatActivity buyActivity = (AppCompatActivity) getActivity();
        buyActivity.setSupportActionBar(mBuyTopToolBar);
        ActionBar actionBar = buyActivity.getSupportActionBar();
        if (!(actionBar == null)) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            mBuyTopToolBar.setBackgroundColor(getActivity().getResources().getColor(R.color.darkGray));
            mBuyTopToolBar.setTitle(getActivity().getResources().getString(R.string.QuotaItems_title));
            mBuyTopToolBar.setTitleTextColor(getResources().getColor(R.color.white));
            mBuyTopToolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BuyActivity buyActivity = (BuyActivity) getActivity();
                    buyActivity.backHomePage();
                }
            });
        }

        mBuyHelp.setTypeface(fontAwesome);
        mBuyHelp.setOnClickListener(this);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mBuyListRecyclerView.setHasFixedSize(true);

        //setItemAnimator to DefaultItemAnimator
        mBuyListRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mBuyListRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        int spanindDp = (int) getActivity().getResources().getDimensionPixelSize(R.dimen.buy_item_width);

        mBuyListRecyclerView.addItemDecoration(new SpaceItemDecoration(spanindDp));

        mBuyListRecyclerView.setNestedScrollingEnabled(false);

        mBuyAdapter = new BuyAdapter(getActivity(), mBuyService);
        mBuyAdapter.setOnItemClick(this);
        mBuyListRecyclerView.setAdapter(mBuyAdapter);

        DorvodexUtil.setIconBackground(getContext(), mBuyHelp);

        if (mBuyListRootRefresh != null) {
            mBuyListRootRefresh.setOnRefreshListener(this);
            // Posted so it runs after the current layout pass. The inner null check covers the
            // views being unbound in the meantime, but the two unforced presenter loads still run.
            mBuyListRootRefresh.post(new Runnable() {
                @Override
                public void run() {
                    if (mBuyListRootRefresh != null) {
                        mBuyListRootRefresh.setRefreshing(true);
                    }
                    mPresenter.getPurchaseService(false);
                    mPresenter.getChannelList(false);
                }
            });
        }
    }

    /**
     * Opens the pay dialog for the service id given by the launch URI's "item" parameter. It is
     * called only from setPurchaseService after data arrives. An early return for missing data, a
     * null service or a missing parameter leaves showWebItem false, so a later reload can still
     * act.
     */
    private void showWebBuyItem() {
        String item_decode;
        String item = null;
        /* 从域名参数中获取item */
        if (showWebItem) {
            return;
        }
        Uri url_param = getActivity().getIntent().getData();
        if (url_param == null) {
            return;
        }

        if (mBuyService == null){
            return;
        }
        item = url_param.getQueryParameter("item");
        if (item == null || "".equalsIgnoreCase(item)) {
            return;
        }
        // Stays true when neither list matches; the spinner is then left on.
        boolean toBottle = true;
        try {
            item_decode = URLDecoder.decode(item, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            DorvodexLogger.debugAndSave("BuyQuotaActivity Item Decode " + e.toString());
            showWebItem = true;
            return;
        }

        List<DorvodexServiceItem> flow_list = mBuyService.getFlowList();
        List<DorvodexServiceItem> limit_list = mBuyService.getLimitList();
        /* buy flow */
        for (int i = 0; i < flow_list.size(); i++) {
            int itemId = flow_list.get(i).getServiceId();
            if (item_decode != null && item_decode.equalsIgnoreCase(String.valueOf(itemId))) {
                DorvodexServiceItem itemtoBuy = flow_list.get(i);
                // Inverse of the mapping in onItemClick: flow index i becomes position 2*i, so
                // index 3 gives 6. The i == 0 branch gives the same result, 0.
                if (i == 0) {
                    itemtoBuy.setPosition(0);
                } else {
                    itemtoBuy.setPosition(i * 2);
                }
                // The loop stops at the first flow match, but the limit search below still runs.
                to_Buy(itemtoBuy);
                toBottle = false;
                break;
            }
        }

        /* buy limit */
        for (int i = 0; i < limit_list.size(); i++) {
            int itemId = limit_list.get(i).getServiceId();
            if (item_decode != null && item_decode.equalsIgnoreCase(String.valueOf(itemId))) {
                DorvodexServiceItem itemtoBuy = limit_list.get(i);
                // Limit index i becomes 2*i + 1. For example, index 2 gives position 5, which
                // onItemClick maps back to limit index 5 / 2 = 2.
                if (i == 0) {
                    itemtoBuy.setPosition(1);
                } else {
                    itemtoBuy.setPosition(i * 2 + 1);
                }
                to_Buy(itemtoBuy);
                toBottle = false;
                break;
            }
        }
        /* 没有匹配到任何项目时显示刷新状态 */
        if (toBottle) {
            if (mBuyListRootRefresh != null) {
                mBuyListRootRefresh.setRefreshing(true);
            }
        }
        // Reached after any match result, so the URI item is handled at most once per fragment
        // instance.
        showWebItem = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The bound view fields become null, which is why the posted runnable checks
        // mBuyListRootRefresh again.
        unbinder.unbind();
    }

    @Override
    public void onClick(View v) {
        if (v == mBuyHelp) {
            BuyActivity buyActivity = (BuyActivity) getActivity();
            buyActivity.enterQiYu("来自购买页面");
        }
    }

    @Override
    public void setPresenter(@NonNull BuyContract.Presenter presenter) {
        // checkNotNull throws at once on null, instead of a later use failing.
        mPresenter = Preconditions.checkNotNull(presenter, "BuyContract.Presenter is null");
    }

    @Override
    public void setPurchaseService(@NonNull DorvodexService buyService) {

        // Presenter callbacks can arrive after the fragment is detached, when views and the
        // activity must not be touched.
        if (!isAdded()) {
            return;
        }
        /* Refresh in Activity Created */
        if (mBuyListRootRefresh != null && mBuyListRootRefresh.isRefreshing()) {
            mBuyListRootRefresh.setRefreshing(false);
        }

        mBuyService = buyService;

        /* set tip string */
        String tipString = mBuyService.getRemark();
        // The tip keeps its previous text when the remark is null or renders to empty text.
        if (tipString != null ) {
            // The flags overload of Html.fromHtml exists only from API 24; older versions use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Spanned spanned = Html.fromHtml(tipString, Html.FROM_HTML_MODE_LEGACY);
                if (spanned != null && spanned.length() > 0) {
                    mBuyListTip.setText(spanned);
                }
            } else {
                if (Html.fromHtml(tipString) != null && Html.fromHtml(tipString).length() > 0) {
                    mBuyListTip.setText(Html.fromHtml(tipString));
                }
            }
        }
        // A new adapter is built for the new data, so the click listener has to be attached again.
        mBuyAdapter = new BuyAdapter(getActivity(), mBuyService);
        mBuyListRecyclerView.setAdapter(mBuyAdapter);
        mBuyAdapter.setOnItemClick(this);
        mBuyAdapter.notifyDataSetChanged();
        // Comes after mBuyService is replaced, so the URI item is matched against the current
        // lists.
        showWebBuyItem();
    }

    @Override
    public void onRidNotMatchRemove() {

        if (!isAdded()) {
            return;
        }
        // Clears stored preferences through the host, shows the removal message, then replaces
        // this screen with LoginActivity carrying "deviceRemoved" = "yes".
        BuyActivity buyActivity = (BuyActivity) getActivity();
        buyActivity.resetSharePreFile();
        showMsg(getActivity().getResources().getString(R.string.common_msg_device_removed_from_account));

        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.putExtra("deviceRemoved", "yes");
        startActivity(intent);
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.animation_enter_home, R.anim.animation_leave_home);
    }

    @Override
    public void errorFailed(@NonNull String errorMsg) {
        if (!isAdded()) {
            return;
        }
        showMsg(errorMsg);
        // Turning the spinner on marks the list as not loaded; the OK button of the dialog from
        // showMsg turns it off again.
        if (mBuyListRootRefresh != null && !mBuyListRootRefresh.isRefreshing()) {
            mBuyListRootRefresh.setRefreshing(true);
        }
    }

    @Override
    public void showBuyServiceDialog(@NonNull DialogInfo dialogInfo) {
        if (!isAdded()) {
            return;
        }

        BuyActivity buyActivity = (BuyActivity) getActivity();
        buyActivity.showInterfaceDialog(dialogInfo);

    }

    @Override
    public void onRefresh() {
        // The swipe gesture already sets refreshing; this covers calls made without it.
        if (mBuyListRootRefresh != null && !mBuyListRootRefresh.isRefreshing()) {
            mBuyListRootRefresh.setRefreshing(true);
        }
        // All three loads are forced, unlike the first load in initUI, which also skips account
        // info.
        mPresenter.getPurchaseService(true);
        mPresenter.getAccountInfo(true);
        mPresenter.getChannelList(true);
    }

    @Override
    public void onItemClick(View v, int position) {
        /* Adapter call back */
        DorvodexServiceItem buy_item;
        /* Fragment not created, btn can not response */
        if (!isAdded()) {
            return;
        }

        if (mPresenter == null) {
            return;
        }

        // Both lists are indexed at position / 2, so position 4 is flow item 2 and position 5 is
        // limit item 2. An index past a list's end throws IndexOutOfBoundsException.
        if (position % 2 == 0) {
            buy_item = mBuyService.getFlowList().get(position / 2);
        } else {
            buy_item = mBuyService.getLimitList().get(position / 2);
        }
        buy_item.setPosition(position);
        to_Buy(buy_item);
        // Passes the activity; the presenter hands only its application context to the use case.
        mPresenter.refreshBuyHostIp(getActivity());
    }

    private void to_Buy(DorvodexServiceItem buy_item) {

        // Both the tap path and the URI path pass through here; when isFastDoubleClick reports
        // true, nothing is logged and no dialog opens.
        if (DorvodexUtil.isFastDoubleClick()) {
            return;
        }
        String itemName = "";
        // Items with isItemType true have their flow divided by 1024 three times, so 2147483648
        // becomes "2.0"; other items log the raw flow.
        if (buy_item.isItemType()) {
            Double flowTemp = buy_item.getFlow() / 1024.0 / 1024.0 / 1024.0;
            itemName = String.valueOf(flowTemp);
        } else {
            itemName = String.valueOf(buy_item.getFlow());
        }

        // The item type is "permanent" when isItemType is true and "monthly" otherwise; the
        // currency is fixed to CNY.
        Answers.getInstance().logAddToCart(new AddToCartEvent()
                .putItemId( String.valueOf( buy_item.getServiceId()))
                .putItemName(itemName)
                .putItemType(buy_item.isItemType() ? "permanent" : "monthly")
                .putCurrency( Currency.getInstance("CNY") )
                .putItemPrice( BigDecimal.valueOf( buy_item.getValue() / 10 )));

        PayDetail payDetail = new PayDetail();
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUYSERVICEITEM, buy_item);
        // Not cancelable, so the back key and outside touches do not dismiss the pay dialog.
        payDetail.setCancelable(false);
        payDetail.setArguments(bundle);//封装起来
        // The dialog goes into the activity's platform FragmentManager with no container, under
        // the tag "pay_detail_dialog".
        FragmentManager fm = getActivity().getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(payDetail, "pay_detail_dialog");
        // Allows the commit even after the activity has saved its state, as can happen when a data
        // callback leads here; the dialog may then be lost on restore.
        ft.commitAllowingStateLoss();
    }

    /**
     * Shows msg in the custom dialog under an error title, with one OK button and the left button
     * hidden.
     */
    public void showMsg(String msg) {
        if (!isAdded()) {
            return;
        }
        try {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            dialog.setContentView(R.layout.custom_message_dialog);

            TextView title = dialog.findViewById(R.id.title);
            TextView content = dialog.findViewById(R.id.content);
            TextView leftBtn = dialog.findViewById(R.id.left_btn);
            TextView rightBtn = dialog.findViewById(R.id.right_btn);

            title.setText(getString(R.string.common_text_ERROR));
            content.setText(msg);
            leftBtn.setVisibility(View.GONE);
            rightBtn.setText(getString(R.string.common_text_OK));
            rightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing also ends the spinner, including the one errorFailed turns on.
                    if (mBuyListRootRefresh != null && mBuyListRootRefresh.isRefreshing()) {
                        mBuyListRootRefresh.setRefreshing(false);
                    }
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {

        }
    }
}
