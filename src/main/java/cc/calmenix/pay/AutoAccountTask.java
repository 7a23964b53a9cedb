/*
 * Makes sure the device has a registered account, registering it in the background when needed,
 * and reports progress to a WalletCallback. onPreExecute calls onReady. doInBackground returns
 * true at once if the device is already registered, otherwise the result of registerDevice.
 * onPostExecute calls onError when the result is true; when it is false, it shows a long failure
 * toast and calls onClose.
 */
package cc.calmenix.pay;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import cc.calmenix.android_firewall.R;
import cc.calmenix.custom_control.ToastHelper;
import cc.calmenix.util.AccountGenerator;
import cc.calmenix.util.DebugLog;

import java.lang.ref.WeakReference;

public final class AutoAccountTask extends AsyncTask<Object, Object, Boolean>
{
    // 相关变量
    private Context context;
    private AccountGenerator generator;
    private WeakReference<WalletCallback> listener;
    private boolean started = false;

    // 构造函数
    public AutoAccountTask(Context context)
    {
        this.context = context.getApplicationContext();
        this.generator = AccountGenerator.getInstance(this.context);
        this.listener = null;
    }

    // 获取监听
    private WalletCallback getListener()
    {
        // Null if no listener was set or if it has been garbage-collected.
        return listener == null ? null : listener.get();
    }

    // 设置监听
    public final void setListener(WalletCallback listener)
    {
        // The first listener wins; later calls are ignored rather than replacing it.
        if(this.listener != null)
        {
            return;
        }

        this.listener = new WeakReference<>(listener);
    }

    // 后台执行
    @Override
    protected final Boolean doInBackground(final Object[] params)
    {
        // An existing registration counts as success without any network work.
        if(generator.isRegistered())
        {
            return true;
        }
        return generator.registerDevice();
    }

    // 预执行回调
    @Override
    protected final void onPreExecute()
    {
        WalletCallback listener = getListener();
        if(listener != null)
        {
            listener.onReady();
        }
    }

    // 执行后回调
    @Override
    protected final void onPostExecute(final Boolean isSucceed)
    {
        new StringBuilder("isSucceed:").append(isSucceed);
        DebugLog.info();
        WalletCallback listener = getListener();
        if(listener != null)
        {
            if(isSucceed)
            {
               listener.onError();
            }
            else
            {
                ToastHelper.makeToast(context, R.string.setting_account_auto_failed, Toast.LENGTH_LONG).show();
                listener.onClose();
            }
        }
    }
}
