package cc.calmenix.promotion;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import cc.calmenix.database.DaoManager;
import cc.calmenix.pay.PaymentStatusListener;
import cc.calmenix.pay.PaymentStatusTask;
import cc.calmenix.util.AppUtils;
import cc.calmenix.util.DebugLog;

/**
 * 
 * Represents a promotion.
 * 
 *
 */
public class Promotion implements PaymentStatusListener {

    /**
     * The context
     */
    protected Context context;

    /**
     * The unique int that identifies a promotion.
     */
    protected int promotionId;

    /**
     * The title.
     */
    private String title;

    /**
     * The type of a promotion.
     */
    private int subType;

    /**
     * The URL associated with this promotion.
     */
    protected String url;

    /**
     * The associated tags.
     */
    protected List<String> tags;

    /**
     * Describes what to be displayed/presented to the user.
     */
    private JSONArray extras;

    /**
     * The frozen time.
     */
    protected long frozenHours;

    /**
     * The thresold of time.
     */
    protected long limitMinutes;

    /**
     * State
     */
    protected int           state;

    /**
     * For bonus request;
     */
    private PaymentStatusTask bonusTask = null;

    /**
     * Constructor.
     * 
     * @param ctx
     * @param promotionId
     * @param title
     * @param subType
     * @param url
     * @param state
     */
    public Promotion(Context ctx, int promotionId, String title, int subType, String url, int state) {

        // The application context is kept, so a promotion never holds on to an Activity.
        this.context = ctx.getApplicationContext();
        this.promotionId = promotionId;
        this.title = title;
        this.subType = subType;
        this.url = url;
        this.state = state;
        this.tags = new ArrayList<String>();
        this.frozenHours = 0;
        this.limitMinutes = 0;
    }

    /**
     * Copy constructor.
     * 
     * @param prom
     * @throws JSONException
     */
    public Promotion(Promotion prom) throws JSONException {

        // The copy keeps the same id and state. prom.extras must be set, or toString throws
        // NullPointerException.
        this(prom.context, prom.promotionId, prom.title, prom.subType, prom.url, prom.state);

        this.setJson(prom.extras.toString());
        // The tags are joined and split again, so the copy gets its own list. A tag containing
        // "&&&" would come back as several tags.
        this.setTagsAndLimits(prom.joinTags(), prom.frozenHours, prom.limitMinutes);
    }

    /**
     * @param url
     * @param appTag
     * @param timer
     * @return
     */
    public static int resolveKind(String url, String appTag, long timer) {

        // Returns the subtype. An empty URL throws. An empty tag gives 1, a zero timer gives 2,
        // and anything else gives 4.
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("URL is empty");
        }

        if (TextUtils.isEmpty(appTag)) {
            return (1);
        }

