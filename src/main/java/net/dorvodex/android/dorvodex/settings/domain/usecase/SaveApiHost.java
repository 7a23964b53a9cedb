/*
 * Persists a new API host through SettingsRepository.updateHost under the key "host_api". The
 * in-memory Constant.HOST_API is set separately by SettingsPresenter before this runs.
 */
package net.dorvodex.android.dorvodex.settings.domain.usecase;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.data.source.SettingsRepository;

public class SaveApiHost extends UseCase<SaveApiHost.RequestValues, SaveApiHost.ResponseValue> {
    private SettingsRepository mRepository;

    public SaveApiHost(SettingsRepository repository) {
        mRepository = repository;
    }

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        String host = requestValues.getHost();
        // The key is a literal here, so code reading the stored host must use the same "host_api"
        // string.
        mRepository.updateHost("host_api", host);
    }

    public static final class RequestValues implements UseCase.RequestValues {
        private String mHost;

        public RequestValues(String host) {
            mHost = host;
        }

        public String getHost() {
            return mHost;
        }
    }

    public static final class ResponseValue implements UseCase.ResponseValue {

    }
}
