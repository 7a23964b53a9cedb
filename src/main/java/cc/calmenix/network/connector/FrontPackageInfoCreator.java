/*
 * Parcelable creator that rebuilds FrontPackageInfo objects from a Parcel through their Parcel
 * constructor and sizes arrays of them.
 */
package cc.calmenix.network.connector;

import android.os.Parcel;
import android.os.Parcelable;

final class FrontPackageInfoCreator implements
        Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        return new FrontPackageInfo(source);
    }

    @Override
    public final Object[] newArray(int size) {
        return new FrontPackageInfo[size];
    }
}
