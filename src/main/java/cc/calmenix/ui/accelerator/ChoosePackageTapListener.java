/*
 * Gesture listener that turns ChoosePackageActivity's flipped row back on a confirmed single tap,
 * returning true to consume the tap.
 */
package cc.calmenix.ui.accelerator;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class ChoosePackageTapListener extends GestureDetector.SimpleOnGestureListener {
    private ChoosePackageActivity activity;

    private ChoosePackageTapListener(ChoosePackageActivity choosePackageActivity) {
        this.activity = choosePackageActivity;
    }

    /**
     * The byte argument is ignored; this constructor only delegates.
     */
    ChoosePackageTapListener(ChoosePackageActivity choosePackageActivity, byte b) {
        this(choosePackageActivity);
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        this.activity.resetFlip();
        return true;
    }
}
