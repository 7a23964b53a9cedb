/*
 * Runs AppManager.initialize on the AsyncTask worker thread and then calls the listener on the
 * main thread. The listener is held weakly and only the application context is kept, so a running
 * task does not keep an activity alive.
 */
package cc.calmenix.appmanager;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * 应用程序数据加载类,在后台异步初始化应用列表,完成后通知监听者.
 */
public final class LoadAppsTask extends AsyncTask {
    private WeakReference<AppLoadListener> listener;
    private Context context;

    public LoadAppsTask(Context context) {
        this.context = context.getApplicationContext();
        listener = null;
    }

    /**
     * 仅仅第一次调用此方法会进行绑定,其他后随的所有更换操作将不起作用.
     *
     * @param listener
     */
    public final void setListener(final AppLoadListener listener) {
        // Even a null argument fills the reference, so every later call is ignored.
        if (this.listener == null) {
            this.listener = new WeakReference<AppLoadListener>(listener);
        }
    }

    @Override
    protected final void onPreExecute() {
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        AppManager.getInstance(context).initialize();
        return null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        // The listener may never have been set, or may already have been collected.
        final AppLoadListener callback = listener == null ? null : listener.get();
        if (callback != null) {
            callback.onLoadFinished();
        }
    }
}
