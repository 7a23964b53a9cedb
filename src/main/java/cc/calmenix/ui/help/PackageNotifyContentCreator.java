/*
 * Parcelable creator that rebuilds PackageFrontNotify.PackageNotifyContent objects from a Parcel
 * and allocates typed arrays of them.
 */
package cc.calmenix.ui.help;

import android.os.Parcel;
import android.os.Parcelable;

final class PackageNotifyContentCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel source) {
		return new PackageFrontNotify.PackageNotifyContent(source);
	}

	@Override
	public final Object[] newArray(int size) {
		return new PackageFrontNotify.PackageNotifyContent[size];
	}

}
