/*
 * Callback for a login dialog's outcome: success, failure, cancellation by the user, or the dialog
 * closing.
 */
package com.lanterel.connect.listener;

public interface KaixinAuthListener {
    /**
     * 认证成功
     */
    void onAuthSucceed();

    /**
     * 认证失败
     */
    void onAuthFailed();

    /**
     * dialog被关闭
     */
    void onDialogDismissed();

    /**
     * 用户取消认证
     */
    void onAuthCancel();
}
