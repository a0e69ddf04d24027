/*
 * Last fade stage: it takes the view from alpha 0.2 to full opacity over 300 ms and, with no
 * listener attached, ends the sequence; fillAfter keeps it at 1.0.
 */
package com.cc.views.animations;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;

final class FadeInRunnable implements Runnable {
      final FadeEffect effect;
	FadeInRunnable(FadeEffect fadeeffect) {
		super();
		effect=fadeeffect;
	}

	@Override
	public final void run() {
		AlphaAnimation alphaanimation = new AlphaAnimation(0.2F, 1.0F);
         alphaanimation.setDuration(300L);
         alphaanimation.setFillAfter(true);
         alphaanimation.setInterpolator(new AccelerateInterpolator());
         effect.view.startAnimation(alphaanimation);
	}
}
