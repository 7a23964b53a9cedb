/*
 * Converts DigitsSession objects to and from strings through the gson field, implementing d's two
 * a methods by delegating to deserialize and serialize. Failures never propagate: a bad string
 * reads back as null and a failed write yields an empty string, with the exception message logged
 * under the Digits tag. The gson instance is built once, with adapter b registered for type a_2.
 */
package com.digits.sdk.android;

import android.text.TextUtils;

public final class SessionSerializer
    implements io.a.a.a.a.f.d
{

    private final com.google.a.j gson;

    public SessionSerializer()
    {
        gson = (new com.google.a.q()).a(com.twitter.sdk.android.core.a_2.class, new com.twitter.sdk.android.core.b()).a();
    }

    private DigitsSession deserialize(String s)
    {
        // Null or empty input gives null, matching the empty string serialize writes for a missing
        // session.
        if (TextUtils.isEmpty(s))
        {
            return null;
        }
        try
        {
            return gson.a(s, DigitsSession.class);
        }
        catch (Exception exception)
        {
            io.a.a.a.a_2.d().a("Digits", exception.getMessage());
            return null;
        }
    }

    private String serialize(DigitsSession digitssession)
    {
        // Sessions without a token are stored as an empty string
        if (digitssession == null || digitssession.getAuthToken() == null)
        {
            return "";
        }
        try
        {
            return gson.a(digitssession);
        }
        catch (Exception exception)
        {
            io.a.a.a.a_2.d().a("Digits", exception.getMessage());
            return "";
        }
    }

    @Override
    public final Object a(String s)
    {
        return deserialize(s);
    }

    @Override
    public final String a(Object obj)
    {
        // obj must be a DigitsSession or null; any other type throws ClassCastException.
        return serialize((DigitsSession)obj);
    }
}
