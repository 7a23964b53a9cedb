/*
 * Turns message 1 from StartupTask into an onDelayElapsed call on the task's listener while that
 * listener is still reachable; other codes are ignored.
 */
package cc.calmenix.promotion;

import android.os.Handler;
import android.os.Message;

final class CallbackHandler extends Handler {
  private StartupTask owner;
  
  CallbackHandler(StartupTask owner) {
      this.owner = owner;
  }

  @Override
  public final void handleMessage(Message msg) {
      switch (msg.what) {
          case 1:
              ReadyListener listener = owner.getListener();
              if (listener != null) listener.onDelayElapsed();
              return;
      }
  }

}
