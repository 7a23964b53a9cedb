/*
 * Deferred task that scrolls the activity's scrollView to the stored vertical offset and keeps the
 * current horizontal offset, unless the activity is finishing.
 */
package cc.calmenix.ui.purchase;

final class ScrollRunnable implements Runnable {
   private NBDescActivity activity;
   private int scrollY;
   
   ScrollRunnable(NBDescActivity a, int sy) {
      activity = a;
      scrollY = sy;
   }
   
   @Override
   public final void run() {
      if (!activity.isFinishing())
         activity.scrollView.scrollTo(activity.scrollView.getScrollX(), scrollY);
   }

}
