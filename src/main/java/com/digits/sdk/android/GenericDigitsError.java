/*
 * Public DigitsException subtype carrying a message and error code.
 */
package com.digits.sdk.android;

public final class GenericDigitsError extends DigitsException
{

    public GenericDigitsError(String s, int i)
    {
        super(s, i);
    }
}
