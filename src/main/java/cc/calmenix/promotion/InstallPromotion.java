/*
 * Promotion tied to a tagged package, with each state change stored through setState. Showing it
 * in state 1 moves it to 2, stores the shown time and requests the bonus at once. A change to one
 * of its tags sends states 2 and 5 back to 1, so it can be shown again. isActive closes it with
 * state 8 when a tagged app is known to AppManager while the promotion is still in state 0.
 */
package cc.calmenix.promotion;

import android.content.Context;

import org.json.JSONException;

import cc.calmenix.appmanager.AppManager;
import cc.calmenix.database.DaoManager;
import cc.calmenix.util.DebugLog;

/**
 * Promotion whose bonus is requested once the tagged package is installed.
 *
 */
public final class InstallPromotion extends Promotion {

    public InstallPromotion(Context context, int id, String title, int type, String url, int state) {
        super(context, id, title, type, url, state);
    }

    public InstallPromotion(Promotion prom) throws JSONException {
        super(prom);
    }

    /**
     * @see cc.calmenix.promotion.Promotion#onTagChanged(java.lang.String)
     */
    @Override
    public final void onTagChanged(String tag) {
        if ((this.hasTag(tag)) && (this.state == 2 || this.state == 5)) {
            this.setState(1);
        }
    }

    /**
     * @see cc.calmenix.promotion.Promotion#isActive()
     */
    @Override
    public final boolean isActive() {

        if (super.isActive()) {
            AppManager mgr = AppManager.getInstance(this.context);
            for (String appId : this.tags) {
                // The first tag that AppManager knows decides the result; when no tag is known,
                // the promotion stays active.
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
        // State 2 (shown) and state 5 (set by onFail after a bonus request fails) both count as
        // declined.
        return (this.state == 2 || this.state == 5);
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
        if ((this.state == 1)) {

            new StringBuilder("#2157 promotion ").append(promotionId).append(" package installed.");
            DebugLog.debug();
            this.setState(2);
            DaoManager.getInstance(this.context).getPromotionDao()
                    .updateShownTime(this.promotionId, System.currentTimeMillis());
            requestBonus();
        }
    }
}
