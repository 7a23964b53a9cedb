/*
 * Upload payload of vcard strings, copied into its own list so later changes to the caller's list
 * do not affect it.
 */
package com.digits.sdk.android;

import java.util.ArrayList;
import java.util.List;

final class ContactsUploadRequest
{

    ContactsUploadRequest(List<String> list)
    {
        vcards = new ArrayList<String>();
        vcards.addAll(list);
    }

    @com.google.a.a.a_2(a = "vcards")
    private List<String> vcards;
}
