/*
 * Unchecked authentication exception; only the description is kept, as the message.
 */
package com.lanterel.connect.exception;

public class KaixinAuthError extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public KaixinAuthError(String errorCode, String errorDesc, String errorType) {
        super(errorDesc);
    }

}
