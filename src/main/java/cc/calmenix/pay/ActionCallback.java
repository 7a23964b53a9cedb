/*
 * Two no-argument callbacks, onShow and onHide, for an implementer to receive.
 */
package cc.calmenix.pay;

public interface ActionCallback
{
    abstract void onShow();
    abstract void onHide();
}
