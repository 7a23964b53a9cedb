// Stand-in for the Digits SDK (com.digits.sdk.android, phone sign-in of the Fabric/Twitter kits): a failed
// Digits call, with the error code the screens pick their message by.
package com.digits.sdk.android;

public class DigitsException extends RuntimeException {
    /** No error code came with the failure. */
    public static final int UNKNOWN_ERROR = -1;
    /** The service could not be reached. */
    public static final int NETWORK_ERROR = -2;

    private final int errorCode;

    public DigitsException(String message) {
        this(message, UNKNOWN_ERROR);
    }

    public DigitsException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
