/*
 * DigitsException subtype whose type makes PhoneNumberRequest.handleError request a login code.
 */
package com.digits.sdk.android;

final class FallbackDigitsError extends DigitsException
{

    public FallbackDigitsError(String s, int i)
    {
        super(s, i);
    }
}
