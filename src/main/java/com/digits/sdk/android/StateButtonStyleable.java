/*
 * Attribute ids read by StateButton's constructor; their order fixes the TypedArray indexes.
 */
package com.digits.sdk.android;

public final class StateButtonStyleable
{

    public static final int attributes[] = {
        2130772065, 2130772066, 2130772067, 2130772068
    };

}
