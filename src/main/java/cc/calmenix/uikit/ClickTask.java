/*
 * Runs performClick on the switch; UiSwitch posts it on a tap so that the click runs after the
 * touch event returns.
 */
package cc.calmenix.uikit;

final class ClickTask implements Runnable {

    private UiSwitch switchView;

    private ClickTask(UiSwitch uiSwitch) {
        switchView = uiSwitch;
    }
    
    ClickTask(UiSwitch uiSwitch, byte b) {
        this(uiSwitch);
    }

    @Override
    public final void run() {
        switchView.performClick();
    }

}
