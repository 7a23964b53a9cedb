// Stand-in for the Digits SDK (com.digits.sdk.android, phone sign-in of the Fabric/Twitter kits): the kit: its
// client and the session manager (in memory).
package com.digits.sdk.android;

public class DigitsCore {
    private static final DigitsCore INSTANCE = new DigitsCore();
    private static final com.twitter.sdk.android.core.j<DigitsSession> SESSIONS = new SessionHolder();

    private DigitsClient digitsClient;

    private DigitsCore() {
    }

    public static DigitsCore getInstance() {
        return INSTANCE;
    }

    public synchronized DigitsClient getDigitsClient() {
        if (digitsClient == null) {
            digitsClient = new DigitsClient();
        }
        return digitsClient;
    }

    public static com.twitter.sdk.android.core.j<DigitsSession> getSessionManager() {
        return SESSIONS;
    }

    private static final class SessionHolder implements com.twitter.sdk.android.core.j<DigitsSession> {
        private volatile DigitsSession active;

        @Override
        public DigitsSession a() {
            return active;
        }

        @Override
        public void a(DigitsSession session) {
            active = session;
        }
    }
}
