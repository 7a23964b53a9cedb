/*
 * Callback pair that reports, by package id, whether a promotion succeeded or failed.
 */
package cc.calmenix.promotion;

public interface PromotionResultListener {
    void onPromotionSucceed(int packageId);
    void onPromotionFailed(int packageId);
}
