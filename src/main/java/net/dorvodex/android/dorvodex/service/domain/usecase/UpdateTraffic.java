/*
 * Credits one traffic amount to the app that owns a given UID, through AppRepository.addAppFlow.
 * The caller supplies a TrafficType, a UID and a byte count in RequestValues. The UID is mapped to
 * a package name with PackageManager, taking the first package the UID owns. Nothing is recorded
 * when the lookup throws, when the UID maps to no package, or when it maps to this app's own
 * package. The Wi-Fi flag passed on is true only for TrafficType.WIFI.
 */
package net.dorvodex.android.dorvodex.service.domain.usecase;

import android.content.Context;
import android.content.pm.PackageManager;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.data.source.AppRepository;
import net.dorvodex.android.dorvodex.service.TrafficType;
import net.dorvodex.android.dorvodex.util.DorvodexLogger;

public class UpdateTraffic extends UseCase<UpdateTraffic.RequestValues, UpdateTraffic.ResponseValue> {
    private final Context mAppContext;
    private final AppRepository mRepository;
    private final String mSelfPackageName;

    public UpdateTraffic(Context context, AppRepository appRepository){
        mAppContext=context.getApplicationContext();
        mRepository=appRepository;
        // Read once here so each run can compare the looked-up package with this app's own.
        mSelfPackageName =mAppContext.getPackageName();
    }
    @Override
    protected void executeUseCase(RequestValues values) {
        TrafficType type=values.getTrafficType();
        // Any type other than WIFI, including null, is recorded as non-Wi-Fi traffic.
        boolean isWiFiType=type==TrafficType.WIFI;
        int uid=values.getUid();
        long traffic=values.getTraffic();
        String packageName = null;
        PackageManager pm = mAppContext.getPackageManager();
        if (pm != null) {
            String[] list = null;
            try {
                // A lookup that throws is logged and the run ends without recording anything.
                list = pm.getPackagesForUid(uid);
            } catch (Exception e) {
                e.printStackTrace();
                DorvodexLogger.debugAndSave("traffic", e.getMessage());
                return;
            }
            // When several packages share the UID, only the first one returned is credited with
            // the traffic.
            if (list != null && list.length > 0) {
                packageName = list[0];
            }
            // Traffic of this app itself is not recorded
            if ((mSelfPackageName == null || !mSelfPackageName.equals(packageName)) && packageName != null) {
                mRepository.addAppFlow(packageName, traffic, isWiFiType);
            }
        }
    }
    public static final class ResponseValue implements UseCase.ResponseValue {

     }

    /**
     * Immutable: all three values are fixed at construction.
     */
    public static  final class  RequestValues implements UseCase.RequestValues {
        private final long mTraffic;
        private final int mUid;
        private final TrafficType mTrafficType;

        public RequestValues(TrafficType trafficType,int uid,long traffic){
            mTraffic =traffic;
            mUid=uid;
            mTrafficType =trafficType;
        }
        public int getUid(){
            return mUid;
        }
        public TrafficType getTrafficType(){
            return mTrafficType;
        }
        public long getTraffic(){
            return  mTraffic;
        }
    }
}
