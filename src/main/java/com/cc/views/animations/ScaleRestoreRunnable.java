/*
 * Final scale stage: it brings the view from 0.8 back to normal size over 300 ms about its centre;
 * with no listener attached, the sequence stops here and fillAfter holds 1.0.
 */
package com.cc.views.animations;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

final class ScaleRestoreRunnable implements Runnable {
 
	final ScaleEffect effect;
	ScaleRestoreRunnable(ScaleEffect scaleeffect) {
		super();
		effect=scaleeffect;
	}
	@Override
	public final void run() {
		ScaleAnimation scaleanimation = new ScaleAnimation(0.8F, 1.0F, 0.8F, 1.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
         scaleanimation.setDuration(300L);
         scaleanimation.setFillAfter(true);
         scaleanimation.setInterpolator(new AccelerateInterpolator());
         effect.view.startAnimation(scaleanimation);
	}
}
