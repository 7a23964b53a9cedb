// Stand-in for the Facebook Android SDK (3.x and 4.x): com.facebook.FacebookException, unchecked as in the SDK.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException() {
        super();
    }

    public FacebookException(String message) {
        super(message);
    }

    public FacebookException(String message, Throwable cause) {
        super(message, cause);
    }
}
