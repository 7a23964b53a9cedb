/*
 * Persists promotions in the _prov9 table, keyed by column a, and rebuilds them as Promotion
 * objects. loadPromotions picks the subclass from Promotion.resolveKind, then applies the stored
 * JSON and limits, and deletes any row whose JSON fails to parse. Single-column setters write
 * their values as strings, and both insert and update go through Promotion.insertInto.
 */
package cc.calmenix.database2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import cc.calmenix.promotion.DwellPromotion;
import cc.calmenix.promotion.InstallPromotion;
import cc.calmenix.promotion.LinkPromotion;
import cc.calmenix.promotion.Promotion;
import cc.calmenix.util.DebugLog;

import org.json.JSONException;

public final class PromotionStore extends BaseDao {

	public PromotionStore(SQLiteDatabase database) {
		super(database);
	}

	/**
	 * This helper is not synchronized itself, but both of its callers are, so the lock is held
	 * whenever it runs.
	 */
	private void updateColumn(int promoId, String column, String value) {
		final ContentValues values = new ContentValues();
		values.put(column, value);
		final String[] whereParams = {
			promoId + ""
		};
		database.update("_prov9", values, "a=?", whereParams);
	}

	public final synchronized SparseArray<Promotion> loadPromotions(Context ctx) {
		SparseArray<Promotion> promotionMap = new SparseArray<Promotion>();
		String[] columns = {
			"a", "b",
			"c", "d",
			"e", "f",
			"g", "h",
			"i", "j",
			"k"
		};
		String orderBy = "a ASC";
		Cursor cursor = null;
		try {
			cursor = database.query("_prov9", columns, null, null, null, null, orderBy);
			if (cursor.getCount() > 0) {
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
					Promotion promotion = null;
					// The kind is computed from columns e, d and g. Kinds other than 1, 2 and 4
					// are logged and skipped, which leaves promotion null.
					int promoKind = Promotion.resolveKind(cursor.getString(4), cursor.getString(3), cursor.getLong(6));
					switch (promoKind) {
					case 1:
						// Only link promotions get column i back as their last shown time; that
						// column is the one setPromotionStartTime writes.
						promotion = new LinkPromotion(ctx, cursor.getInt(0), cursor.getString(1), cursor.getInt(2),
								cursor.getString(4), cursor.getInt(10));
						((LinkPromotion)promotion).setLastShownTime(cursor.getLong(8));
						break;
					case 2:
						promotion = new InstallPromotion(ctx, cursor.getInt(0), cursor.getString(1), cursor.getInt(2),
									cursor.getString(4), cursor.getInt(10));
						break;
					case 4:
						promotion = new DwellPromotion(ctx, cursor.getInt(0), cursor.getString(1), cursor.getInt(2),
								cursor.getString(4), cursor.getInt(10));
						break;
					default:
						new StringBuilder("#2157 Invalid promotion ID:").append(cursor.getString(0));
						DebugLog.warn();
					}
					if (promotion != null) {
						try {
							// A JSONException here deletes the row by its column a id, so a bad
							// row is dropped from the table as well as from the map. The lock is
							// reentrant, so calling deletePromotion from inside is allowed.
							promotion.setJson(cursor.getString(7));
							promotion.setTagsAndLimits(cursor.getString(3), cursor.getLong(5), cursor.getLong(6));
							// The map key is promotion.getId(), not column a read directly.
							promotionMap.append(promotion.getId(), promotion);
						} catch (JSONException e) {
							DebugLog.error();
							final int databaseId = cursor.getInt(0);
							deletePromotion(databaseId);
						}
					}
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return promotionMap;
	}

	public final synchronized void deletePromotion(int promoId) {
		final String[] whereParams = {
			promoId + ""
		};
		database.delete("_prov9", "a=?", whereParams);
	}

	public final synchronized void setPromotionCount(int promoId, int freq) {
		// Column k is read back in loadPromotions as the last constructor argument.
		updateColumn(promoId, "k", freq + "");
	}

	public final synchronized void setPromotionStartTime(int promoId, long startTime) {
		updateColumn(promoId, "i", startTime + "");
	}

	public final synchronized void savePromotion(Promotion promo) {
		promo.insertInto(database);
	}

	public final synchronized void removePromotion(Promotion promo) {
		promo.updateIn(database);
	}

	// The names the promotion classes call.
	public final SparseArray<Promotion> loadAll(Context ctx) {
		return loadPromotions(ctx);
	}

	public final void insert(Promotion promo) {
		savePromotion(promo);
	}

	public final void update(Promotion promo) {
		// Takes the same path as insert: savePromotion calls insertInto.
		savePromotion(promo);
	}

	public final void delete(int promoId) {
		deletePromotion(promoId);
	}

	public final void updateShownTime(int promoId, long time) {
		setPromotionStartTime(promoId, time);
	}

	/**
	 * Stores state in column k through setPromotionCount.
	 */
	public final void updateState(int promoId, int state) {
		setPromotionCount(promoId, state);
	}
}
