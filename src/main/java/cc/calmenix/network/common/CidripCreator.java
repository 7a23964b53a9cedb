/*
 * Builds CIDRIP objects through the Parcel constructor, which reads fields in the order
 * writeToParcel writes them, and allocates CIDRIP arrays for the Parcelable framework.
 */
package cc.calmenix.network.common;

import android.os.Parcel;
import android.os.Parcelable;

import cc.calmenix.util.DebugLog;

final class CidripCreator implements Parcelable.Creator<CIDRIP> {
	@Override
	public final CIDRIP createFromParcel(Parcel source) {
		DebugLog.trace();
		return new CIDRIP(source);
	}

	@Override
	public final CIDRIP[] newArray(int size) {
		DebugLog.trace();
		return new CIDRIP[size];
	}
}
