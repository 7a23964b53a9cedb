// Stand-in for the Facebook Android SDK 4.x: standard app event names.
package com.facebook.appevents;

public final class AppEventsConstants {
    public static final String EVENT_NAME_COMPLETED_REGISTRATION = "fb_mobile_complete_registration";

    private AppEventsConstants() {
    }
}
