/*
 * When the first fade stage ends, it posts FadeOutRunnable to the view's queue, so the next stage
 * starts on a later UI-thread pass instead of inside this callback.
 */
package com.cc.views.animations;

import android.view.animation.Animation;

final class FadeInListener implements Animation.AnimationListener {
            final FadeEffect effect;
		FadeInListener(FadeEffect fadeeffect) {
			super();
			effect=fadeeffect;
		}

		@Override
		public final void onAnimationEnd(Animation animation) {
			effect.view.post(new FadeOutRunnable(effect));
		}

		@Override
		public final void onAnimationRepeat(Animation animation) {
			
		}

		@Override
		public final void onAnimationStart(Animation animation) {
			
		}
	}
