/*
 * Middle fade stage: it dims the view from alpha 0.8, where the first stage's fillAfter left it,
 * to 0.2 over 500 ms, and hands itself to a FadeOutListener that triggers the last stage.
 */
package com.cc.views.animations;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;

final class FadeOutRunnable implements Runnable {
	final FadeEffect effect;
	FadeOutRunnable(FadeEffect fadeeffect) {
		super();
		effect=fadeeffect;
	}

	@Override
	public final void run() {
		AlphaAnimation alphaanimation = new AlphaAnimation(0.8F, 0.2F);
         alphaanimation.setDuration(500L);
         alphaanimation.setFillAfter(true);
         alphaanimation.setInterpolator(new AccelerateInterpolator());
         alphaanimation.setAnimationListener(new FadeOutListener(this));
         effect.view.startAnimation(alphaanimation);
	}
}
