/*
 * When the growth stage ends, it posts ScaleShrinkRunnable to the view's queue, so shrinking
 * starts from the 1.4 size that fillAfter kept.
 */
package com.cc.views.animations;

import android.view.animation.Animation;

final class ScaleEnlargeListener implements Animation.AnimationListener {
        final ScaleEffect effect;
		ScaleEnlargeListener(ScaleEffect scaleeffect) {
			super();
			effect=scaleeffect;
		}

		@Override
		public final void onAnimationEnd(Animation animation) {
			effect.view.post(new ScaleShrinkRunnable(effect));
		}

		@Override
		public final void onAnimationRepeat(Animation animation) {
			
		}
		@Override
		public final void onAnimationStart(Animation animation) {
			
		}
	}
