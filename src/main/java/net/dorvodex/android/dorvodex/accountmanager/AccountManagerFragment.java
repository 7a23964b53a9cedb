/*
 * Shows the signed-in account's phone number, ID, expiry, quota and bound devices, and acts as the
 * view half of a presenter contract. The presenter pushes data in through accountInfo,
 * getDeviceList, bindDeviceNum and the error and response callbacks. The fragment calls back into
 * the presenter on resume, on swipe-to-refresh and when a device row is removed. Views are bound
 * by ButterKnife in onCreateView and released in onDestroyView, and the presenter callbacks check
 * isAdded before touching them. setPresenter must run before onResume, which calls
 * mPresenter.start() without a null check. A deep-link URI on the host activity's intent is
 * consumed on resume, and a shared non-cancelable progress dialog covers each device deletion
 * until its response arrives.
 */
package net.dorvodex.android.dorvodex.accountmanager;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cc.calmenix.android_firewall.R;

import com.google.gdata.util.common.base.Preconditions;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import net.dorvodex.android.dorvodex.accountmanager.domain.model.UserDeviceItem;
import net.dorvodex.android.dorvodex.base.BaseFragment;
import net.dorvodex.android.dorvodex.changephone.ChangePhoneActivity;
import net.dorvodex.android.dorvodex.data.DialogInfo;
import net.dorvodex.android.dorvodex.login.LoginActivity;
import net.dorvodex.android.dorvodex.purchase.BuyActivity;
import net.dorvodex.android.dorvodex.util.DorvodexLogger;
import net.dorvodex.android.dorvodex.util.DorvodexUtil;
import net.dorvodex.android.dorvodex.util.RecycleViewDivider;

/**
 * Fragment class of account manager
 */

