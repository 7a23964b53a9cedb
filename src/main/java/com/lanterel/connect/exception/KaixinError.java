/*
 * Unchecked exception carrying a numeric code, a message and the request and response text of a
 * failed call, which toString prints one per line.
 */
package com.lanterel.connect.exception;

public class KaixinError extends RuntimeException {

    private static final long serialVersionUID = -7614264285563089016L;

    private int errorCode;
    private String request;
    private String response;

    public KaixinError(int errorCode, String errorMessage, String request, String response) {
        super(errorMessage);
        this.errorCode = errorCode;
        this.request = request;
        this.response = response;
    }

    /**
     * Leaves errorCode at 0 and request and response null, so toString prints them as 0 and null.
     */
    public KaixinError(String message) {
        super(message);
    }

    public final String getRequest() {
        return this.request;
    }


    @Override
    public String toString() {
        return "errorCode:" + errorCode + "\n"
                + "errorMessage:" + getMessage() + "\n"
                + "request:" + request + "\n"
                + "response:" + response
                ;
    }
}
