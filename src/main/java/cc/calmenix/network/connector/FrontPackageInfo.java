package cc.calmenix.network.connector;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The package in the foreground: its name, uid and when it entered and left the front.
 */
public final class FrontPackageInfo implements Parcelable {
	public static final Parcelable.Creator CREATOR = new FrontPackageInfoCreator();

	private final String packageName;
	private int uid = -1;
	private final long enterTime;
	private long leaveTime = 0;

	public FrontPackageInfo(Context context, String packageName) {
		this.packageName = packageName;
		this.enterTime = System.currentTimeMillis();
		try {
			if (packageName != null)
				uid = context.getPackageManager().getApplicationInfo(packageName, 0).uid;
		} catch (PackageManager.NameNotFoundException e) {
			uid = -1;
		}
	}

	public FrontPackageInfo(Parcel in) {
		packageName = in.readString();
		uid = in.readInt();
		enterTime = in.readLong();
		leaveTime = in.readLong();
	}

	public String getPackageName() {
		return packageName;
	}

	public int getUid() {
		return uid;
	}

	public void onLeaveFront() {
		leaveTime = System.currentTimeMillis();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(packageName);
		dest.writeInt(uid);
		dest.writeLong(enterTime);
		dest.writeLong(leaveTime);
	}
}
