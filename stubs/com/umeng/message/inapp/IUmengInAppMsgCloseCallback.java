// Stand-in for Umeng in-app messages (com.umeng.message.inapp): told when a card message closes (name spelt as in the SDK).
package com.umeng.message.inapp;

public interface IUmengInAppMsgCloseCallback {

    void onColse();
}
