/*
 * Receives the Alipay outcome: the raw result on success, or "cancel" or "fail" otherwise.
 */
package net.dorvodex.android.dorvodex.payresult.alipay;

public interface AliPayResponseListener {
  void onRespPaySucceed(String payResult);
  void onRespPayFailed(String errorMsg);
}
