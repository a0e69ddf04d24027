/*
 * Middle scale stage: it shrinks the view from 1.4 to 0.8 about its centre over 500 ms, dipping
 * below normal size, and registers a ScaleShrinkListener pointing back at itself so the restore
 * stage follows.
 */
package com.cc.views.animations;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

final class ScaleShrinkRunnable implements Runnable {
          final ScaleEffect effect;
		ScaleShrinkRunnable(ScaleEffect scaleeffect) {
			super();
			effect=scaleeffect;
		}

		@Override
		public final void run() {
			ScaleAnimation scaleanimation = new ScaleAnimation(1.4F, 0.8F, 1.4F, 0.8F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
            scaleanimation.setDuration(500L);
            scaleanimation.setFillAfter(true);
            scaleanimation.setInterpolator(new AccelerateInterpolator());
            scaleanimation.setAnimationListener(new ScaleShrinkListener(this));
            effect.view.startAnimation(scaleanimation);
		}
	}
