// Stand-in for Twitter Kit 3.x TwitterApiClient. No network: a request made without a signed-in session
// fails with an IOException, as the SDK's authorisation step does when it has no token.
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.services.StatusesService;

import java.io.IOException;

import okhttp3.Request;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TwitterApiClient {
    private final TwitterSession session;

    public TwitterApiClient(TwitterSession session) {
        this.session = session;
    }

    public StatusesService getStatusesService() {
        return new StatusesService() {
            @Override
            public Call<Tweet> update(String status, Long inReplyToStatusId, Boolean possiblySensitive,
                    Double latitude, Double longitude, String placeId, Boolean displayCoordinates,
                    Boolean trimUser, String mediaIds) {
                return new UnauthorizedCall<Tweet>(
                        new Request.Builder().url("http://127.0.0.1/1.1/statuses/update.json").build());
            }
        };
    }

    /** A call that cannot be sent: there is no signed-in session to authorise it. */
    static final class UnauthorizedCall<T> implements Call<T> {
        private final Request request;
        private boolean executed;
        private boolean canceled;

        UnauthorizedCall(Request request) {
            this.request = request;
        }

        @Override
        public Response<T> execute() throws IOException {
            markExecuted();
            throw new IOException("No active Twitter session to authorise the request");
        }

        @Override
        public void enqueue(Callback<T> callback) {
            markExecuted();
            callback.onFailure(this, new IOException("No active Twitter session to authorise the request"));
        }

        private synchronized void markExecuted() {
            if (executed) {
                throw new IllegalStateException("Already executed.");
            }
            executed = true;
        }

        @Override
        public synchronized boolean isExecuted() {
            return executed;
        }

        @Override
        public synchronized void cancel() {
            canceled = true;
        }

        @Override
        public synchronized boolean isCanceled() {
            return canceled;
        }

        @Override
        public Call<T> clone() {
            return new UnauthorizedCall<T>(request);
        }

        @Override
        public Request request() {
            return request;
        }

        @Override
        public okio.Timeout timeout() {
            return okio.Timeout.NONE;
        }
    }
}
