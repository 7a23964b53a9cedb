/*
 * Promotion that opens its URL in a viewer activity and requests a bonus after each successful
 * launch, limited by frozenHours. lastShownTime is set when a bonus succeeds and is stored as the
 * shown time; it drives every limit. With frozenHours of 0, only the first bonus is requested and
 * the promotion closes afterwards. With a positive value, a new bonus is refused until that many
 * hours have passed since the last success. Dismissal either closes the promotion or returns it to
 * state 0 by the same rule.
 */
package cc.calmenix.promotion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONException;

import cc.calmenix.database.DaoManager;
import cc.calmenix.pay.PaymentStatusTask;
import cc.calmenix.util.AppUtils;
import cc.calmenix.util.DebugLog;

/**
 * 
 * 链接有礼
 * 
 *
 */
public final class LinkPromotion extends cc.calmenix.promotion.Promotion {
    
    /**
     * Zero means no bonus has succeeded yet in this object; setLastShownTime lets a caller restore
     * a stored value.
     */
    private long lastShownTime = 0;

    public LinkPromotion(Context context, int id, String title, int type, String url, int state) {

        super(context, id, title, type, url, state);
    }

    public LinkPromotion(cc.calmenix.promotion.Promotion prom) throws JSONException {

        super(prom);
    }

    /**
     * 
     * Sets the time this promotion was last shown.
     * 
     */
    public final void setLastShownTime(long lastShown) {

        this.lastShownTime = lastShown;
    }

    /**
     * @see Promotion#openLink(Activity)
     */
    @Override
    public final void openLink(Activity activity) {
        if (!AppUtils.isMainThread()) throw new RuntimeException("jump on non-UI thread");

        // State 6 means a bonus already succeeded and is waiting to be shown, so the manager is
        // told again instead of the URL being reopened.
        if (this.state == 6) {
            // We don't need to generate intent again because it has been issued already.
            PromotionManager.getInstance(this.context).onPromotionSucceed(this.promotionId);
        }
        else {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(this.url));
                activity.startActivity(intent);

                // The bonus is requested only after startActivity returns; a failed launch goes to
                // the catch and reports failure instead.
                this.requestBonus();
            }
            catch(Exception error) {
                // Invalid url...
                DebugLog.error();
                PromotionManager.getInstance(this.context).onPromotionFailed(this.promotionId);
            }
        }
    }

    /**
     * @see cc.calmenix.promotion.Promotion#onSucceed(PaymentStatusTask)
     */
    @Override
    final public void onSucceed(PaymentStatusTask task) {
        // Mark it so that the frozen counter will start.
        this.lastShownTime = System.currentTimeMillis();
        // The time is recorded before calling super, which sets state 6 and notifies the manager.
        DaoManager.getInstance(this.context).getPromotionDao()
                .updateShownTime(this.promotionId, this.lastShownTime);

        super.onSucceed(task);
    }

    /**
     * @see Promotion#isActive()
     */
    @Override
    final public boolean isActive() {

        if (super.isActive()) {
            if (this.frozenHours == 0 && this.lastShownTime > 0) {
                this.setState(8);
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * @see cc.calmenix.promotion.Promotion#getRank()
     */
    @Override
    public final int getRank() {
        return 1;
    }

    /**
     * @see cc.calmenix.promotion.Promotion#onDismiss()
     */
    @Override
    public final void onDismiss() {
        if (this.frozenHours == 0) {
            setState(8);
        }
        else {
            // This promotion will be valid again when the frozen hours are up.
            this.setState(0);
        }
    }

    /**
     * @see cc.calmenix.promotion.Promotion#requestBonus()
     */
    @Override
    public final void requestBonus() {
        // No bonus while frozen or, without frozen hours, after the first time.
        if (this.frozenHours > 0) {
            long ellapsed = System.currentTimeMillis() - this.lastShownTime;
            // Example: frozenHours 2 gives a 7,200,000 ms window, so a request one hour after the
            // last success (3,600,000 ms elapsed) is refused. The product is a long, so large hour
            // counts do not overflow int.
            if (ellapsed < this.frozenHours * 3600000L) {
                new StringBuilder("#2157 promotion:").append(this.promotionId).append(" in frozen");
                DebugLog.debug();
                return;
            }
        }
        else {
            if (this.lastShownTime > 0) {
                new StringBuilder("#2157 promotion:").append(this.promotionId)
                        .append(" is valid only the 1st time");
                DebugLog.debug();
                return;
            }
        }

        super.requestBonus();
    }

}
