/*
 * Callback for an asynchronous request, with separate methods for success, a KaixinError, and any
 * other thrown exception.
 */
package com.lanterel.connect.listener;

import com.lanterel.connect.exception.KaixinError;

public interface AsyncKaixinListener {
    /**
     * 异步请求完成后被调用
     */
    void onComplete();

    /**
     * 异步请求出错时，会调用此方法，调用时会传入对应的Error类型对象
     *
     * @param e KaixinError
     */
    void onKaixinError(KaixinError e);

    /**
     * 异步请求时出现异常将会调用该方法，调用时会传入出错的异常对象
     */
    void onException(Throwable throwable);
}
