/*
 * Saves a host string through the settings repository under the fixed key "host_api". The request
 * carries only that host, and the response is empty because nothing is returned.
 */
package net.dorvodex.android.dorvodex.login.domain.usecase;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.data.source.SettingsRepository;

/**
 * Use Case
 */

public class SaveApiHost  extends UseCase<SaveApiHost.RequestValues, SaveApiHost.ResponseValue> {
    private SettingsRepository mRepository;

    public SaveApiHost(SettingsRepository repository) {
        mRepository = repository;
    }

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        final String host = requestValues.getHost();
        // The key is fixed here, so every call overwrites the same setting; the host is passed on
        // exactly as given, with no check for null or empty.
        mRepository.updateHost("host_api", host);
    }

    public static final class RequestValues implements UseCase.RequestValues {

        private String mHost;

        public RequestValues (String host) {
            mHost = host;
        }

        public String getHost() {
            return mHost;
        }
    }

    public static final class ResponseValue implements UseCase.ResponseValue {

    }
}
