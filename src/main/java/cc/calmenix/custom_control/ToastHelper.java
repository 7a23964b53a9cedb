/*
 * Builds Toasts so that only the latest one stays live: each new toast cancels the previous one
 * under a shared lock and replaces it as current. Plain toasts go at the top, horizontally
 * centered and offset below the status bar. Anchored toasts are placed beside a given view
 * according to a bit mask of sides. The resource-id variants resolve the string and delegate, and
 * no method calls show(), which is left to callers.
 */
package cc.calmenix.custom_control;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import cc.calmenix.util.DebugLog;

public class ToastHelper {
    
    private static final Object lock = new Object();
    
    private static Toast        currentToast = null;
    
    /**
     * 显示Toast
     * @param ctx 上下文对象
     * @param resId 显示内容的资源ID
     */
    public static Toast makeToast(Context ctx, int resId, int duration) {
        return makeToastWithText(ctx, ctx.getString(resId), duration);
    }
    
    public static Toast makeAnchoredToast(Context ctx, int resId, int duration, View anchor, int anchorOrd) {
        return makeAnchoredTextToast(ctx, ctx.getString(resId), duration, anchor, anchorOrd);
    }
    
    /**
     * 显示Toast
     * @param ctx 上下文对象
     * @param msg 显示内容
     */
    public static Toast makeToastWithText(Context ctx, String msg, int duration) {
        Toast toast = Toast.makeText(ctx, msg, duration);
        int offset = 10;
        synchronized (lock) {
            // The previous toast is cancelled as soon as a new one is created, even if the new one
            // is never shown.
            if (currentToast == null) {
                currentToast = toast;
            } else {
                currentToast.cancel();
                currentToast = toast;
            }
        }
        
        try {
            // getIdentifier returns 0 when the dimension is absent, and any exception is
            // swallowed; either way the offset stays at 10 px. With a 72 px status bar it becomes
            // 82.
            int statusBarHeightId = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (statusBarHeightId > 0) {
                offset += ctx.getResources().getDimensionPixelSize(statusBarHeightId);
            }
        } catch (Exception e) {
        }
        
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, // 居上显示,水平居中
                0, // X偏移量
                offset); // Y偏移量
        return toast;
    }
    
    /**
     * @param anchor Toast出现时要锚定的View,设定此参数时请确保参数不为空
     * @param anchorOrd 为anchor设定的锚点,只有四个值可以选择,
     *                  按二进制的一位,第一位(左)/第二位(右)/第三位(上)/第四位(下)
     *                  分别对应值1,2,4,8
     *                  如果同方向设定两个锚点将会出现不可预知的结果
     *                  不设定锚点可以传入0 anchorOrd取值范围:1-15
     */
    public static Toast makeAnchoredTextToast(Context ctx, String msg, int duration, View anchor, int anchorOrd) {
        Toast toast = Toast.makeText(ctx, msg, duration);
        synchronized (lock) {
            if (currentToast == null) {
                currentToast = toast;
            } else {
                currentToast.cancel();
                currentToast = toast;
            }
        }
        
        // Masks that fall back to the default position: 0, values above 15, and masks with both
        // left and right (3) or both top and bottom (12) set. For example, 6 (right and top) is
        // accepted.
        if (anchor == null || anchorOrd == 0 || anchorOrd > 15 
                || ((anchorOrd & 1) == 1 && (anchorOrd & 2) == 2)
                || ((anchorOrd & 4) == 4 && (anchorOrd & 8) == 8)){
            return toast;
        }
        
        // getView may return null, in which case the toast keeps its default position.
        View view = toast.getView();
        if (view != null) {
            view.measure(0, 0);
            int width = view.getMeasuredWidth();
            int height = view.getMeasuredHeight();
            // With no measured size there is nothing to place by, so the toast keeps its default
            // position.
            if (width == 0 || height == 0)
                return toast;
            int stsBarHeight = 0;
            try {
                int statusBarHeightId = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (statusBarHeightId > 0) {
                    stsBarHeight = ctx.getResources().getDimensionPixelSize(statusBarHeightId);
                }
            } catch (Exception e) {
            }
            
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            int left = rect.left; 
            // This default top, used when neither the top nor the bottom bit is set, is the
            // anchor's top edge less the status-bar height.
            int top = rect.top - stsBarHeight;
            boolean gravitySetted = false;
            new StringBuilder("left:").append(left)
                    .append(",top:").append(top)
                    .append(",right:").append(rect.right)
                    .append(",botton:").append(rect.bottom)
                    .append(",width:").append(width)
                    .append(",height:").append(height)
                    .append(",status bar height:").append(stsBarHeight);
            DebugLog.traceToast();
            // Example: anchor rect (100, 500, 300, 560), toast 150 x 60, status bar 50, mask 6:
            // top = 500 - 60 - 4 - 50 = 386. Because a vertical side is set, left = 300 - 150 =
            // 150, which aligns the right edges.
            if ((anchorOrd & 4) == 4) {
                top = rect.top - height - 4 - stsBarHeight;  //4表示anchor四方与toast的间距
                gravitySetted = true;
            }
            if ((anchorOrd & 8) == 8) {
                top = rect.bottom + 4 - stsBarHeight;
                gravitySetted = true;
            }
            // With a vertical side set, left and right align the toast's edge with the anchor's;
            // without one, the toast sits outside the anchor with the 4 px gap. Mask 1 alone gives
            // left = 100 - 150 - 4 = -54 with the numbers above.
            if ((anchorOrd & 1) == 1) {
                if (gravitySetted)
                    left = rect.left;
                else
                    left = rect.left - width - 4;
            }
            if ((anchorOrd & 2) == 2) {
                if (gravitySetted)
                    left = rect.right - width;
                else
                    left = rect.right + 4;
            }
            
            // Negative positions are pulled to 4 px from the edge, so -54 becomes 4; nothing
            // limits the right or bottom.
            top = top < 0 ? 4 : top;
            left = left < 0 ? 4 : left;
            toast.setGravity(Gravity.LEFT | Gravity.TOP, left, top);
        }
        
        return toast;
    }
    
}
