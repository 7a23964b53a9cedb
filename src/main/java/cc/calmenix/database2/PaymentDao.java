/*
 * Keeps payment confirmations in the _pl table. saveConfirmation stores a reference with two JSON
 * texts and the save time, getRecentConfirmation returns the newest one that is at least ten
 * minutes old, and deleteRecord removes one by reference. Invalid input throws a RuntimeException
 * instead of being skipped.
 */
package cc.calmenix.database2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.paypal.android.sdk.payments.PaymentConfirmation;

import org.json.JSONException;

public final class PaymentDao extends BaseDao {
	public PaymentDao(final SQLiteDatabase database) { super(database); }

	/**
	 * Returns {reference, _b text, _c text}, or null when the table is empty or every record is
	 * younger than 600000 ms. Rows are scanned newest first, so a record saved 3 minutes ago is
	 * passed over for one saved 15 minutes ago.
	 */
	public final synchronized String[] getRecentConfirmation() {
		final String[] result = new String[3];
		Cursor cursor = null;
		final long timestamp = System.currentTimeMillis();
		final String[] fetchFields = new String[]{"_d", "_a", "_b", "_c"};
		try {
			cursor = database.query("_pl", fetchFields, null, null, null, null, "_d DESC");
			if (cursor == null || cursor.getCount() == 0) {
				return null;
			}
			// skip records saved within the last 10 minutes
			for (cursor.moveToFirst(); !cursor.isAfterLast() && timestamp - cursor.getLong(0) <= 600000; cursor.moveToNext()) {
			}
			if (cursor.isAfterLast()) {
				return null;
			}
			result[0] = cursor.getString(1);
			result[1] = cursor.getString(2);
			result[2] = cursor.getString(3);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	public final synchronized void deleteRecord(String reference) {
		if (TextUtils.isEmpty(reference)) {
			throw new RuntimeException("PayPal Invalid argument(d)");
		}
		String[] args = new String[]{reference};
		database.delete("_pl", "_a=?", args);
	}

	public final synchronized void saveConfirmation(String v, PaymentConfirmation confirmation) {
		String content = null;
		String content2 = null;
		try {
			// Both values are serialized with an indent of 4. A JSONException is rethrown
			// unchecked, and an empty reference or text throws before anything is written.
			content = confirmation.b().toString(4);
			content2 = confirmation.a().n().toString(4);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		if (TextUtils.isEmpty(v) || TextUtils.isEmpty(content) || TextUtils.isEmpty(content2)) {
			throw new RuntimeException("PayPal Invalid argument(c)");
		}
		ContentValues values = new ContentValues();
		values.put("_a", v);
		values.put("_b", content);
		values.put("_c", content2);
		values.put("_d", System.currentTimeMillis());
		try {
			database.insert("_pl", null, values);
		} catch (SQLiteConstraintException e) {
		}
	}

	// The names PaymentNotifyTask calls.
	public final String[] loadPending() {
		return getRecentConfirmation();
	}

	public final void remove(String reference) {
		deleteRecord(reference);
	}

	// The name PayNBActivity calls.
	public final void savePayment(String reference, PaymentConfirmation confirmation) {
		saveConfirmation(reference, confirmation);
	}
}
