/*
 * Advances UiSwitch's thumb by one frame and reposts itself through UiHandler while
 * switchView.animating is true. At thumbMaxX or thumbMinX it clears animating, pins the position
 * there and schedules setChecked with the matching state. The run after that sees animating false
 * and stops the chain.
 */
package cc.calmenix.uikit;

final class AnimationTask implements Runnable {

    private UiSwitch switchView;

    private AnimationTask(UiSwitch uiSwitch) {
        switchView = uiSwitch;
    }

    AnimationTask(UiSwitch uiSwitch, byte b) {
        this(uiSwitch);
    }

    @Override
    public final void run() {
        if (switchView.animating) {
            // Advance the thumb by one 16 ms frame.
            switchView.animPosition += switchView.animVelocity * 16.0f / 1000f;
            if (switchView.animPosition >= switchView.thumbMaxX) {
                switchView.animating = false;
                switchView.animPosition = switchView.thumbMaxX;
                switchView.scheduleSetChecked(true);
            } else if (switchView.animPosition <= switchView.thumbMinX) {
                switchView.animating = false;
                switchView.animPosition = switchView.thumbMinX;
                switchView.scheduleSetChecked(false);
            }
            switchView.thumbX = switchView.animPosition;
            switchView.invalidate();
            // This also reposts after the final frame; that extra run does nothing because
            // animating is already false.
            UiHandler.postFrame(this);
        }
    }

}
