/*
 * Applies a fixed checked state to a UiSwitch; it is posted 10 ms after a thumb animation reaches
 * either end.
 */
package cc.calmenix.uikit;

final class SetCheckedTask implements Runnable {

    private UiSwitch switchView;
    private boolean checked;

    SetCheckedTask(UiSwitch uiSwitch, boolean check) {
        switchView = uiSwitch;
        checked = check;
    }

    @Override
    public final void run() {
        switchView.setChecked(checked);
    }

}
