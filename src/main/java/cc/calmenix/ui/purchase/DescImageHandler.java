/*
 * Handler that, for message code 2, finds the description view whose position equals arg1 and
 * gives it the downloaded icon file for the promotion at that index. The scan runs over indices
 * from visibleCount-1 up to itemCount and stops at the first match. Nothing happens once the
 * activity is finishing.
 */
package cc.calmenix.ui.purchase;

import android.os.Handler;
import android.os.Message;

import cc.calmenix.promotion.ImageDownloadManager;

final class DescImageHandler extends Handler {
   private NBDescActivity activity;
   DescImageHandler(NBDescActivity a) {
      activity = a;
   }
   
   @Override
   public final void handleMessage(Message msg) {
      switch (msg.what) { 
      case 2:
         if (activity.isFinishing()) break;
         for (int pos = activity.visibleCount-1; pos < activity.itemCount; ++pos) {
            if (activity.views.get(pos).getPosition() == msg.arg1) {
               activity.views.get(pos).setIconFile(ImageDownloadManager.getInstance(activity).getFile(activity.promotions.get(msg.arg1)));
               break;
            }
         }
      }
   }
}
