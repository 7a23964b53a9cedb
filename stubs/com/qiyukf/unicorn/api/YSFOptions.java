// Stand-in for the QiYu customer-service SDK (com.qiyukf.unicorn.api): options given to Unicorn.init.
package com.qiyukf.unicorn.api;

public class YSFOptions {

    public StatusBarNotificationConfig statusBarNotificationConfig;
    public UICustomization uiCustomization;
    public SavePowerConfig savePowerConfig;
}
