/*
 * Lists purchasable services for one service type and sends each purchase choice to a payment
 * screen. Loading runs as a chain: onResume starts an account refresh; both its success and its
 * failure start the product list fetch; success of that fetch starts the service type fetch; and
 * onShow reads the services from the DAO and attaches the list adapter. Each task field is cleared
 * in its own callback, so null means no task of that kind is running, and every callback stops
 * once the activity is finishing. Row callbacks index serviceTypes by position and pass the chosen
 * service to PayNBActivity.start.
 */
package cc.calmenix.ui.purchase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.calmenix.android_firewall.R;
import cc.calmenix.database.DaoManager;
import cc.calmenix.network.common.FireWallProxy;
import cc.calmenix.pay.AccountRefreshListener;
import cc.calmenix.pay.AccountRefreshTask;
import cc.calmenix.pay.ActionCallback;
import cc.calmenix.pay.AutoAccountTask;
import cc.calmenix.pay.ProductListListener;
import cc.calmenix.pay.ProductListTask;
import cc.calmenix.pay.ServiceTypeObject;
import cc.calmenix.pay.ServiceTypeTask;
import cc.calmenix.system.AppPrefs;
import cc.calmenix.system.Refreshable;
import cc.calmenix.system.VpnServiceChangedReceiver;
import cc.calmenix.ui.CalmenixBanner;
import cc.calmenix.ui.accelerator.AccFooterView;
import cc.calmenix.ui.dialog.AlertDialogBuilder;
import cc.calmenix.util.DebugLog;

import java.util.List;

public class PurchaseServiceActivity extends Activity implements ProductListListener, ActionCallback, AccountRefreshListener, Refreshable, PurchaseItemListener {
   private CalmenixBanner banner;
   private PurchaseSummary summary; 
   private AccFooterView footerView;
   /**
    * Passed to the service type DAO query in onShow; the values 0 to 3 also make refreshSummary
    * show the flow figure.
    */
   protected int serviceType = 0;
   /**
    * String resources for the banner title and subtitle, applied on every resume.
    */
   protected int titleRes = 0;
   protected int subTitleRes = 0;
   /**
    * Null until onShow loads it; the row callbacks index it by position, so they need it loaded.
    */
   List<ServiceTypeObject> serviceTypes;
   private ListView serviceList;
   private LinearLayout loadingView;
   private TextView loadingHint;
   
   private PurchaseServiceAdapter serviceAdapter = null;
   private VpnServiceChangedReceiver vpnReceiver;
   
   private AutoAccountTask initTask = null;
   private AccountRefreshTask userInfoTask = null;
   private ProductListTask channelTask = null;
   private ServiceTypeTask serviceTask = null;
   /**
    * Cached nb count, reread from the DAO before it is used for a purchase check.
    */
   private int nbBalance = 0;

   
   /**
    * Through ServiceDialogListener, the negative button only closes the dialog and the positive
    * button opens NBDescActivity.
    */
   private void showErrorDialog(String errMsg) {
      AlertDialogBuilder builder = new AlertDialogBuilder(this);
      builder.setTitle(this.getString(R.string.pay_failed)).setMessage(errMsg).setNegativeButton(R.string.btn_text_close).setPositiveButton(R.string.flow_btn_free).setListener(new ServiceDialogListener(this));
      builder.show();
   }
   
   /**
    * Hides the list while a loading stage runs; hideLoading doesn't bring the list back, only
    * onShow does.
    */
   private void showLoadingHint(int resId) {
      serviceList.setVisibility(View.GONE);
      loadingHint.setText(this.getString(resId));
      loadingView.setVisibility(View.VISIBLE);
   }
   
   /**
    * The null check stops a second product list fetch while one is still running.
    */
   private void loadChannelInfo() {
      DebugLog.trace();
      if (channelTask == null) {
         channelTask = new ProductListTask(this);
         channelTask.setListener(this);
         channelTask.execute();
      }
   }
   
