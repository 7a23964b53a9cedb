package net.dorvodex.android.dorvodex.receiver;

import android.content.Context;
import android.support.annotation.NonNull;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.UseCaseHandler;
import net.dorvodex.android.dorvodex.data.source.AccountRepository;
import net.dorvodex.android.dorvodex.data.source.SettingsRepository;
import net.dorvodex.android.dorvodex.receiver.domain.usecase.BootStartVpn;
import net.dorvodex.android.dorvodex.receiver.domain.usecase.ReportAppChanged;
import net.dorvodex.android.dorvodex.service.Connector;

/**
 * Turns receiver calls into use-case runs: each method wraps its arguments in the use case's
 * RequestValues and passes them with a callback to the UseCaseHandler. Every callback body is
 * empty, so results and errors are dropped and callers learn nothing back.
 */
class ReceiverPresenter implements ReceiverContract.Presenter {

    /**
     * Set once in the constructor; the receivers pass the UseCaseHandler singleton.
     */
    private UseCaseHandler mUseCaseHandler;
    private ReportAppChanged mReportAppChanged;
    private net.dorvodex.android.dorvodex.receiver.domain.usecase.BootStartVpn mBootStartVpn;

    ReceiverPresenter(
            @NonNull UseCaseHandler useCaseHandler,
            @NonNull ReportAppChanged reportAppChanged,
            @NonNull net.dorvodex.android.dorvodex.receiver.domain.usecase.BootStartVpn bootStartVpn
    ) {
        mUseCaseHandler = useCaseHandler;
        mReportAppChanged = reportAppChanged;
        mBootStartVpn = bootStartVpn;
    }

    /**
     * Nothing is prepared here; both methods work without start being called.
     */
    @Override
    public void start() {

    }

    @Override
    public void reportAppChanged(@NonNull Context context, String packageName, String action) {
        // RequestValues rejects a null package name or action, so callers pass an empty string
        // when there is none.
        ReportAppChanged.RequestValues request = new ReportAppChanged.RequestValues(context, packageName, action);
        // Success, error and rid-mismatch are all ignored; the app list refresh has no visible
        // outcome here.
        mUseCaseHandler.execute(mReportAppChanged, request, new UseCase.UseCaseCallBack<ReportAppChanged.ResponseValue>() {
            @Override
            public void onRidNotMatch() {

            }

            @Override
            public void onSuccess(ReportAppChanged.ResponseValue response) {

            }

            @Override
            public void onError(int stateCode, String errorMsg) {

            }
        });
    }

    @Override
    public void bootStartVpn(@NonNull Context context, @NonNull Connector connector, @NonNull AccountRepository accountRepository, @NonNull SettingsRepository settingsRepository) {
        // RequestValues checks each argument for null and keeps the application context.
        net.dorvodex.android.dorvodex.receiver.domain.usecase.BootStartVpn.RequestValues requestValues = new net.dorvodex.android.dorvodex.receiver.domain.usecase.BootStartVpn.RequestValues(context, connector, accountRepository, settingsRepository);
        // All outcomes are ignored; the use case itself starts services or activities as side
        // effects.
        mUseCaseHandler.execute(mBootStartVpn, requestValues, new UseCase.UseCaseCallBack<net.dorvodex.android.dorvodex.receiver.domain.usecase.BootStartVpn.ResponseValue>() {
            @Override
            public void onRidNotMatch() {

            }

            @Override
            public void onSuccess(net.dorvodex.android.dorvodex.receiver.domain.usecase.BootStartVpn.ResponseValue response) {

            }

            @Override
            public void onError(int stateCode, String errorMsg) {

            }
        });
    }
}
