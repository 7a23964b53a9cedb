/*
 * Holds one app's identity, status and allowed flag, traffic counts and byte totals, and can be
 * passed through a Parcel. Most accessors synchronize on the instance, so counters can be read and
 * changed from several threads one call at a time; the add methods accumulate and the reset
 * methods zero groups of counters. writeToParcel and the Parcel constructor must keep the same
 * field order, and the fields they skip (icon, source type, installer, version and the display
 * texts) come back as defaults. Equality and the hash code depend only on the package name.
 */
package cc.calmenix.appmanager;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import cc.calmenix.util.AppUtils;

public class InstalledAppInfo implements Parcelable {
    /**
     * Parcelable requires this public static CREATOR field, and unparceling goes through it.
     */
    public static final Creator<InstalledAppInfo> CREATOR = new InstalledAppInfoCreator();
    /**
     * Only the value 1 counts as allowed, as isAllowed shows; updateInfos forces 1 for the system
     * record.
     */
    private int allowed;
    private String appName;
    private long backgroundBytes;
    private int downloadCount;
    private long downloadBytes;
    private long foregroundBytes;
    /**
     * Not written to a Parcel, so an unparceled copy has no icon. Its setter, unlike the others,
     * is not synchronized.
     */
    private Drawable icon;
    private String installer;
    private long mobileBytes;
    private String packageName;
    /**
     * Only markReported and the Parcel code touch this field.
     */
    private int reported;
    private long quota;
    /**
     * updateInfos treats 0 as replaceable and gives status 3 to new apps of type 0 or -1; the
     * five-argument constructor sets 0.
     */
    private int sourceType;
    private long startTime;
    private int status;
    private int uid;
    private int uploadCount;
    private long uploadBytes;
    private String version;
    private long wifiBytes;
    // Display texts set by the firewall list for the chosen order.
    private String valueText;
    private String totalText;

    /**
     * Reads fields in exactly the order writeToParcel writes them: uid, status, package, name,
     * reported, two int counts, seven longs, allowed, then quota.
     */
    public InstalledAppInfo(Parcel in) {
        this.uploadCount = 0;
        this.downloadCount = 0;
        this.uploadBytes = 0;
        this.downloadBytes = 0;
        this.wifiBytes = 0;
        this.mobileBytes = 0;
        this.reported = 0;
        this.startTime = 0;
        this.foregroundBytes = 0;
        this.backgroundBytes = 0;
        this.uid = in.readInt();
        this.status = in.readInt();
        this.packageName = in.readString();
        this.appName = in.readString();
        this.reported = in.readInt();
        this.uploadCount = in.readInt();
        this.downloadCount = in.readInt();
        this.uploadBytes = in.readLong();
        this.downloadBytes = in.readLong();
        this.wifiBytes = in.readLong();
        this.mobileBytes = in.readLong();
        this.startTime = in.readLong();
        this.foregroundBytes = in.readLong();
        this.backgroundBytes = in.readLong();
        this.allowed = in.readInt();
        this.quota = in.readLong();
        this.icon = null;
    }

    /**
     * Starts with an empty, non-null package name, so equals can be called with this instance as
     * the argument. Other fields keep Java defaults, so status, allowed and uid are 0.
     */
    public InstalledAppInfo() {
        this.uploadCount = 0;
        this.downloadCount = 0;
        this.uploadBytes = 0;
        this.downloadBytes = 0;
        this.wifiBytes = 0;
        this.mobileBytes = 0;
        this.reported = 0;
        this.startTime = 0;
        this.foregroundBytes = 0;
        this.backgroundBytes = 0;
        this.packageName = "";
    }

