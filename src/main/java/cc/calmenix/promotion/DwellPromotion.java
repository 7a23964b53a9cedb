package cc.calmenix.promotion;

import android.content.Context;

import org.json.JSONException;

import cc.calmenix.appmanager.AppManager;
import cc.calmenix.database.DaoManager;
import cc.calmenix.util.DebugLog;

/**
 * 
 * 停留有礼
 * 
 *
 */
public final class DwellPromotion extends Promotion {

    /**
     * The accumulated time.
     */
    private long elapsedMillis = 0;

    public DwellPromotion(Context context, int id, String title, int type, String url, int state) {
        super(context, id, title, type, url, state);
    }

    public DwellPromotion(Promotion prom) throws JSONException {
        super(prom);
    }

    /**
     * @see cc.calmenix.promotion.Promotion#onTagChanged(java.lang.String)
     */
    @Override
    public final void onTagChanged(String tag) {
        // A change to one of this promotion's tags sends states 2, 3 and 5 back to 1, so the next
        // onShown can move it to 2 and start timing again. elapsedMillis is reset here.
        if ((this.hasTag(tag)) && (this.state == 2 || this.state == 3 || this.state == 5)) {
            this.elapsedMillis = 0;
            this.setState(1);
        }
    }

    /**
     * @see cc.calmenix.promotion.Promotion#onTimeSpent(java.lang.String, long)
     */
    @Override
    public final boolean onTimeSpent(String tag, long duration) {
        boolean matched = false;
        if (hasTag(tag)) {
            matched = true;

            // This condition is true for every state except 2, so time is counted only while the
            // promotion is in state 2.
            if (this.state >= 3 || this.state != 2) {
                // We don't care about timing if: 1) we already received the bonus 2) or we
                // have not shown the promotion.
                return matched;
            }

            // The time adds up over calls for the same promotion. With limitMinutes 5 the
            // threshold is 5 * 60000 = 300000 ms. The product is long, because limitMinutes is
            // long.
            this.elapsedMillis = this.elapsedMillis + duration;
            if (this.elapsedMillis >= this.limitMinutes * 60000) {
                // State 3 is set before the bonus request, so later calls stop adding time and
                // cannot request a second time.
                this.setState(3);
                requestBonus();
            }
        }
        return matched;
    }

    /**
     * @see cc.calmenix.promotion.Promotion#isActive()
     */
    @Override
    public final boolean isActive() {

        // If any tag has app info while the state is still 0, the promotion closes itself with
        // state 8 and reports inactive.
        if (super.isActive()) {
            AppManager mgr = AppManager.getInstance(this.context);
            for (String appId : this.tags) {
                if (mgr.hasAppInfo(appId)) {
                    if (this.state == 0) {
                        setState(8);
                        return false;
                    }
                    return true;
                }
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
        return (this.state >= 7) ? 2 : 1;
    }

    /**
     * @see cc.calmenix.promotion.Promotion#isDeclined()
     */
    @Override
    public final boolean isDeclined() {
        return (this.state == 3 || this.state == 5);
    }

    /**
     * @see cc.calmenix.promotion.Promotion#isTimed()
     */
    @Override
    public final boolean isTimed() {
        return true;
    }

    /**
     * @see cc.calmenix.promotion.Promotion#onShown()
     */
    @Override
    public final void onShown() {
        // Only state 1 is moved to 2 here. The shown time is stored so that it persists with the
        // state.
        if (this.state == 1) {

            new StringBuilder("#2157 promotion ").append(promotionId).append(" package installed.");
            DebugLog.debug();
            this.setState(2);
            DaoManager.getInstance(this.context).getPromotionDao()
                    .updateShownTime(this.promotionId, System.currentTimeMillis());
        }
    }
}
