package com.lanterel.connect.listener;

/**
 * Lets the caller see each WebView navigation and each page error during login.
 */
public interface KaixinDialogListener {
    /**
     * WebView跳转时，会调用该方法，需要根据返回值决定是否拦截跳转，
     * 如果拦截的话，返回值需要返回 true
     *
     * @param url 跳转的URL
     * @return true 代表拦截, false 代表不拦截
     */
    boolean shouldOverrideUrl(String url);

    /**
     * WebView返回错误时，会调用该方法
     *
     * @param errorType           错误类型
     * @param error               错误信息
     * @param failingUrl          发生错误时的URL
     */
    void onReceivedError(int errorType, String error, String failingUrl);
}