    /**
     * The startTime parameter replaces the zero set a few lines earlier. New records start with
     * source type 0, status 1, not allowed and zero quota.
     */
    public InstalledAppInfo(String packageName, String appName, int uid, Drawable icon, long startTime) {
        this.uploadCount = 0;
        this.downloadCount = 0;
        this.uploadBytes = 0;
        this.downloadBytes = 0;
        this.wifiBytes = 0;
        this.mobileBytes = 0;
        this.reported = 0;
        this.startTime = 0;
        this.foregroundBytes = 0;
        this.backgroundBytes = 0;
        this.packageName = packageName;
        this.appName = appName;
        this.uid = uid;
        this.icon = icon;
        this.sourceType = 0;
        this.startTime = startTime;
        this.status = 1;
        this.allowed = 0;
        this.quota = 0;
    }

    public final synchronized int getUid() {
        return this.uid;
    }

    public final synchronized void setUid(int uid) {
        this.uid = uid;
    }

    public final synchronized int getUploadCount() {
        return this.uploadCount;
    }

    public final synchronized void setUploadCount(int uploadCount) {
        this.uploadCount = uploadCount;
    }

    public final synchronized int getDownloadCount() {
        return this.downloadCount;
    }

    public final synchronized void setDownloadCount(int downloadCount) {
        this.downloadCount = downloadCount;
    }

    public final synchronized long getUploadBytes() {
        return this.uploadBytes;
    }

    public final synchronized void setUploadBytes(long uploadBytes) {
        this.uploadBytes = uploadBytes;
    }

    public final synchronized long getDownloadBytes() {
        return this.downloadBytes;
    }

    public final synchronized void setDownloadBytes(long downloadBytes) {
        this.downloadBytes = downloadBytes;
    }

    public final synchronized long getWifiBytes() {
        return this.wifiBytes;
    }

    public final synchronized void setWifiBytes(long wifiBytes) {
        this.wifiBytes = wifiBytes;
    }

    /**
     * Synchronized like the setters, so concurrent additions on one instance are not lost.
     */
    public final synchronized void addWifiBytes(long wifiBytes) {
        this.wifiBytes += wifiBytes;
    }

    public final synchronized long getMobileBytes() {
        return this.mobileBytes;
    }

    public final synchronized void setMobileBytes(long mobileBytes) {
        this.mobileBytes = mobileBytes;
    }

    public final synchronized void addMobileBytes(long mobileBytes) {
        this.mobileBytes += mobileBytes;
    }

    public final synchronized String getPackageName() {
        return this.packageName;
    }

    public final synchronized void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public final synchronized String getAppName() {
        return this.appName;
    }

    public final synchronized void setAppName(String appName) {
        this.appName = appName;
    }

    public final synchronized Drawable getIcon() {
        return this.icon;
    }

    public final void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public final synchronized int getSourceType() {
        return this.sourceType;
    }

    public final synchronized void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public final synchronized String getInstaller() {
        return this.installer;
    }

    public final synchronized void setInstaller(String installer) {
        this.installer = installer;
    }

    public final synchronized String getVersion() {
        return this.version;
    }

    public final synchronized void setVersion(String version) {
        this.version = version;
    }

    public final synchronized int getStatus() {
        return this.status;
    }

    public final synchronized void setStatus(int status) {
        this.status = status;
    }

    public final synchronized int getAllowed() {
        return this.allowed;
    }

    /**
     * Only the value 1 counts; 0 and any other value return false.
     */
    public final synchronized boolean isAllowed() {
        return this.allowed == 1;
    }

    public final synchronized void setAllowed(int allowed) {
        this.allowed = allowed;
    }

    public final String getLabel() {
        return getAppName();
    }

    public final int getAppType() {
        return getSourceType();
    }

    public final int getPermissions() {
        return getStatus();
    }

    public final CharSequence getWifiData() {
        return AppUtils.formatFileSize(getWifiBytes());
    }

    public final CharSequence getCellData() {
        return AppUtils.formatFileSize(getMobileBytes());
    }

    /**
     * Block counts are read from the download and upload counters. For example, downloadCount 4
     * and uploadCount 9 give a block count of 4 and a total of 9.
     */
    public final int getBlockCount() {
        return getDownloadCount();
    }

    public final int getTotalBlockCount() {
        return getUploadCount();
    }

