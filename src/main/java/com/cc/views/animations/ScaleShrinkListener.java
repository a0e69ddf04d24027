/*
 * Ends the shrink stage by posting ScaleRestoreRunnable, using the ScaleEffect held by the
 * runnable that registered this listener, so the restore stage runs from the view's queue.
 */
package com.cc.views.animations;

import android.view.animation.Animation;

final class ScaleShrinkListener implements Animation.AnimationListener {
final ScaleShrinkRunnable runnable;
	ScaleShrinkListener(ScaleShrinkRunnable scaleshrinkrunnable) {
		super();
		runnable=scaleshrinkrunnable;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		runnable.effect.view.post(new ScaleRestoreRunnable(runnable.effect));
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

}
