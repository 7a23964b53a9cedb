/*
 * Single callback reporting that a current index has changed to the given value.
 */
package cc.calmenix.custom_control;

public interface OnIndexChangedListener {
    void onIndexChanged(int index);
}
