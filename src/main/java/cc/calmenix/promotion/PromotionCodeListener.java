/*
 * Callback through which a single promotion code string is handed to a listener.
 */
package cc.calmenix.promotion;

public interface PromotionCodeListener {
    void onPromotionCode(String code);
}