        return (timer == 0) ? (2) : (4);
    }

    /**
     * @see cc.calmenix.pay.PaymentStatusListener#onLoadStarted()
     */
    @Override
    public final void onLoadStarted() {

        this.setState(4);
    }

    /**
     * Sets the state and stores it.
     * 
     * @param state
     */
    public final void setState(int state) {

        // Each change is also written through the promotion DAO. markCompleted is the only state
        // change that skips this.
        this.state = state;

        DaoManager.getInstance(this.context).getPromotionDao().updateState(this.promotionId, state);
    }

    /**
     * 
     * Opens the link of this promotion.
     * 
     * @param activity
     */
    public void openLink(Activity activity) {
        if (!AppUtils.isMainThread())
            throw new RuntimeException("jump on non-UI thread");

        // State 6 reports success again without a new intent. State 8 does nothing. Every other
        // state opens the URL.
        if (this.state == 6) {
            // We don't need to generate intent again because it has been issued already.
            new StringBuilder("#2157 promotion-").append(this.promotionId).append(" required show");
            DebugLog.debug();
            PromotionManager.getInstance(this.context).onPromotionSucceed(this.promotionId);
        }
        else if (this.state == 8) {
            new StringBuilder("#2157 promotion-").append(this.promotionId).append(" isClosed");
            DebugLog.debug();
        }
        else {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(this.url));

                activity.startActivity(intent);
            }
            catch (Exception error) {
                // Invalid url...
                DebugLog.error();
                PromotionManager.getInstance(this.context).onPromotionFailed(this.promotionId);
            }
        }
    }

    /**
     * 
     * Save it to the database.
     * 
     * @param db
     */
    public final void insertInto(SQLiteDatabase db) {

        ContentValues values = new ContentValues();
        // updateIn matches rows by column a. Column d holds the tags joined by "&&&", and column h
        // holds the extras JSON.
        values.put("a", this.promotionId);
        values.put("b", this.title);
        values.put("c", this.subType);
        values.put("d", this.joinTags());
        values.put("e", this.url);
        values.put("f", this.frozenHours);
        values.put("g", this.limitMinutes);
        // extras must be set through setData or setJson first, or this throws
        // NullPointerException.
        values.put("h", this.extras.toString());

        try {
            db.insert("_prov9", null, values);
        }
        catch (SQLiteConstraintException e) {
            // Already exists. Ignored.
        }
    }

    /**
     * 
     * Copy from another promotion obj.
     * 
     * @param prom
     * @throws JSONException
     */
    public final void copyFrom(Promotion prom) throws JSONException {

        // Id, state and context stay as they are. extras is copied, but tags is the same list
        // object as prom's, so a later addTag on either one changes both.
        this.title = prom.title;
        this.subType = prom.subType;
        this.url = prom.url;
        this.extras = new JSONArray(prom.extras.toString());
        this.tags = prom.tags;
        this.frozenHours = prom.frozenHours;
        this.limitMinutes = prom.limitMinutes;
    }

    /**
     * @see cc.calmenix.pay.PaymentStatusListener#onSucceed(PaymentStatusTask)
     */
    @Override
    public void onSucceed(PaymentStatusTask task) {

        // Cleared first, so a new requestBonus can start after this one ends.
        this.bonusTask = null;

        this.setState(6);

        // Notify the promotion mgr to popup the promotion.
        PromotionManager.getInstance(this.context).onPromotionSucceed(this.promotionId);
    }

    /**
     * Called when the given tag changes.
     * 
     * @param tag
     */
    public void onTagChanged(String tag) {
    }

    /**
     * 
     * Sets the tags (joined by "&&&") and the limits.
     * 
     * @param packages
     * @param frozenHours
     * @param limitMinutes
     */
    public final void setTagsAndLimits(String packages, long frozenHours, long limitMinutes) {

        if (!TextUtils.isEmpty(packages)) {
            // Tags are inserted at index 0, 1, and so on, ahead of any existing tags, and in their
            // given order. Existing tags are kept, so duplicates can occur. For example, "a&&&b"
            // on an empty list gives [a, b].
            String[] buf = packages.split("&&&");
            for (int i = 0; i < buf.length; i++)
                this.tags.add(i, buf[i]);
        }

        this.frozenHours = frozenHours;
        this.limitMinutes = limitMinutes;
    }

    /**
     * 
     * Sets the title, notice and button arrays.
     * 
     * @param title2
     * @param notice
     * @param button
     */
    public final void setData(JSONArray title2, JSONArray notice, JSONArray button) {

        // extras always holds three arrays in this order: titles (read by getLabel), notices
        // (getDescription) and buttons (getButton).
        this.extras = new JSONArray();
        try {
            this.extras.put(0, title2);
            this.extras.put(1, notice);
            this.extras.put(2, button);
        }
        catch (JSONException e) {
            // Should never happen.
        }
    }

    public boolean onTimeSpent(String tag, long duration) {
        return false;
    }

    /**
     * 
     * Update it in the database.
     * 
     * @param db
     */
    public final void updateIn(SQLiteDatabase db) {

        ContentValues values = new ContentValues();
        values.put("b", this.title);
        values.put("c", this.subType);
        values.put("d", this.joinTags());
        values.put("e", this.url);
        values.put("f", this.frozenHours);
        values.put("g", this.limitMinutes);
        values.put("h", this.extras.toString());

        db.update("_prov9", values, "a=?", new String[] {
            "" + this.promotionId
        });
    }

    /**
     * @see cc.calmenix.pay.PaymentStatusListener#onFail(PaymentStatusTask)
     */
    @Override
    public final void onFail(PaymentStatusTask task) {

        // Cleared first, so the bonus can be requested again after a failure.
        this.bonusTask = null;

        this.setState(5);

        // Tell manager: this promotion is failed.
        PromotionManager.getInstance(this.context).onPromotionFailed(this.promotionId);
    }

    /**
     * Sets the extras from their JSON form.
     * 
     * @param json
     * @throws JSONException
     */
    public final void setJson(String json) throws JSONException {
        this.extras = new JSONArray(json);
    }

    /**
     * Check if this object is still active.
     * 
     * @return
     */
    public boolean isActive() {
        return (this.state != 8);
    }

    /**
     * Get promotion rank.
     * 
     * @return
     */
    public int getRank() {
        return 2;
    }

    /**
     * 
     * Adds the tag if it is not present yet.
     * 
     * @param tag
     */
    public final void addTag(String tag) {
        // The duplicate check covers only this method. setTagsAndLimits adds without checking.
        if (!this.tags.contains(tag))
            this.tags.add(tag);
    }

    /**
     * 
     * Check if this promotion is declined.
     * 
     * @return
     */
    public boolean isDeclined() {
        return this.state == 5;
    }

    /**
     * 
     * Checks if this promotion has the given tag.
     * 
     * @param tag
     * @return
     */
    public final boolean hasTag(String tag) {
        return (this.tags.contains(tag));
    }

    /**
     * Check if this promotion requires bonus check.
     * 
     * @return
     */
    public boolean isTimed() {
        return false;
    }

    /**
     * 
     * @param index
     */
    public final String getLabel(String index) {

        String rc = "";
        try {
            JSONArray array = this.extras.getJSONArray(0);
            // A non-numeric index or a missing entry throws, and the method returns "" instead.
            rc = array.getString(Integer.parseInt(index));
        }
        catch (Exception e) {
            // We only intends to handle valid case so that other exceptional case will be reported
            // by caller.
        }
        return rc;
    }

    /**
     * Notify the promotion that the dialog has been shown.
     */
    public void onShown() {
        // Override me if needed.
    }

    /**
     * The description.
     * 
     * @param index
     * @return
     */
    public final String getDescription(String index) {

        String rc = "";
        try {
            JSONArray array = this.extras.getJSONArray(1);
            rc = array.getString(Integer.parseInt(index));
        }
        catch (Exception e) {
            // We only intends to handle valid case so that other exceptional case will be reported
            // by caller.
        }
        return rc;
    }

    /**
     * Notify that this promotion is dismissed.
     */
    public void onDismiss() {
        new StringBuilder("#2157 promotion-").append(this.promotionId).append(" onDismiss close");
        DebugLog.debug();
        this.setState(8);
    }

    /**
     * The button text.
     * 
     * @param index
     */
    public final String getButton(String index) {

        String rc = "";
        try {
            JSONArray array = this.extras.getJSONArray(2);
            rc = array.getString(Integer.parseInt(index));
        }
        catch (Exception e) {
            // We only intends to handle valid case so that other exceptional case will be reported
            // by caller.
        }

        return rc;
    }

    /**
     * Request for bonus. The result will be returned asynchronously via
     * {@link #onSucceed(PaymentStatusTask)} and {@link #onFail(PaymentStatusTask)}.
     */
    public void requestBonus() {

        // Only one request runs at a time. onSucceed and onFail clear bonusTask and so allow the
        // next one.
        if (this.bonusTask != null) {
            new StringBuilder("#2157 promotion:").append(this.promotionId).append(" is getting bonus");
            DebugLog.debug();
            return; // It's already busy.
        }

        this.bonusTask = new PaymentStatusTask(this.context);
        this.bonusTask.setListener(this);
        // The promotion id is the only argument, passed as an Integer array.
        this.bonusTask.execute(new Integer[] { this.promotionId });
    }

    @Override
    public int hashCode() {
        return (this.url + this.subType).hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return (true);
        else if (!(obj instanceof Promotion))
            return (false);

        Promotion other = (Promotion)obj;

        // title, icon name are ignored purposely considering promotion update.
        return (this.subType == other.subType && this.url.equals(other.url) && String.valueOf(this.extras)
                .equals(String.valueOf(other.extras)));
    }

    /**
     * @return the promotionId
     */
    public final int getId() {
        return (this.promotionId);
    }

    /**
     * @return the subType
     */
    public final int getType() {
        return (this.subType);
    }

    /**
     * @return the limitMinutes
     */
    public final long getLimitMinutes() {
        return (this.limitMinutes);
    }

    /**
     * @return the title
     */
    public final String getTitle() {
        return (this.title);
    }

    /**
     * @return the url
     */
    public final String getUrl() {
        return (this.url);
    }

    /**
     * @return the image file name
     */
    public final String getImageName() {
        // For example, id 42 gives "42.png". ImageDownloadManager uses this as both the remote and
        // the local file name.
        return (this.promotionId + ".png");
    }

    /**
     * 
     * @return whether the promotion is waiting to be shown as succeeded
     */
    public final boolean isRequired() {
        return this.state == 6;
    }

    public final void markCompleted() {
        // Only the field changes. Unlike setState, nothing is written to the DAO.
        this.state = 7;
    }

    public final String joinTags() {

        // The inverse of setTagsAndLimits. For example, [a, b] gives "a&&&b", and an empty list
        // gives "".
        String all = "";
        for (int i = 0; i < this.tags.size(); i++) {
            if (all.length() > 0) {
                all += "&&&";
            }
            all = all + this.tags.get(i);
        }
        return all;
    }
}
