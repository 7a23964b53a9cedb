/*
 * Supplies a default text, a retry text and a text per error code.
 */
package com.digits.sdk.android;

interface TextResolver
{

    public abstract String getDefaultText();

    public abstract String getRetryText();

    public abstract String getTextForCode(int i);
}
