/*
 * Runs two repository use cases through a UseCaseHandler: re-resolving a hostname's addresses, and
 * setting the preferred ip for a hostname. Each operation keeps its own list of hostnames in
 * flight, guarded by synchronizing on that list. A second request for a hostname already in the
 * list is dropped until the first one's success or error callback removes it. Refresh outcomes
 * raise a toast, rate-limited through a static timestamp that every instance of the presenter
 * shares.
 */
package net.dorvodex.android.dorvodex.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.Toast;

import cc.calmenix.android_firewall.R;

import com.google.gdata.util.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.UseCaseHandler;
import net.dorvodex.android.dorvodex.network.domain.usecase.RefreshHostAddress;
import net.dorvodex.android.dorvodex.network.domain.usecase.ReorderHostIpAddress;

class HttpClientPresenter implements HttpClientContract.Presenter {

    private UseCaseHandler mUseCaseHandler;

    private Context mContext;

    /* The operation */
    private RefreshHostAddress mRefreshHostAddress;
    private ReorderHostIpAddress mReorderHostIpAddress;

    /* Prevent duplicated operation */
    private final List<String> mInProgressHostnameList;
    /**
     * Same in-flight guard for reorders, keyed by hostname only, so a second reorder for the same
     * host with a different ip is dropped while the first is pending.
     */
    private final List<String> mInProgressReorderIpHostList;

    /**
     * Static, so one timestamp throttles toasts across every presenter instance; starting at 0
     * means the first toast always shows.
     */
    private static long alertTime = 0;
    /**
     * Minimum gap in milliseconds between toasts; e.g. a toast at t suppresses another at t+30000
     * but allows one at t+41000.
     */
    private static int alertInterval = 40000; // Alert each 40 sec.

    HttpClientPresenter(@NonNull UseCaseHandler useCaseHandler,
                        Context ctx,
                        @NonNull RefreshHostAddress refreshHostAddress, @NonNull ReorderHostIpAddress reorderHostIpAddress) {
        mUseCaseHandler = Preconditions.checkNotNull(useCaseHandler);
        // The application context is kept instead of the caller's, so a presenter that outlives an
        // Activity does not hold it; it also feeds toasts and the refresh request.
        mContext = ctx.getApplicationContext();

        mRefreshHostAddress = Preconditions.checkNotNull(refreshHostAddress);
        mReorderHostIpAddress = Preconditions.checkNotNull(reorderHostIpAddress);
        mInProgressHostnameList = new ArrayList<>();
        mInProgressReorderIpHostList = new ArrayList<>();
    }

    @Override
    public void start() {
    }

    /**
     * Refresh the record of hostname
     *
     * @param hostname
     */
    @Override
    public void refreshHostAddress(final String hostname) {

        // Check and add happen under one lock so two threads cannot both pass the contains test
        // and start the same hostname twice.
        synchronized (mInProgressHostnameList) {
            if (mInProgressHostnameList.contains(hostname)) {
                return;
            }
            mInProgressHostnameList.add(hostname);
        }

        // The context goes into the request so the use case can read the user's name server
        // setting.
        RefreshHostAddress.RequestValues requestValues =
                new RefreshHostAddress.RequestValues(hostname, mContext);
        mUseCaseHandler.execute(mRefreshHostAddress, requestValues,
                new UseCase.UseCaseCallBack<RefreshHostAddress.ResponseValue>() {
                    @Override
                    public void onSuccess(RefreshHostAddress.ResponseValue response) {
                        // Toast prompt
                        long now_time = System.currentTimeMillis();
                        // The comparison is strict, so exactly 40000 ms after the last toast is
                        // still suppressed.
                        if ((now_time - alertTime) > alertInterval) {
                            Toast.makeText(mContext, mContext.getString(R.string.common_msg_api_timeout_and_dns_refresh_suc), Toast.LENGTH_SHORT).show();
                            alertTime = now_time;
                        }

                        // Allow next operation
                        synchronized (mInProgressHostnameList) {
                            // Releasing the hostname is what lets a later refreshHostAddress call
                            // for it run again; the error path below does the same.
                            if (mInProgressHostnameList.contains(hostname)) {
                                mInProgressHostnameList.remove(hostname);
                            }
                        }
                    }

                    @Override
                    public void onError(int stateCode, String errorMsg) {
                        // Toast prompt
                        long now_time = System.currentTimeMillis();
                        if ((now_time - alertTime) > alertInterval) {
                            Toast.makeText(mContext, mContext.getString(R.string.common_msg_api_timeout_and_dns_refresh_err), Toast.LENGTH_SHORT).show();
                            alertTime = now_time;
                        }

                        // Allow next operation
                        synchronized (mInProgressHostnameList) {
                            if (mInProgressHostnameList.contains(hostname)) {
                                mInProgressHostnameList.remove(hostname);
                            }
                        }
                    }

                    @Override
                    public void onRidNotMatch() {
                        // To do nothing
                    }
                });
    }

    /**
     * Re-order Ip address at first priority of a the host's ip list
     *
     * @param hostname
     * @param ip
     */
    @Override
    public void reorderHostIpAddress(final String hostname, String ip) {

        // Same check-then-add under the list's lock as refreshHostAddress, applied to the reorder
        // list.
        synchronized (mInProgressReorderIpHostList) {
            if (mInProgressReorderIpHostList.contains(hostname)) {
                return;
            }
            mInProgressReorderIpHostList.add(hostname);
        }

        ReorderHostIpAddress.RequestValues requestValues =
                new ReorderHostIpAddress.RequestValues(hostname, ip);
        mUseCaseHandler.execute(mReorderHostIpAddress, requestValues,
                new UseCase.UseCaseCallBack<ReorderHostIpAddress.ResponseValue>() {
                    @Override
                    public void onSuccess(ReorderHostIpAddress.ResponseValue response) {
                        // Releases the hostname so the next reorder for it is accepted; no toast
                        // is shown for reorders.
                        synchronized (mInProgressReorderIpHostList) {
                            if (mInProgressReorderIpHostList.contains(hostname)) {
                                mInProgressReorderIpHostList.remove(hostname);
                            }
                        }
                    }

                    @Override
                    public void onError(int stateCode, String errorMsg) {
                        synchronized (mInProgressReorderIpHostList) {
                            if (mInProgressReorderIpHostList.contains(hostname)) {
                                mInProgressReorderIpHostList.remove(hostname);
                            }
                        }
                    }

                    @Override
                    public void onRidNotMatch() {
                        // To do nothing
                    }
                });
    }
}
