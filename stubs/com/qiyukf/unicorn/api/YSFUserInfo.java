// Stand-in for the QiYu customer-service SDK (com.qiyukf.unicorn.api): the user the service talks to.
package com.qiyukf.unicorn.api;

public class YSFUserInfo {

    public String userId;
    /** A JSON array of user fields. */
    public String data;
}
