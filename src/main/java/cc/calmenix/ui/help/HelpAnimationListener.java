/*
 * Finishes a help step change in HelpFrameBuilder when the fade-out of the current arrow ends. It
 * removes the old arrow and tip, runs the replaced step's callback, shows the next step, advances
 * currentStep and re-enables clicks.
 */
package cc.calmenix.ui.help;

import android.view.animation.Animation;

final class HelpAnimationListener implements Animation.AnimationListener {

	private HelpFrameBuilder builder;

	HelpAnimationListener(HelpFrameBuilder fb) {
		builder = fb;
	}

	@Override
	public final void onAnimationEnd(Animation anim) {
		builder.removeView(builder.arrowImage);
		builder.removeView(builder.tipView);
		// currentStep already points past the step being replaced, so currentStep - 1 is the one
		// fading out and currentStep is the one to show.
		HelpStep prev = builder.steps.get(builder.currentStep - 1);
		if (prev.callback != null)
			prev.callback.run(builder.getContext());
		builder.showStep(builder.steps.get(builder.currentStep), true);
		builder.currentStep++;
		// 避免多次连击
		builder.setEnabled(true);
	}

	@Override
	public final void onAnimationRepeat(Animation anim) {

	}

	@Override
	public final void onAnimationStart(Animation anim) {

	}

}
