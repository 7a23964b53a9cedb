/*
 * Merges the server's redirect IP list into the shared Constant.RED_IP_LIST. A repository refresh
 * is requested at most once every 20 seconds, tracked by a static timestamp that all instances
 * share. The list itself is loaded from the repository on every call.
 */
package net.dorvodex.android.dorvodex.home.domain.usecase;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gdata.util.common.base.Preconditions;

import java.util.List;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.constant.Constant;
import net.dorvodex.android.dorvodex.data.source.SettingsDataSource;
import net.dorvodex.android.dorvodex.data.source.SettingsRepository;

import org.json.JSONObject;

/**
 * 定时请求服务器，获取重定向IP地址列表
 */

public class RefreshRedIP extends UseCase<RefreshRedIP.RequestValue, RefreshRedIP.ResponseValue> {


    private static long sRefreshTimestamp = 0L;

    private SettingsRepository mSettingsRepository;

    public RefreshRedIP(@NonNull SettingsRepository settingsRepository) {
        this.mSettingsRepository = Preconditions.checkNotNull(settingsRepository, "SettingsRepository is null");
    }
    @Override
    protected void executeUseCase(RequestValue requestValues) {



        final long REFRESH_IP_INTERVAL = 1000 * 20;

        // Because the timestamp starts at 0, the first call always refreshes; after a refresh at
        // T, calls up to T+20 s skip the refresh but still load the current list below.
        if (sRefreshTimestamp + REFRESH_IP_INTERVAL < System.currentTimeMillis()) {
            mSettingsRepository.refreshRedirectIpList();
            sRefreshTimestamp = System.currentTimeMillis();
        }

        mSettingsRepository.loadRedirectIpList(new SettingsDataSource.LoadRedirectIpListCallback() {
            @Override
            public void onRedirectIpListLoaded(final List<String> redirectIpList) {
                // Only IPs not already present are appended, so the shared list stays free of
                // duplicates; a null or empty result leaves it unchanged.
                if ((redirectIpList != null && redirectIpList.size() > 0)) {
                    for (String ip: redirectIpList) {
                        if (!Constant.RED_IP_LIST.contains(ip)) {
                            Constant.RED_IP_LIST.add(ip);
                        }
                    }
                }
            }

            // On failure the shared list is left as it is, and the list passed to this callback is
            // not used.
            @Override
            public void onFailed(int failReason, String errMsg, JSONObject apiCode, @Nullable List<String> redirectIpList) {
            }
        });
    }

    public final static class RequestValue implements UseCase.RequestValues {
    }

    public final static class ResponseValue implements UseCase.ResponseValue {
        private List<String> mRedIpList;

        public ResponseValue(List<String> redIpList) {
            this.mRedIpList = redIpList;
        }

        public List<String> getRedIpList() {
            return this.mRedIpList;
        }
    }
}