public class AccountManagerFragment extends BaseFragment implements AccountManagerContract.View,
        View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, AccountManagerDeviceItemAdapter.OnItemClickListener{
    /**
     * Request code for ChangePhoneActivity; onActivityResult matches it to reload the account data
     * after a successful change.
     */
    public static int MODIFY_PHONE_TAG = 200;
    @BindView(R.id.toolbar_accountManager)
    Toolbar mToolbarAccountManager;
    @BindView(R.id.user_phone_num)
    TextView mUserPhoneNum;
    @BindView(R.id.phone_num_change)
    TextView mPhoneNumChange;
    @BindView(R.id.gid)
    TextView mGid;
    @BindView(R.id.gid_cop)
    TextView mGidCop;
    @BindView(R.id.expire_data)
    TextView mExpireData;
    @BindView(R.id.quota_data)
    TextView mQuotaData;
    @BindView(R.id.go_buy)
    TextView mGoBuy;
    @BindView(R.id.refresh_device_list)
    SwipeRefreshLayout mRefreshDeviceList;
    @BindView(R.id.refresh_device_RecyclerView)
    RecyclerView mRefreshDeviceRecyclerView;
    @BindView(R.id.device_number)
    TextView mDeviceNumber;
    @BindView(R.id.nb_num)
    TextView mNbText;
    @BindView(R.id.nb)
    TextView mNbNum;
    @BindView(R.id.nb_linear)
    LinearLayout mNbLinear;
    /**
     * Set by casting getActivity() in onCreateView, so hosting this fragment in any other activity
     * fails with a ClassCastException.
     */
    private AccountManagerActivity mAccountActivity;
    private AccountManagerContract.Presenter mPresenter;
    /**
     * Backing list shared with the adapter; getDeviceList refills it in place so the adapter keeps
     * seeing the same reference.
     */
    private List<UserDeviceItem> mDeviceList;
    private AccountManagerDeviceItemAdapter mAdapter;
    private Dialog mDialog;
    /**
     * Adapter position of the last row whose removal was requested; -1 means none, and then
     * deleteDeviceResponse skips the local row removal.
     */
    private int deletePosition = -1;
    Unbinder unbinder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.account_manager, container, false);
        unbinder = ButterKnife.bind(this,view);

        // Must be assigned before initUI, which uses the activity for assets, the action bar and
        // the dialog.
        mAccountActivity = (AccountManagerActivity) getActivity();

        initUI();

        return view;
    }

    /**
     * Reads the "from" and "jump" query parameters from the activity intent's data URI and
     * URL-decodes each one, so "a%20b" becomes "a b". "from" goes to the presenter's
     * getNotifyBack. "jump" is parsed as a URI and opened with ACTION_VIEW. A malformed escape
     * throws IllegalArgumentException, which is only logged, and the other parameter is still
     * handled.
     */
    private void getHtml(){
        Intent intent = mAccountActivity.getIntent();
        Uri data = intent.getData();
        if (data != null) {
            String from = data.getQueryParameter("from");
            String jump = data.getQueryParameter("jump");
            // Clearing the data before handling it means a later onResume finds no URI and does
            // not process the same link again, even if decoding below fails.
            intent.setData(null);
            if(from != null && !"".equalsIgnoreCase(from)) {
                try {
                    String from_decode = URLDecoder.decode(from, "UTF-8");
                    // Returning here also skips the jump parameter.
                    if(mPresenter == null){
                        return;
                    }
                    mPresenter.getNotifyBack(from_decode);
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    DorvodexLogger.debugAndSave("url scheme from " + e.toString());
                }
            }
            if(jump != null && !"".equalsIgnoreCase(jump)) {
                try {
                    String jump_decode = URLDecoder.decode(jump, "UTF-8");
                    Intent intentUrl = new Intent(Intent.ACTION_VIEW, Uri.parse(jump_decode));
                    // Starting the intent only when some activity resolves it avoids
                    // ActivityNotFoundException for URIs that no installed app handles.
                    if (intentUrl.resolveActivity(mAccountActivity.getPackageManager()) != null) {
                        startActivity(intentUrl);
                    }
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    DorvodexLogger.debugAndSave("url scheme jump " + e.toString());
                }
            }
        }
    }
    @Override
    public void onResume() {
        // On each resume the presenter is restarted before the deep link is checked, so the
        // account data reloads every time the screen comes back.
        super.onResume();
        mPresenter.start();
        getHtml();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the views set by ButterKnife.bind; a second unbind on the same binder throws
        // IllegalStateException.
        unbinder.unbind();
    }

    public static AccountManagerFragment getInstance(){
        return  new AccountManagerFragment();
    }

    private void initUI(){

        mDeviceList = new ArrayList<>();

        // Typeface loaded from the app assets and applied to the three clickable icon labels
        // below.
        Typeface tf = Typeface.createFromAsset(mAccountActivity.getAssets(), "Dorvodex-Android.ttf");

        mAccountActivity.setSupportActionBar(mToolbarAccountManager);
        ActionBar actionBar = mAccountActivity.getSupportActionBar();
        // Title and navigation are configured only when the toolbar became the action bar. The
        // bar's own title is hidden and the text is set on the toolbar instead.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);

            mToolbarAccountManager.setTitle(R.string.AccountManager_title);
            mToolbarAccountManager.setTitleTextColor(getResources().getColor(R.color.white));

            mToolbarAccountManager.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Navigation icon leaves through the activity's backHomePage rather than a
                    // plain finish.
                    mAccountActivity.backHomePage();
                }
            });
        }

        mGoBuy.setTypeface(tf);
        mGoBuy.setOnClickListener(this);
        mPhoneNumChange.setTypeface(tf);
        mPhoneNumChange.setOnClickListener(this);
        mGidCop.setTypeface(tf);
        mGidCop.setOnClickListener(this);

        mRefreshDeviceRecyclerView.setHasFixedSize(true);
        mRefreshDeviceRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRefreshDeviceRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRefreshDeviceRecyclerView.addItemDecoration(new RecycleViewDivider(getActivity(), LinearLayoutManager.HORIZONTAL));
        mRefreshDeviceRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scrolling closes any row menu the adapter has open, so a menu is not left open
                // on a row that has moved.
                if (mAdapter != null) {
                    if (mAdapter.menuIsOpen()) {
                        mAdapter.closeMenu();
                    }
                }
            }
        });

        mRefreshDeviceList.setOnRefreshListener(this);
        // Posting delays the first load until after the current layout pass, and isAdded drops it
        // if the fragment was detached in the meantime. This first load passes false to
        // refreshDeviceList, while user swipes pass true.
        mRefreshDeviceList.post(new Runnable() {
            @Override
            public void run() {
                if(isAdded()) {
                    mRefreshDeviceList.setRefreshing(true);
                    mPresenter.refreshDeviceList(false);
                }
            }
        });

        // Created once and reused for every deletion.
        mDialog = createDialog();

        // The adapter wraps mDeviceList itself, so later clear and addAll calls change what it
        // shows.
        mAdapter = new AccountManagerDeviceItemAdapter(mAccountActivity, mDeviceList);
        mRefreshDeviceRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);

        DorvodexUtil.setIconBackground(getContext(),mGidCop);
        DorvodexUtil.setIconBackground(getContext(),mGoBuy);
        DorvodexUtil.setIconBackground(getContext(),mPhoneNumChange);
    }


    @Override
    public void setPresenter(@NonNull AccountManagerContract.Presenter presenter) {
        // Rejects a null presenter at once with an exception carrying this message.
        mPresenter = Preconditions.checkNotNull(presenter, "AccountManagerContract.Presenter is null");
    }

    @Override
    public void accountInfo(@NonNull String phoneNum, @NonNull String gid, @NonNull String expireData, @NonNull String permanentFlow, boolean isEndDate, @NonNull String limitFlow,long nb) {
        if(isAdded()) {
            mUserPhoneNum.setText(phoneNum);
            mGid.setText(gid);
            if (isEndDate) {
                mExpireData.setText(getString(R.string.AccountManager_text_expired));
                mExpireData.setTextColor(getResources().getColor(R.color.header_light_red));
            } else {
                mExpireData.setText(String.valueOf(expireData + " (" + limitFlow + ")"));
            }
            mQuotaData.setText(permanentFlow);
            if(nb > 0) {
                mNbLinear.setVisibility(View.VISIBLE);
                mNbNum.setVisibility(View.VISIBLE);
                mNbText.setVisibility(View.VISIBLE);
                mNbNum.setText(nb + mAccountActivity.getResources().getString(R.string.Payment_channel_NB));
            }else {
                // Zero or negative nb hides the row and both of its labels.
                mNbLinear.setVisibility(View.GONE);
                mNbNum.setVisibility(View.GONE);
                mNbText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void getDeviceList(List<UserDeviceItem> deviceList) {
        if(isAdded() && mDeviceList != null && deviceList != null) {
            if (mRefreshDeviceList.isRefreshing()) {
                mRefreshDeviceList.setRefreshing(false);
            }

            mDeviceList.clear();
            mDeviceList.addAll(deviceList);
            if(mAdapter == null){
                mAdapter = new AccountManagerDeviceItemAdapter(mAccountActivity, mDeviceList);
                mRefreshDeviceRecyclerView.setAdapter(mAdapter);
                mAdapter.setOnItemClickListener(this);
            }else {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void bindDeviceNum(int bindNum) {
        if(isAdded()) {
            // Fills the format placeholder of the resource string with bindNum.
            String dn = String.format(String.valueOf(getResources().getString(R.string.AccountManager_text_device_bundle)), bindNum);
            mDeviceNumber.setText(dn);
        }
    }

    @Override
    public void ridNotMatch() {
        if(isAdded()) {
            mAccountActivity.resetSharePreFile();
            Toast.makeText(getActivity(), getString(R.string.common_msg_device_removed_from_account), Toast.LENGTH_SHORT).show();
            Intent loginSuccess = new Intent(getActivity(), LoginActivity.class);
            loginSuccess.putExtra("deviceRemoved", "yes");
            // NEW_TASK combined with CLEAR_TASK makes the login screen the only activity in a
            // fresh task, so back cannot return to account pages.
            loginSuccess.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(loginSuccess);
            mAccountActivity.finish();
            mAccountActivity.overridePendingTransition(R.anim.animation_enter_home, R.anim.animation_leave_home);
        }
    }

    @Override
    public void onError(int errorCode,@Nullable  String errorMsg) {
        if(isAdded()) {
            if (mRefreshDeviceList.isRefreshing()) {
                mRefreshDeviceList.setRefreshing(false);
            }

            if (errorCode == 101) {
                ridNotMatch();
            }

            if(!"".equalsIgnoreCase(errorMsg)) {
                Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void deleteDeviceResponse(int state, @Nullable String msg) {
        if (isAdded()) {
            // Closes the progress dialog opened in onItemRemoveClick, whatever the outcome.
            if(mDialog.isShowing()) {
                mDialog.dismiss();
            }

            if (state == 0) {
                Toast.makeText(getActivity(), getResources().getString(R.string.AccountManager_delete_success), Toast.LENGTH_SHORT).show();
                if(deletePosition != -1) {
                    mAdapter.moveItem(deletePosition);
                }
            } else {
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                if(state == 101){
                    ridNotMatch();
                }
                mPresenter.refreshDeviceList(true);
            }
        }
    }

    @Override
    public void showDeviceListDialog(@NonNull DialogInfo dialogInfo) {
        if(isAdded()) {
            mAccountActivity.showInterfaceDialog(dialogInfo);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_buy:
                Intent buy_page = new Intent(getActivity(), BuyActivity.class);
                startActivity(buy_page);
                mAccountActivity.overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
                mAccountActivity.finish();
                break;
            case R.id.phone_num_change:
                Intent reset_phoneNum = new Intent(getActivity(), ChangePhoneActivity.class);
                // Started from the fragment, not the activity, so this fragment's onActivityResult
                // receives the result.
                startActivityForResult(reset_phoneNum,MODIFY_PHONE_TAG);
                mAccountActivity.overridePendingTransition(R.anim.animation_enter,R.anim.animation_leave);
                break;
            case R.id.gid_cop:
                // Copies only when the ID field is not empty; the toast is placed 500 pixels below
                // the top, centered horizontally.
                if(!"".equalsIgnoreCase(mGid.getText().toString())) {
                    ClipboardManager clipboard = (ClipboardManager) mAccountActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Copy ID", "" + mGid.getText().toString());
                    if (clipboard != null) {
                        clipboard.setPrimaryClip(clip);
                    }
                    Toast toast = Toast.makeText(getActivity(), getString(R.string.AccountManager_msg_device_id_copied), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 500);
                    toast.show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for the phone-change request reloads the data; a cancelled change leaves
        // the screen as it is.
        if(requestCode == MODIFY_PHONE_TAG && resultCode == Activity.RESULT_OK){
            mPresenter.start();
        }
    }

    @Override
    public void onRefresh() {
        if(isAdded()){
            mRefreshDeviceList.setRefreshing(true);
            mPresenter.refreshDeviceList(true);
        }
    }

    @Override
    public void onItemRemoveClick(View view, int position) {
        if(!mDialog.isShowing()){
            mDialog.show();
        }

        String deviceID = mDeviceList.get(position).getDeviceID();
        mPresenter.deleteDeviceItem(deviceID);
        deletePosition = position;
    }

    public Dialog createDialog(){
        // Builds a title-less dialog with a transparent window showing only the progress layout.
        // It is non-cancelable, so back or outside taps cannot close it; only deleteDeviceResponse
        // dismisses it.
        Dialog dia = new Dialog(mAccountActivity);
        dia.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (dia.getWindow() != null) {
            dia.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }

        dia.setContentView(R.layout.progress_dialog);
        dia.setCancelable(false);

        return dia;
    }
}
