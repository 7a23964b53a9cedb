// Stand-in for the Vungle 5 SDK (com.vungle.publisher): playback options.
package com.vungle.publisher;

public class AdConfig {

    private boolean transitionAnimationEnabled;

    public void setTransitionAnimationEnabled(boolean enabled) {
        this.transitionAnimationEnabled = enabled;
    }

    public boolean isTransitionAnimationEnabled() {
        return transitionAnimationEnabled;
    }
}
