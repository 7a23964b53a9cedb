/*
 * Loads installed-app data and then promotions on whatever thread runs it, after a half-second
 * pause. It then posts message 1 to a CallbackHandler, so the weakly held listener hears
 * onDelayElapsed on the handler's thread.
 */
package cc.calmenix.promotion;

import android.content.Context;
import android.os.Handler;

import java.lang.ref.WeakReference;

import cc.calmenix.appmanager.AppManager;

public final class StartupTask implements Runnable {
  private Context context;
  private WeakReference<ReadyListener> listenerRef;
  /**
   * Built with the constructing thread's Looper, so the task must be created on a thread that has
   * one.
   */
  private Handler handler = new CallbackHandler(this);

  public StartupTask(Context context, ReadyListener listener) {
      this.context = context;
      if (listener != null) this.listenerRef = new WeakReference<ReadyListener>(listener);
      else this.listenerRef = null;
  }

  public final ReadyListener getListener() {
      return (this.listenerRef == null ? null : this.listenerRef.get());
  }

  @Override
  public final void run() {
      try {
          // Short delay before loading.
          Thread.sleep(500, 0);
      }
      catch (InterruptedException e) {
          // Ignored.
      }

      // Load the apps
      AppManager.getInstance(this.context).initialize();
      // Load the promotions
      PromotionManager.getInstance(this.context).loadPromotions();

      // Notify caller.
      this.handler.obtainMessage(1).sendToTarget();
  }

}
