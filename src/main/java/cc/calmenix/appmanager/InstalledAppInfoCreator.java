/*
 * Parcelable creator that rebuilds InstalledAppInfo objects from a parcel and allocates typed
 * arrays for them.
 */
package cc.calmenix.appmanager;

import android.os.Parcel;
import android.os.Parcelable;

final class InstalledAppInfoCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        return new InstalledAppInfo(in);
    }

    @Override
    public final Object[] newArray(int size) {
        return new InstalledAppInfo[size];
    }
}
