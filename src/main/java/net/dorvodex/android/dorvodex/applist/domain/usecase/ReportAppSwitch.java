/*
 * Records a package's boost choice in the app repository and, only while the VPN connector reports
 * CONNECTED, adds or removes the app's uid from the VPN at once. In any other VPN state only the
 * repository is updated. executeUseCase never calls the use case callback, so no ResponseValue is
 * ever delivered.
 */
package net.dorvodex.android.dorvodex.applist.domain.usecase;

import android.support.annotation.NonNull;

import com.google.gdata.util.common.base.Preconditions;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.data.source.AppRepository;
import net.dorvodex.android.dorvodex.service.Connector;
import net.dorvodex.android.dorvodex.service.VpnState;

public class ReportAppSwitch
    extends UseCase<ReportAppSwitch.RequestValues, ReportAppSwitch.ResponseValue> {

  private AppRepository mAppRepository;

    public ReportAppSwitch(@NonNull AppRepository appRepository) {
        mAppRepository = Preconditions.checkNotNull(appRepository, "appRepository is null");
    }

    @Override protected void executeUseCase(RequestValues requestValues) {
        // The setting is reported first and regardless of VPN state, so the choice is stored even
        // when the connection is down.
        mAppRepository.reportAppSettings(requestValues.getPackageName(), requestValues.isBoost());
        Connector connector = requestValues.getConnector();
        // Only the exact CONNECTED state changes the live uid set. Every other VpnState skips both
        // vpnAddUid and vpnRemoveUid.
        if (connector.vpnState() == VpnState.CONNECTED) {
            int uid = requestValues.getUid();
            // A true boost flag adds the uid to the VPN, and false removes it.
            if (requestValues.isBoost()) {
                connector.vpnAddUid(uid);
            } else {
                connector.vpnRemoveUid(uid);
            }
        }
   }

    public static final class ResponseValue implements UseCase.ResponseValue {
    }

    public static final class RequestValues implements UseCase.RequestValues {
        private final Connector mConnector;
        private final int mUid;
        private final String mPackageName;
        private final boolean mIsBoost;

        /**
         * Connector and package name are checked with checkNotNull. The uid is not validated and
         * is passed to the connector unchanged.
         */
        public RequestValues(@NonNull Connector connector, int uid, @NonNull String packageName,
                boolean isBoost) {
            mConnector = Preconditions.checkNotNull(connector);
            mUid = uid;
            mPackageName = Preconditions.checkNotNull(packageName, "packageName is null");
            mIsBoost = isBoost;
        }

        public Connector getConnector() {
            return mConnector;
        }

        public int getUid() {
            return mUid;
        }

        public String getPackageName() {
            return mPackageName;
        }

        public boolean isBoost() {
            return mIsBoost;
        }
    }
}
