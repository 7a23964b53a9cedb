// Stand-in for the QiYu customer-service SDK (com.qiyukf.unicorn.api): notification options.
package com.qiyukf.unicorn.api;

public class StatusBarNotificationConfig {

    /** The activity a customer-service notification opens. */
    public Class<? extends android.app.Activity> notificationEntrance;
}
