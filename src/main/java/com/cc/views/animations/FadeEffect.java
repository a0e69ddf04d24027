/*
 * Starts a three-stage fade: alpha 0 to 0.8 over 700 ms, then FadeInListener posts FadeOutRunnable
 * (0.8 to 0.2), whose listener posts FadeInRunnable (0.2 to 1.0), which ends the chain.
 */
package com.cc.views.animations;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;

import com.cc.views.ContentView;

public final class FadeEffect {
	ContentView view;

	public FadeEffect(ContentView contentview) {
		view=contentview;
	}
	public final void start(){
		AlphaAnimation alphaanimation = new AlphaAnimation(0.0F, 0.8F);
        alphaanimation.setDuration(700L);
        alphaanimation.setFillAfter(true);
        alphaanimation.setInterpolator(new AccelerateInterpolator());
        alphaanimation.setAnimationListener(new FadeInListener(this));
        view.startAnimation(alphaanimation);
	}
}
