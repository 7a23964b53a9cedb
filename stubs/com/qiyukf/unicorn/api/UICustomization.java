// Stand-in for the QiYu customer-service SDK (com.qiyukf.unicorn.api): look of the service screen.
package com.qiyukf.unicorn.api;

public class UICustomization {

    public int screenOrientation;
}
