/*
 * Field-less response type used as the result type of LoginCodeCallback.
 */
package com.digits.sdk.android;

final class EmptyResponse
{

    EmptyResponse()
    {
    }
}
