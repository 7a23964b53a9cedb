// Stand-in for the Facebook Android SDK (3.x and 4.x): reported when the user cancels a dialog.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
    public FacebookOperationCanceledException() {
        super();
    }

    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
