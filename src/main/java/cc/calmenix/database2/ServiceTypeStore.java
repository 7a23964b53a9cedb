/*
 * Stores purchasable service entries in the service_type table, grouped by a location value _lo
 * and ordered by _seq. saveService writes one row per object, and listServices reads rows back
 * filtered by type and validity. hasServices checks whether a location has any rows, and
 * deleteServicesByLo clears one location.
 */
package cc.calmenix.database2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import cc.calmenix.pay.ServiceTypeObject;
import cc.calmenix.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

public final class ServiceTypeStore extends BaseDao {

	public ServiceTypeStore(SQLiteDatabase database) {
		super(database);
	}

	public final synchronized List<ServiceTypeObject> listServices(int serviceType, int location) {
		final ArrayList<ServiceTypeObject> result = new ArrayList<ServiceTypeObject>();
		String[] columns = {
			"_id", "_price",
			"_desc", "_rmb",
			"_status", "_extra",
			"_list"
		};
		String selection = null;
		String[] args = null;
		switch (serviceType) {
		case 2:
			// Type 2 keeps valid rows at this location whose _status has bit 2 set, of any _type;
			// the default case keeps rows of the given _type with that bit clear, so no row can
			// fall into both sets. Bound arguments are text, so CAST turns the third one into an
			// integer; the bitwise result compared with the text '2' would never be equal.
			selection = "_valid=? AND (_status&?)=CAST(? AS INTEGER) AND _lo=?";
			args = new String[]{"1", "2", "2", location + ""};
			break;
		case 3:
			// Type 3 ignores _type and _status and returns every valid row at this location.
			selection = "_valid=? AND _lo=?";
			args = new String[]{"1", location + ""};
			break;
		default:
			selection = "_type=? AND _valid=? AND (_status&?)!=CAST(? AS INTEGER) AND _lo=?";
			args = new String[]{serviceType + "", "1", "2", "2", location + ""};
		}
		Cursor cursor = null;
		DebugLog.debug();
		String sortOrder = "_seq ASC";
		cursor = database.query("service_type", columns, selection, args, null, null, sortOrder, null);
		try {
			new StringBuilder("Count:").append(cursor.getCount());
			DebugLog.debug();
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				// Each object receives the requested serviceType, not the row's _type.
				result.add(new ServiceTypeObject(serviceType,
						cursor.getInt(0), cursor.getInt(1), cursor.getString(2),
						cursor.getString(3), cursor.getInt(4), cursor.getString(5), cursor.getString(6)));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	public final synchronized void deleteServicesByLo(int locationOrder) {
		final String[] args = new String[1];
		args[0] = locationOrder + "";
		database.delete("service_type", "_lo=?", args);
	}

	public final synchronized void saveService(ServiceTypeObject service, int seq, int location) {
		final ContentValues items = new ContentValues();
		// The mapping is as written: _id from getFlowQuantity, _type from getId, _desc from
		// getTypeCode, _rmb from getMappingJson, _status from getTypeFlags, _extra from getName
		// and _list from getExtraJson. listServices reads these columns back in its own order.
		items.put("_id", service.getFlowQuantity());
		items.put("_type", service.getId());
		items.put("_price", service.getPrice());
		items.put("_desc", service.getTypeCode());
		items.put("_rmb", service.getMappingJson());
		items.put("_status", service.getTypeFlags());
		items.put("_extra", service.getName());
		items.put("_list", service.getExtraJson());
		items.put("_seq", seq);
		items.put("_lo", location);
		// On a constraint failure the existing row stays and this one is dropped.
		try {
			database.insert("service_type", null, items);
		} catch (SQLiteConstraintException e) {
			// Service record is not unique
		}
	}

	public final synchronized boolean hasServices(int locationOrder) {
		String[] columns = {"_id"};
		Cursor cursor = null;
		String[] RdAndArgs = {locationOrder + ""};
		try {
			// A limit of "1" is enough to tell whether any row exists.
			cursor = database.query("service_type", columns, "_lo=?", RdAndArgs, null, null, null, "1");
			return cursor != null ? cursor.getCount() > 0 : false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	// The names PurchaseServiceActivity and ServiceTypeTask call.
	public final List<ServiceTypeObject> getServiceTypes(int serviceType, int location) {
		return listServices(serviceType, location);
	}

	public final void clear(int location) {
		deleteServicesByLo(location);
	}

	public final void insert(ServiceTypeObject service, int seq, int location) {
		saveService(service, seq, location);
	}
}
