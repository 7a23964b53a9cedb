/*
 * Rebuilds ServiceTypeObject instances from a Parcel and allocates typed arrays, as Android's
 * Parcelable mechanism requires.
 */
package cc.calmenix.pay;

import android.os.Parcel;
import android.os.Parcelable;

final class ServiceTypeObjectCreator implements Parcelable.Creator<ServiceTypeObject>
{
    @Override
    public final ServiceTypeObject createFromParcel(final Parcel source)
    {
        return new ServiceTypeObject(source);
    }

    @Override
    public final ServiceTypeObject[] newArray(final int size)
    {
        return new ServiceTypeObject[size];
    }
}
