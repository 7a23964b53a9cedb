/*
 * Keeps the app's live promotions in one in-memory SparseArray keyed by promotion id, shared
 * across threads under lock, and keeps it in step with the database. loadPromotions fills the map
 * from storage, syncPromotions reconciles a server response with both the stored rows and the map,
 * and the event methods walk the map and forward to matching Promotion objects. Result callbacks
 * are passed on to a single listener that, like uiEnabled, may only be set on the main thread.
 */
package cc.calmenix.promotion;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cc.calmenix.custom_control.OnIndexChangedListener;
import cc.calmenix.database.DaoManager;
import cc.calmenix.network.download.IconFileStore;
import cc.calmenix.util.AppUtils;
import cc.calmenix.util.DebugLog;

public final class PromotionManager implements OnIndexChangedListener, PromotionResultListener {

    /**
     * Guards promotions, including the replacement of the whole map in loadPromotions; uiEnabled
     * and listener are not covered by it.
     */
    private final Object lock = new Object();
    private boolean uiEnabled = false;
    private static PromotionManager instance = null;
    private SparseArray<Promotion> promotions;
    private Context context;
    private PromotionResultListener listener;

    private PromotionManager(Context context) {
        this.context = context.getApplicationContext();
        promotions = new SparseArray<>();
    }


    // 单例模式获取
    public static synchronized PromotionManager getInstance(Context context) {
        if (instance == null) {
            instance = new PromotionManager(context);
        }
        return instance;
    }

    private boolean hasPromotion(int id) {
        synchronized (lock) {
            return promotions.indexOfKey(id) >= 0;
        }
    }

