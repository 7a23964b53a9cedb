// Stand-in for the Tencent QQ Open SDK (com.tencent.tauth): listener of a QQ / Qzone request.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