   private void hideLoading() {
      loadingView.setVisibility(View.GONE);
   }
   
   private void refreshNbBalance() {
      nbBalance = DaoManager.getInstance(this).getAccountDao().getNbCount();
   }
   
   /**
    * setHost ignores every call after the first, so repeating it here doesn't rewire clicks.
    */
   private void refreshSummary() {
      summary.setHost(this);
      summary.setNbCount(DaoManager.getInstance(this).getAccountDao().getNbCount());
      // Only service types 0 to 3 update the flow figure; any other type leaves it as it was.
      switch (serviceType) {
      case 0:
      case 1:
      case 2:
      case 3:
         summary.setFlow(DaoManager.getInstance(this).getAccountDao().getFlowBytes());
         break;
      }
   }
   
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_buy_service);
      banner = (CalmenixBanner) findViewById(R.id.navi_banner);
      banner.setDelegation(this);
      banner.showShareButton();
      banner.setBackEnabled(true);
      
      footerView = (AccFooterView) findViewById(R.id.acc_footer_view);
      footerView.setHost(this);
      
      summary = (PurchaseSummary) findViewById(R.id.flow_summary);
      serviceList = (ListView) findViewById(R.id.acc_type_list);
      loadingView = (LinearLayout) findViewById(R.id.loading_view);
      loadingHint = (TextView) findViewById(R.id.loading_hint);
      serviceTypes = null;
      
      vpnReceiver = new VpnServiceChangedReceiver(this);
      vpnReceiver.register(this);
      
      initTask = new AutoAccountTask(this);
      initTask.execute();
   }
   
   @Override
   public void onDestroy() {
      super.onDestroy();
      this.unregisterReceiver(vpnReceiver);
   }
   
   @Override
   public void onPause() {
      super.onPause();
   }
   
   @Override
   public void onResume() {
      super.onResume();
      banner.setTitle(titleRes);
      banner.setSubTitle(subTitleRes);
      
      footerView.updateButtons();
      
      refreshNbBalance();
      refreshSummary();
      
      DebugLog.trace();
      // A new account refresh starts on every resume unless one is still running; its callbacks
      // continue the loading chain.
      if (userInfoTask == null) {
         this.showLoadingHint(R.string.hint_user_info);
         userInfoTask = new AccountRefreshTask(this);
         userInfoTask.setListener(this);
         userInfoTask.markForceRefresh();
         userInfoTask.execute();
      }
   }
   
   @Override
   public final void refresh() {
      refreshSummary();
   }
   
   @Override
   public final void onSucceed() {
      DebugLog.trace();
      // Cleared before the finishing check, so the field shows no fetch running whether or not the
      // result is used.
      channelTask = null;
      if (this.isFinishing()) return;
      DebugLog.trace();
      if (serviceTask == null) {
         serviceTask = new ServiceTypeTask(this);
         serviceTask.setListener(this);
         serviceTask.execute();
      }
   }

   @Override
   public final void onFail() {
      DebugLog.trace();
      channelTask = null;
      if (!this.isFinishing()) {
         this.hideLoading();
         this.showErrorDialog(this.getString(R.string.vpn_error_dir));
      }
   }
   
   /**
    * Position of the currently expanded row, or -1 when none is expanded; the scroll listener also
    * resets it when that row leaves the screen.
    */
   int selectedPosition = -1;
   
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Any other request code, or a result other than RESULT_OK, is ignored.
      if (requestCode == 65433 && resultCode == RESULT_OK) {
         FireWallProxy.startFirewallService(this, 2);
      }
   }
   
   /**
    * Rereads the balance before checking, because it may have changed since the row was drawn.
    * With too few nb nothing happens. This passes 0, 0 where the channel callbacks pass 1 and a
    * channel id.
    */
   @Override
   public final void onServiceClick(int pos) {
      new StringBuilder("position:").append(pos);
      DebugLog.info();
      
      refreshNbBalance();
      final ServiceTypeObject so = serviceTypes.get(pos);
      if (nbBalance >= so.getRequiredNb()) {
         new StringBuilder("type:").append(so.getType()).append(", id").append(so.getId()).append(",nb:").append(so.getRequiredNb());
         DebugLog.info();
         PayNBActivity.start(this, so, 0, 0);
      }
   }
   
   /**
    * Keeps at most one row expanded: expanding row 5 while row 2 is open asks the adapter to
    * release row 2 and then records 5. Collapsing any row clears the selection.
    */
   @Override
   public final void onServiceExpand(int pos, boolean show) {
      new StringBuilder("last:").append(selectedPosition).append(",cur:").append(pos);
      DebugLog.debug();
      if (!show) {
         selectedPosition = -1;
      } else {
         if (selectedPosition != -1 && selectedPosition != pos) {
            serviceAdapter.releaseItem(selectedPosition); // Collapse last item.
         }
         selectedPosition = pos;
      }
   }

   /**
    * Each pay callback passes 1 and the same channel id that PurchaseItemHolder checks before
    * showing that section.
    */
   @Override
   public final void onWeChatPay(int pos) {
      PayNBActivity.start(this, serviceTypes.get(pos), 1, 47);
   }
   
   @Override
   public final void onAlipayPay(int pos) {
      PayNBActivity.start(this, serviceTypes.get(pos), 1, 44);
   }
   
   @Override
   public final void onPaypalPay(int pos) {
      PayNBActivity.start(this, serviceTypes.get(pos), 1, 107);
   }
   
   @Override
   public final void onGooglePay(int pos) {
      PayNBActivity.start(this, serviceTypes.get(pos), 1, 110);
   }
   
   @Override
   public final void onFreeNbClick() {
      NBDescActivity.start(this);
   }
   

   @Override
   public final void onSuccess() {
      DebugLog.trace();
      userInfoTask = null;
      if (this.isFinishing()) return;
      refreshNbBalance();
      refreshSummary();
      
      this.showLoadingHint(R.string.hint_channel_info);
      loadChannelInfo();
   }

   /**
    * A failed account refresh still moves on to the product list, using whatever balance the DAO
    * already holds.
    */
   @Override
   public final void onFailure() {
      DebugLog.trace();
      userInfoTask = null;
      if (this.isFinishing()) return;
      
      refreshNbBalance();
      refreshSummary();
      
      this.showLoadingHint(R.string.hint_channel_info);
      loadChannelInfo();
   }
   
   /**
    * When the service fetch ends in onHide, it shows the same error dialog as a failed product
    * list fetch.
    */
   @Override
   public final void onHide() {
      DebugLog.trace();
      serviceTask = null;
      if (this.isFinishing()) return;
      this.hideLoading();
      this.showErrorDialog(this.getString(R.string.vpn_error_dir));
   }
   
   @Override
   public final void onShow() {
      DebugLog.trace();
      serviceTask = null;
      if (this.isFinishing()) return;
      this.hideLoading();
      serviceList.setVisibility(View.VISIBLE);
      selectedPosition = -1;
      // Services are read from the DAO, filtered by serviceType and the saved service filter
      // preference.
      serviceTypes = DaoManager.getInstance(this).getServiceTypeDao().getServiceTypes(serviceType, AppPrefs.getServiceFilter(this));
      new StringBuilder("[PSA]:service count:").append(serviceTypes.size());
      DebugLog.debug();
      // With no services, the list is visible but gets no new adapter, so it keeps any adapter it
      // already had.
      if (serviceTypes.isEmpty()) {
         // No services.
         
      } else {
         // The adapter is created once and reattached on each load; each load also sets a new
         // scroll listener.
         if (serviceAdapter == null) {
            serviceAdapter = new PurchaseServiceAdapter(this);
         }
         serviceList.setAdapter(serviceAdapter);
         serviceList.setOnScrollListener(new ResetSelectionOnScrollListener(this));
      }
   }
}
