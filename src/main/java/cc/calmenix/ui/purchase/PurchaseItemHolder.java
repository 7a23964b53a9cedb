/*
 * Binds one purchasable service row. The constructor caches the row's child views, bind() fills
 * them from a ServiceTypeObject and wires clicks, and onClick forwards taps on the row, the nb
 * buttons and the pay sections to a PurchaseItemListener, tagged with the row's position. The
 * detail panel starts collapsed; toggleDetail flips it and recomputes the nb progress, buttons and
 * price from the stored nb balance each time. Callbacks are skipped while no listener is set, and
 * a pay section appears only when its channel id is in the list passed in.
 */
package cc.calmenix.ui.purchase;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.calmenix.android_firewall.R;
import cc.calmenix.database.DaoManager;
import cc.calmenix.pay.ServiceTypeObject;
import cc.calmenix.util.AppUtils;
import cc.calmenix.util.DebugLog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PurchaseItemHolder implements View.OnClickListener {
   private Context context;
   private LinearLayout container;
   private ImageView icon;
   private TextView descText;
   private TextView priceText;
   
   private ProgressBar nbRatioBar;
   private LinearLayout detailContainer;
   /**
    * Whether the detail panel is shown; it starts false and only toggleDetail changes it.
    */
   private boolean expanded;
   private TextView detailNbText;
   private TextView notEnoughText;
   private Button byNbButton;
   private Button freeNbButton;
   
   private LinearLayout compoundContainer;
   private LinearLayout compoundDescContainer;
   private LinearLayout compoundPriceContainer;
   
   private LinearLayout wxContainer;
   private TextView wxPriceText;
   private LinearLayout alipayContainer;
   private TextView alipayPriceText;
   private LinearLayout paypalContainer;
   private TextView paypalPriceText; 
   
   private LinearLayout googleContainer;
   private TextView googlePriceText;   
   
   private ServiceTypeObject item;
   /**
    * Index sent back with every listener callback, so the owner can find the service in its own
    * list.
    */
   private int position;
   
   private PurchaseItemListener listener = null;
   
   /**
    * Channel ids allowed for payment; bind() looks for 47, 44, 107 and 110 and shows the matching
    * section for each one found.
    */
   private List<Integer> payChannels;
   
   public PurchaseItemHolder(View view, ServiceTypeObject item, List<Integer> channels, int pos) {
      // Failing here keeps bind() and updateDetail() from reaching a null item, since both use it
      // without checks.
      if (item == null) throw new RuntimeException("Invalid item.");
      
      // Strings and the account DAO are reached through the application context, not the view's
      // own context.
      this.context = view.getContext().getApplicationContext();
      this.item = item;
      this.position = pos;
      this.payChannels = channels;
      
      container = (LinearLayout) view.findViewById(R.id.item_container);
      icon = (ImageView) view.findViewById(R.id.item_icon);
      descText = (TextView) view.findViewById(R.id.item_desc);
      priceText = (TextView) view.findViewById(R.id.item_price);
      
      nbRatioBar = (ProgressBar) view.findViewById(R.id.nb_ratio);
      detailContainer = (LinearLayout) view.findViewById(R.id.detail_container);
      // The detail panel starts hidden, matching expanded = false.
      detailContainer.setVisibility(View.GONE);
      expanded = false;
      
      detailNbText = (TextView) view.findViewById(R.id.detail_nb);
      notEnoughText = (TextView) view.findViewById(R.id.detail_nb_not_enough);
      byNbButton = (Button) view.findViewById(R.id.detail_by_nb);
      freeNbButton = (Button) view.findViewById(R.id.detail_free_nb);
      
      compoundContainer = (LinearLayout) view.findViewById(R.id.purchase_compound);
      compoundDescContainer = (LinearLayout) view.findViewById(R.id.purchase_compound_desc);
      compoundPriceContainer = (LinearLayout) view.findViewById(R.id.purchase_compound_price);
      
      wxContainer = (LinearLayout) view.findViewById(R.id.pay_wx_container);
      wxPriceText = (TextView) view.findViewById(R.id.wx_price);
      alipayContainer = (LinearLayout) view.findViewById(R.id.pay_alipay_container);
      alipayPriceText = (TextView) view.findViewById(R.id.alipay_price);
      paypalContainer = (LinearLayout) view.findViewById(R.id.pay_paypal_container);
      paypalPriceText = (TextView) view.findViewById(R.id.paypal_price); 
      
      googleContainer = (LinearLayout) view.findViewById(R.id.pay_google_container);
      googlePriceText = (TextView) view.findViewById(R.id.google_price);
   }
   
   /**
    * Reads the current nb balance from the account DAO and picks one of three states. With a zero
    * balance, the bar is empty, the not-enough text and free-nb button show, and the normal price
    * is shown. With a balance at or above the requirement, the bar is full, the buy-with-nb button
    * shows, and the price reads as free. Otherwise the bar shows a percentage. This method only
    * makes views visible; bind() hides them first.
    */
   private void updateDetail() {
      int nbBalance = DaoManager.getInstance(context).getAccountDao().getNbCount();
      detailNbText.setText(String.format(context.getString(R.string.detail_nb_require), item.getRequiredNb()));
      if (nbBalance == 0) {
         nbRatioBar.setProgress(0);
         notEnoughText.setVisibility(View.VISIBLE);
         freeNbButton.setVisibility(View.VISIBLE);
         priceText.setText(item.getPriceText(context));
      } else if (nbBalance >= item.getRequiredNb()) {
         nbRatioBar.setProgress(100);
         byNbButton.setVisibility(View.VISIBLE);
         priceText.setText(context.getString(R.string.pay_price_free));
      } else {
         // Integer division truncates: a balance of 30 against 120 required gives 25, and 1
         // against 3 gives 33. A requirement of zero never reaches this line, because a zero
         // balance takes the first branch and any positive balance takes the second.
         nbRatioBar.setProgress(nbBalance*100/item.getRequiredNb());
         notEnoughText.setVisibility(View.VISIBLE);
         freeNbButton.setVisibility(View.VISIBLE);
         priceText.setText(item.getPriceText(context));
      }
   }
   
   /**
    * Fills the row from item: promotion or plain styling, compound sub-items, description, nb
    * detail state, click wiring, and one section for each allowed pay channel.
    */
   public final void bind() {
      if (item.isPromotion()) {
         container.setBackgroundResource(R.drawable.purchase_promotion_item_container);
         icon.setBackgroundResource(R.drawable.ic_purchase_promotion);
      } else {
         container.setBackgroundResource(R.drawable.purchase_item_container);
         icon.setBackgroundResource(R.drawable.ic_wallet);
      }
      
      if (item.isCompound()) {
         // Add sub-items.
         JSONArray items = item.getSubItems();
         // A compound item with no sub-items hides the section rather than showing an empty box.
         if (items == null || items.length() == 0) {
            compoundContainer.setVisibility(View.GONE);
         } else {
            try {
               // One layout params object is shared by every view added in the loop.
               LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
               // Each sub-item gives a name under "n" and an integer under "v". A name view goes
               // into the desc column and a price view into the price column, so row i of each
               // column belongs to the same sub-item. Views are appended to the containers, and
               // nothing clears them first.
               for (int i = 0; i < items.length(); ++i) {
                  JSONObject obj = items.getJSONObject(i);
                  // Name.
                  TextView nameView = new TextView(compoundDescContainer.getContext());
                  nameView.setLayoutParams(p);
                  nameView.setPadding(10, 6, 10, 6);
                  nameView.setGravity(Gravity.LEFT);
                  nameView.setText(obj.getString("n"));
                  nameView.setTextColor(Color.rgb(97, 97, 97));
                  compoundDescContainer.addView(nameView);
                  // Price.
                  TextView priceView = new TextView(compoundDescContainer.getContext());
                  priceView.setLayoutParams(p);
                  priceView.setPadding(10, 6, 10, 6);
                  priceView.setGravity(Gravity.LEFT);
                  // "v" is divided by 10 and formatted to 2 places, so v = 125 shows as 12.50.
                  priceView.setText(String.format(context.getString(R.string.sub_detail_price), AppUtils.formatFloat(obj.getInt("v") / 10.0f, 2)));
                  priceView.setTextColor(Color.rgb(97, 97, 97));
                  priceView.setTypeface(null,Typeface.BOLD);
                  compoundPriceContainer.addView(priceView);
               }
               compoundContainer.setVisibility(View.VISIBLE);
            } catch (JSONException e) {
               DebugLog.error();
               compoundContainer.setVisibility(View.GONE); // Failed to get the item. Hide it.
            }
         }
      } else {
         compoundContainer.setVisibility(View.GONE);
      }
      
      descText.setText(item.getDescription());
      // Resets the detail widgets to hidden before updateDetail, which turns on only the ones its
      // branch needs.
      notEnoughText.setVisibility(View.INVISIBLE);
      byNbButton.setVisibility(View.GONE);
      freeNbButton.setVisibility(View.GONE);
      updateDetail();
      
      // One holder takes clicks for the row, both nb buttons and the pay sections; onClick tells
      // them apart by view id.
      container.setOnClickListener(this);
      byNbButton.setOnClickListener(this);
      freeNbButton.setOnClickListener(this);
      // Channel prices are divided by 100 and formatted to 2 places, so 1999 shows as 19.99. The
      // paypal section uses the pay_price_usd string, and the others use pay_price.
      if (payChannels.contains(47)) {
         wxPriceText.setText(String.format(context.getString(R.string.pay_price), AppUtils.formatFloat(item.getChannelPrice(47) / 100.0f, 2)));
         wxContainer.setVisibility(View.VISIBLE);
         wxContainer.setOnClickListener(this);
      } else {
         wxContainer.setVisibility(View.GONE);
         // Clearing the listener as well as hiding the section means a hidden section can't send a
         // pay callback.
         wxContainer.setOnClickListener(null);
      }
      
      if (payChannels.contains(44)) {
         alipayPriceText.setText(String.format(context.getString(R.string.pay_price), AppUtils.formatFloat(item.getChannelPrice(44) / 100.0f, 2)));
         alipayContainer.setOnClickListener(this);
         alipayContainer.setVisibility(View.VISIBLE);
      } else {
         alipayContainer.setVisibility(View.GONE);
         alipayContainer.setOnClickListener(null);
      }
      
      if (payChannels.contains(107)) {
         paypalPriceText.setText(String.format(context.getString(R.string.pay_price_usd), AppUtils.formatFloat(item.getChannelPrice(107) / 100.0f, 2)));
         paypalContainer.setOnClickListener(this);
         paypalContainer.setVisibility(View.VISIBLE);
      } else {
         paypalContainer.setVisibility(View.GONE);
         paypalContainer.setOnClickListener(null);
      }
      
      if (payChannels.contains(110)) {
         googlePriceText.setText(String.format(context.getString(R.string.pay_price), AppUtils.formatFloat(item.getChannelPrice(110) / 100.0f, 2)));
         googleContainer.setVisibility(View.VISIBLE);
         googleContainer.setOnClickListener(this);
      } else {
         googleContainer.setVisibility(View.GONE);
         googleContainer.setOnClickListener(null);
      }
   }
   
   public final void setListener(PurchaseItemListener l) {
      listener = l;
   }
   
   /**
    * Flips expanded and then refreshes the nb state, so opening the panel shows the balance as it
    * is now.
    */
   public final void toggleDetail() {
      expanded = !expanded;
      updateDetail();
      if (expanded) {
         detailContainer.setVisibility(View.VISIBLE);
      } else {
         detailContainer.setVisibility(View.GONE);
      }
   }
   
   @Override
   public final void onClick(View view) {
      // Dispatches by view id. A row tap also reports the new expanded state, which the owner uses
      // to collapse any other open row. Each branch does nothing when no listener is set.
      switch (view.getId()) {
      case R.id.item_container:
         toggleDetail();
         if (listener != null)
         {
            listener.onServiceExpand(position, expanded);
         }
         break;
      case R.id.detail_by_nb:
         if (listener != null) {
            listener.onServiceClick(position);
         }
         break;
      case R.id.detail_free_nb:
         if (listener != null) {
            listener.onFreeNbClick();
         }
         break;
      case R.id.pay_wx_container:
         if (listener != null) {
            listener.onWeChatPay(position);
         }
         break;
      case R.id.pay_alipay_container:
         if (listener != null) {
            listener.onAlipayPay(position);
         }
         break;
      case R.id.pay_paypal_container:
         if (listener != null) {
            listener.onPaypalPay(position);
         }
         break;
      case R.id.pay_google_container:
         if (listener != null) {
            listener.onGooglePay(position);
         }
         break;
      }
   }
}
