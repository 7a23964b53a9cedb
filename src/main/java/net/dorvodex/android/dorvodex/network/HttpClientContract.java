/*
 * Declares the presenter calls HttpClient's interceptor makes to refresh or reorder a host's
 * address list.
 */
package net.dorvodex.android.dorvodex.network;

import net.dorvodex.android.dorvodex.BasePresenter;

interface HttpClientContract {
    interface Presenter extends BasePresenter {
        void refreshHostAddress(String host);
        void reorderHostIpAddress(String host, String prividerAddress);
    }
}
