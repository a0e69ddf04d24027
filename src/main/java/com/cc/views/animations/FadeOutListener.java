/*
 * Ends the fade-out stage by posting FadeInRunnable with the same FadeEffect, reached through the
 * runnable that created this listener, so the final stage runs from the view's queue.
 */
package com.cc.views.animations;

import android.view.animation.Animation;

final class FadeOutListener implements Animation.AnimationListener {
	final FadeOutRunnable runnable;
	FadeOutListener(FadeOutRunnable fadeoutrunnable) {
		super();
		runnable=fadeoutrunnable;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		runnable.effect.view.post(new FadeInRunnable(runnable.effect));
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public final void onAnimationStart(Animation animation) {
		
	}

}
