// Stand-in for the Facebook Android SDK 4.x: result listener of a dialog (share, login).
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
