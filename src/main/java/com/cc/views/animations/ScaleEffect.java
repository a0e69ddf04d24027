/*
 * Starts a three-stage pop-in: growth from zero to 1.4 times size in 700 ms, then
 * ScaleEnlargeListener posts ScaleShrinkRunnable (1.4 to 0.8), whose listener posts
 * ScaleRestoreRunnable (0.8 to 1.0).
 */
package com.cc.views.animations;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.cc.views.ContentView;

public final class ScaleEffect {
       /**
        * The later stages read this field to post to the view and start their animations on it.
        */
       ContentView view; 
		public  ScaleEffect(ContentView contentview) {
			
			view=contentview;
		}
		public final void start(){
			// 0.5 of the view's own size scales about its centre.
			ScaleAnimation scaleanimation = new ScaleAnimation(0.0F, 1.4F, 0.0F, 1.4F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
            scaleanimation.setDuration(700L);
            scaleanimation.setFillAfter(true);
            scaleanimation.setInterpolator(new AccelerateInterpolator());
            scaleanimation.setAnimationListener(new ScaleEnlargeListener(this));
            view.startAnimation(scaleanimation);
		}
}
