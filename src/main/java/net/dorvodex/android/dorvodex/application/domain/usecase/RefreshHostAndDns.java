/*
 * Refreshes the settings hosts and reloads host IP lists for the secondary and main API hosts,
 * resolving both through a DNS server read from shared preferences. The results are not used,
 * because the shared callback's success and failure methods are both empty. The work matters only
 * for what it changes inside the repositories. The caller supplies a Context in RequestValue,
 * which is needed to read the preference.
 */
package net.dorvodex.android.dorvodex.application.domain.usecase;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.constant.Constant;
import net.dorvodex.android.dorvodex.data.source.IpListDataSource;
import net.dorvodex.android.dorvodex.data.source.IpListRepository;
import net.dorvodex.android.dorvodex.data.source.SettingsRepository;
import net.dorvodex.android.dorvodex.util.SharePreFile;

public class RefreshHostAndDns extends UseCase<RefreshHostAndDns.RequestValue, RefreshHostAndDns.ResponseValue> {

    private IpListRepository mIpListRepository;
    private SettingsRepository mSettingsRepository;

    public RefreshHostAndDns(
            @NonNull IpListRepository ipListRepository,
            @NonNull SettingsRepository settingsRepository
            ) {
        mIpListRepository = ipListRepository;
        mSettingsRepository = settingsRepository;
    }
    @Override
    protected void executeUseCase(RequestValue requestValue) {
        Context context = requestValue.getContext();
        IpListDataSource.LoadHostIpListCallBack loadHostIpListCallBack = new IpListDataSource.LoadHostIpListCallBack() {
            @Override
            public void onSuccessLoadIpList(String host, List<String> ipList) {
                // Nothing need do.
            }

            @Override
            public void onFailedLoadIpList(int errorCode, String message, String host, @Nullable List<String> ipList) {
                // Nothing need do.
            }
        };

        // A saved "user_set_dns" preference is used when present; the literal is only the fallback
        // when nothing has been saved.
        String dns =  SharePreFile.getString(context, "user_set_dns", "8.8.8.8");
        mSettingsRepository.refreshHosts();
        // Both lookups share one callback and one DNS value; forceRefresh is called between them,
        // so it comes before the main host request only.
        mIpListRepository.loadHostIpList(dns, Constant.HOST_API_SECONDARY, loadHostIpListCallBack);
        mIpListRepository.forceRefresh();
        mIpListRepository.loadHostIpList(dns, Constant.HOST_API, loadHostIpListCallBack);

    }

    public static final class RequestValue implements UseCase.RequestValues {
        private Context mContext;

        public RequestValue(Context context) {
            mContext = context;
        }

        Context getContext() {
            return mContext;
        }
    }

    public static final class ResponseValue implements UseCase.ResponseValue {
    }
}