    /**
     * Parses every entry before writing any promotion row, so a malformed entry returns false with
     * no promotion changes, although the device code has already been stored; the stamp is saved
     * only when the whole sync gets through.
     */
    public final Boolean syncPromotions(JSONObject response) {
        String stamp;
        int count;
        try {
            stamp = response.getString("u");
            String deviceCode = response.getString("d");
            JSONArray jsonArray = response.getJSONArray("l");
            // Missing keys throw and end in the outer catch, while a present but empty stamp or
            // device code returns false before anything is written.
            if (TextUtils.isEmpty(stamp) || TextUtils.isEmpty(deviceCode)) {
                return false;
            }

            DaoManager.getInstance(context).getPromotionInfoDao().setDeviceCode(deviceCode);
            List<Promotion> newPromotions = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                Promotion promotion = new Promotion(context, object.getInt("i"), object.getString
                        ("m"), object.getInt("v"), object.getString("u"), 0);
                JSONArray jsonKeywords = object.getJSONArray("p");
                for (int j = 0; j < jsonKeywords.length(); j++) {
                    promotion.addTag(jsonKeywords.getString(j));
                }
                promotion.setData(object.getJSONArray("n"), object.getJSONArray("s"),
                        object.getJSONArray("d"));
                promotion.setTagsAndLimits(null, object.getLong("t"), object.getLong("a"));
                newPromotions.add(promotion);
            }
            SparseArray<Promotion> oldPromotions = DaoManager.getInstance(context).getPromotionDao().loadAll
                    (context);
            // Counts inserted, changed and deleted promotions; for example, server ids {1,2}
            // against stored {2,3} with 2 unchanged inserts 1, updates 2 without counting it, and
            // deletes 3, giving 2.
            count = 0;
            for (Promotion newPromotion : newPromotions) {
                int newId = newPromotion.getId();
                if (oldPromotions.indexOfKey(newId) < 0) {
                    DaoManager.getInstance(context).getPromotionDao().insert(newPromotion);
                    count++;
                } else {
                    if (!newPromotion.equals(oldPromotions.get(newId))) {
                        count++;
                    }
                    // The row is rewritten even when equal, and removing the id here is what keeps
                    // it out of the deletion loop below.
                    oldPromotions.remove(newId);
                    DaoManager.getInstance(context).getPromotionDao().update(newPromotion);
                }
                // A promotion already live in memory is updated in place so other holders of that
                // object see the new data; a JSONException from copyFrom is dropped.
                if (hasPromotion(newId)) {
                    synchronized (lock) {
                        try {
                            promotions.get(newPromotion.getId()).copyFrom(newPromotion);
                        } catch (JSONException ignore) {
                        }
                    }
                    continue;
                }
                Promotion promotion = null;
                try {
                    // Only kinds 1, 2 and 4 get an in-memory object; any other kind, or an
                    // inactive promotion, stays in the database but is not held in the map.
                    switch (Promotion.resolveKind(newPromotion.getUrl(), newPromotion.joinTags(),
                            newPromotion.getLimitMinutes())) {
                        case 1:
                            promotion = new InstallPromotion(newPromotion);
                            break;
                        case 2:
                            promotion = new LinkPromotion(newPromotion);
                            break;
                        case 4:
                            promotion = new DwellPromotion(newPromotion);
                            break;
                    }
                    if (promotion == null || !promotion.isActive()) {
                        continue;
                    }
                    synchronized (lock) {
                        promotion.setState(1);
                        promotions.put(newPromotion.getId(), promotion);
                    }
                } catch (JSONException ignore) {
                }
            }
            // entries still left here were not in the server's list
            for (int i = 0; i < oldPromotions.size(); i++) {
                int key = oldPromotions.keyAt(i);
                DaoManager.getInstance(context).getPromotionDao().delete(key);
                // Each leftover is dropped from storage and memory and its icon file is removed; a
                // failure to remove the icon does not stop the loop and the deletion is still
                // counted.
                this.removePromotion(key);
                try {
                    IconFileStore.removeIconFile(context, "promotion",
                            oldPromotions.get(key).getImageName());
                } catch (Exception ignore) {
                }
                count++;
            }
            // The change count is written only when something changed, so an unchanged list leaves
            // the previous value in place.
            if (count > 0) {
                DaoManager.getInstance(context).getPromotionInfoDao().setChangeCount(count);
            }
        } catch (JSONException e) {
            DebugLog.error();
            return false;
        }
        // update stamp
        DaoManager.getInstance(context).getPromotionInfoDao().setStamp(stamp);
        return true;
    }


    @Override
    public final void onIndexChanged(int index) {
        synchronized (lock) {
            // The index is used as a promotion id; an unknown id is logged and ignored.
            if (promotions.indexOfKey(index) < 0) {
                new StringBuilder("#2157 onBonusDismiss:").append(index).append(" not exists.");
                DebugLog.warn();
                return;
            }
            promotions.get(index).onDismiss();
        }
    }


    public final void setListener(PromotionResultListener listener) {
        // Only the main thread may set the listener; any other caller gets a RuntimeException.
        if (!AppUtils.isMainThread()) {
            throw new RuntimeException("Listener could only set on UI thread");
        }
        this.listener = listener;
    }

    public final void closePromotion(String tag) {
        synchronized (lock) {
            // Every timed promotion carrying the tag is told it was shown; the loop does not stop
            // at the first match.
            for (int i = 0; i < promotions.size(); i++) {
                int key = promotions.keyAt(i);
                Promotion promotion = promotions.get(key);
                if (promotion.isTimed() && promotion.hasTag(tag)) {
                    promotion.onShown();
                }
            }
        }
    }

    public final void notifyEvent(String action, long foreground) {
        synchronized (lock) {
            // Keys come back in ascending order, so the lowest-id promotion whose onTimeSpent
            // returns true consumes the event and later ones never see it.
            for (int i = 0; i < promotions.size(); i++) {
                int key = promotions.keyAt(i);
                if (promotions.get(key).onTimeSpent(action, foreground)) {
                    break;
                }
            }
        }
    }

    public final void setUiEnabled(boolean enable) {
        // uiEnabled is read and written only on the main thread, enforced by these checks, so it
        // is kept outside the lock.
        if (!AppUtils.isMainThread()) {
            throw new RuntimeException("Not on UI thread");
        }
        uiEnabled = enable;
    }

    public final boolean isUiEnabled() {
        if (!AppUtils.isMainThread()) {
            throw new RuntimeException("Not on UI thread");
        }
        return uiEnabled;
    }

    /**
     * Returns a new map holding the same Promotion objects, so callers can iterate without the
     * lock, but changes to a promotion are still shared with the manager.
     */
    public final SparseArray<Promotion> copyPromotions() {
        SparseArray<Promotion> newList = new SparseArray<>();
        synchronized (lock) {
            for (int i = 0; i < promotions.size(); i++) {
                int key = promotions.keyAt(i);
                newList.put(key, promotions.get(key));
            }
            return newList;
        }
    }

    public final void removePromotion(int promotionId) {
        synchronized (lock) {
            promotions.remove(promotionId);
        }
    }

    public final void updatePromotion(String tag) {
        synchronized (lock) {
            for (int i = 0; i < promotions.size(); i++) {
                int key = promotions.keyAt(i);
                Promotion promotion = promotions.get(key);
                if (promotion.isTimed() && promotion.hasTag(tag)) {
                    promotion.onTagChanged(tag);
                }
            }
        }
    }

    @Override
    public final void onPromotionSucceed(int packageId) {
        new StringBuilder("#2157 onPromotionSucceed:").append(packageId);
        DebugLog.info();
        if (listener != null) {
            listener.onPromotionSucceed(packageId);
        }
    }

    public final boolean hasActivePromotion() {
        synchronized (lock) {
            for (int i = 0; i < promotions.size(); i++) {
                int key = promotions.keyAt(i);
                // True as soon as any held promotion reports isRequired; an empty map gives false.
                if (promotions.get(key).isRequired()) {
                    return true;
                }
            }
            return false;
        }
    }

    public final void loadPromotions() {
        List<Integer> disableList = new ArrayList<>();
        synchronized (lock) {
            // A non-empty map means promotions are already loaded or synced, so the database load
            // runs only while the map is empty.
            if (promotions.size() > 0) {
                return;
            }

            promotions = DaoManager.getInstance(context).getPromotionDao().loadAll(context);
            // Inactive ids are collected first and removed afterwards, because removing while
            // stepping through indexes would shift later entries and skip some.
            for (int i = 0; i < promotions.size(); i++) {
                int key = promotions.keyAt(i);
                if (!promotions.get(key).isActive()) {
                    disableList.add(key);
                }
            }
            for (Integer key : disableList) {
                promotions.remove(key);
            }
        }
        new StringBuilder("#2157 load promotion count:").append(promotions.size());
        DebugLog.info();
    }

    @Override
    public final void onPromotionFailed(int packageId) {
        new StringBuilder("#2157 onPromotionFailed:").append(packageId);
        DebugLog.info();
        if (listener != null) {
            listener.onPromotionFailed(packageId);
        }
    }

    public final void activateReadyPromotion() {
        synchronized (lock) {
            for (int i = 0; i < promotions.size(); i++) {
                int key = promotions.keyAt(i);
                // Only the first declined promotion in ascending id order is asked for its bonus
                // on each call.
                if (promotions.get(key).isDeclined()) {
                    promotions.get(key).requestBonus();
                    break;
                }
            }
        }
    }

}
