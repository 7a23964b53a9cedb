// Stand-in for the Vungle 5 SDK (com.vungle.publisher): init succeeds for a context, an app id and placements;
// loadAd makes a known placement available; playAd of an available placement reports start and then a view
// watched to the end (wasSuccessfulView true), as the SDK does when the user watches the whole video. No ad is
// fetched or shown. Listener calls run on the main thread.
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VunglePub {

    private static final VunglePub INSTANCE = new VunglePub();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<VungleAdEventListener> listeners = new ArrayList<VungleAdEventListener>();
    private final Set<String> placements = new HashSet<String>();
    private final Set<String> available = new HashSet<String>();
    private boolean initialized;

    public static VunglePub getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, String[] placementIds, final VungleInitListener listener) {
        final Throwable error;
        if (context == null || TextUtils.isEmpty(appId)) {
            error = new IllegalArgumentException("context and app id are required");
        } else if (placementIds == null || placementIds.length == 0) {
            error = new IllegalArgumentException("at least one placement is required");
        } else {
            error = null;
            synchronized (this) {
                placements.addAll(Arrays.asList(placementIds));
                initialized = true;
            }
        }
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (error == null) {
                        listener.onSuccess();
                    } else {
                        listener.onFailure(error);
                    }
                }
            });
        }
    }

    public synchronized boolean isInitialized() {
        return initialized;
    }

    public synchronized void clearAndSetEventListeners(VungleAdEventListener... newListeners) {
        listeners.clear();
        addEventListeners(newListeners);
    }

    private void addEventListeners(VungleAdEventListener... newListeners) {
        if (newListeners != null) {
            for (VungleAdEventListener l : newListeners) {
                if (l != null && !listeners.contains(l)) {
                    listeners.add(l);
                }
            }
        }
    }

    public synchronized void removeEventListeners(VungleAdEventListener... oldListeners) {
        if (oldListeners != null) {
            listeners.removeAll(Arrays.asList(oldListeners));
        }
    }

    /** Makes a placement given to init available; reports the availability to the listeners. */
    public void loadAd(final String placementId) {
        final boolean isAvailable;
        synchronized (this) {
            if (initialized && placements.contains(placementId)) {
                available.add(placementId);
            }
            isAvailable = available.contains(placementId);
        }
        dispatch(new Event() {
            @Override
            public void to(VungleAdEventListener l) {
                l.onAdAvailabilityUpdate(placementId, isAvailable);
            }
        });
    }

    public synchronized boolean isAdPlayable(String placementId) {
        return initialized && available.contains(placementId);
    }

    /** Plays an available placement to the end; it must be loaded again for the next play. */
    public void playAd(final String placementId, AdConfig config) {
        final boolean playable;
        synchronized (this) {
            playable = isAdPlayable(placementId);
            if (playable) {
                available.remove(placementId);
            }
        }
        if (!playable) {
            final String reason = initialized ? "Ad not available for placement " + placementId : "SDK not initialized";
            dispatch(new Event() {
                @Override
                public void to(VungleAdEventListener l) {
                    l.onUnableToPlayAd(placementId, reason);
                }
            });
            return;
        }
        dispatch(new Event() {
            @Override
            public void to(VungleAdEventListener l) {
                l.onAdStart(placementId);
            }
        });
        dispatch(new Event() {
            @Override
            public void to(VungleAdEventListener l) {
                l.onAdEnd(placementId, true, false);
            }
        });
        dispatch(new Event() {
            @Override
            public void to(VungleAdEventListener l) {
                l.onAdAvailabilityUpdate(placementId, false);
            }
        });
    }

    public void onResume() {
    }

    public void onPause() {
    }

    private interface Event {
        void to(VungleAdEventListener l);
    }

    private void dispatch(final Event event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<VungleAdEventListener> copy;
                synchronized (VunglePub.this) {
                    copy = new ArrayList<VungleAdEventListener>(listeners);
                }
                for (VungleAdEventListener l : copy) {
                    event.to(l);
                }
            }
        });
    }
}