    /**
     * getFlow is the recent foreground plus background bytes, while getTotalFlow adds the wifi and
     * mobile totals, for example 3000 plus 500 giving 3500. Its two reads take the lock
     * separately, so a concurrent update can fall between them.
     */
    public final long getFlow() {
        return getTotalRecentBytes();
    }

    public final long getTotalFlow() {
        return getWifiBytes() + getMobileBytes();
    }

    public final synchronized void setValueText(String valueText) {
        this.valueText = valueText;
    }

    public final synchronized void setTotalText(String totalText) {
        this.totalText = totalText;
    }

    /**
     * Recent bytes are kept apart from the wifi and mobile totals: resetRecentBytes zeroes only
     * these two, and resetCounters leaves them alone.
     */
    public final synchronized long getTotalRecentBytes() {
        return this.foregroundBytes + this.backgroundBytes;
    }

    public final synchronized void addForegroundBytes(long bytes) {
        this.foregroundBytes += bytes;
    }

    public final synchronized void addBackgroundBytes(long bytes) {
        this.backgroundBytes += bytes;
    }

    public final synchronized void resetRecentBytes() {
        this.foregroundBytes = 0;
        this.backgroundBytes = 0;
    }

    public final synchronized void markReported() {
        this.reported = 1;
    }

    public final synchronized long getStartTime() {
        return this.startTime;
    }

    public final synchronized void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Leaves quota, status, recent bytes, the reported flag and start time untouched.
     */
    public final synchronized void resetCounters() {
        this.uploadCount = 0;
        this.downloadCount = 0;
        this.uploadBytes = 0;
        this.downloadBytes = 0;
        this.wifiBytes = 0;
        this.mobileBytes = 0;
    }

    /**
     * Zero or negative input stores 0, so setQuota(-5) leaves a quota of 0; addQuota applies no
     * such floor.
     */
    public final synchronized void setQuota(long quota) {
        if (quota <= 0) {
            quota = 0;
        }
        this.quota = quota;
    }

    public final synchronized void addQuota(long quota) {
        this.quota += quota;
    }

    /**
     * Identity here rests on the package name only, not on the uid.
     */
    public final boolean isSystem() {
        return "calmenix.android.system".equals(this.packageName);
    }

    /**
     * Adds the six counters of info to this one while holding only this instance's lock; info's
     * fields are read directly. A null argument adds nothing, and recent bytes and quota are not
     * summed.
     */
    public final synchronized void accumulate(InstalledAppInfo info) {
        if (info != null) {
            this.uploadCount += info.uploadCount;
            this.downloadCount += info.downloadCount;
            this.uploadBytes += info.uploadBytes;
            this.downloadBytes += info.downloadBytes;
            this.wifiBytes += info.wifiBytes;
            this.mobileBytes += info.mobileBytes;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any new field that goes into the Parcel must be added at the same position here and in the
     * Parcel constructor, or the constructor will read values into the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.uid);
        out.writeInt(this.status);
        out.writeString(this.packageName);
        out.writeString(this.appName);
        out.writeInt(this.reported);
        out.writeInt(this.uploadCount);
        out.writeInt(this.downloadCount);
        out.writeLong(this.uploadBytes);
        out.writeLong(this.downloadBytes);
        out.writeLong(this.wifiBytes);
        out.writeLong(this.mobileBytes);
        out.writeLong(this.startTime);
        out.writeLong(this.foregroundBytes);
        out.writeLong(this.backgroundBytes);
        out.writeInt(this.allowed);
        out.writeLong(this.quota);
    }

    /**
     * Compares package names using the other object's name as the receiver, so an argument whose
     * package name is null throws. Records that differ only in uid or counters count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (this == o) {
            return true;
        }
        if (o instanceof InstalledAppInfo) {
            return ((InstalledAppInfo) o).getPackageName().equals(this.packageName);
        }
        return false;
    }

    /**
     * Handles a null name and is consistent with equals, so HashMap keys and ArrayList.remove
     * treat records with the same package as one.
     */
    @Override
    public int hashCode() {
        String name = getPackageName();
        return name == null ? 0 : name.hashCode();
    }
}
