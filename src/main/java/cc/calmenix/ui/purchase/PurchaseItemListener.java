/*
 * Callbacks a purchase row sends to its owner; each one carries the row position except the
 * free-nb request.
 */
package cc.calmenix.ui.purchase;

public interface PurchaseItemListener {
   public void onServiceClick(int pos);
   public void onServiceExpand(int pos, boolean show);
   public void onWeChatPay(int pos);
   public void onAlipayPay(int pos);
   public void onPaypalPay(int pos);
   public void onGooglePay(int pos);
   public void onFreeNbClick();
}
