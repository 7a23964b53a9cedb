package net.dorvodex.android.dorvodex.receiver.domain.usecase;

import android.content.Context;
import android.support.annotation.NonNull;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.data.source.AppRepository;
import net.dorvodex.android.dorvodex.data.source.local.AppLocalDataSource;
import net.dorvodex.android.dorvodex.data.source.remote.AppRemoteDataSource;

import static com.google.gdata.util.common.base.Preconditions.checkNotNull;

/**
 * Refreshes the app list held by AppRepository whenever a package is added, changed, replaced,
 * removed, restarted or a uid is removed. The package name and action are kept in RequestValues
 * but executeUseCase does not read them, so every event triggers the same full refresh.
 */
public class ReportAppChanged extends UseCase<ReportAppChanged.RequestValues, ReportAppChanged.ResponseValue> {

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        Context context = requestValues.getAppContext();
        // The repository is taken from its getInstance with local and remote sources built on the
        // application context.
        AppRepository appRepository = AppRepository.getInstance(
                context,
                AppLocalDataSource.getInstance(context),
                AppRemoteDataSource.getInstance(context));

        //refresh dorvodex's app list
        appRepository.refreshAppList();
    }

    public static final class RequestValues implements UseCase.RequestValues {

        private final Context mAppContext;
        private final String mPackageName;
        private final String mAction;

        /**
         * packageName and action must not be null; an empty package name, as sent for a uid
         * removal, passes. The context is not checked, so a null one fails at
         * getApplicationContext.
         */
        public RequestValues(Context context, @NonNull String packageName, @NonNull String action) {
            mAppContext = context.getApplicationContext();
            mPackageName = checkNotNull(packageName, "packageName cannot be null!");
            mAction = checkNotNull(action, "action cannot be null!");
        }

        Context getAppContext() {
            return mAppContext;
        }

        public String getPackageName() {
            return mPackageName;
        }

        public String getAction() {
            return mAction;
        }
    }

    /**
     * Empty; callers get no data back from the refresh.
     */
    public static final class ResponseValue implements UseCase.ResponseValue {
    }
}
