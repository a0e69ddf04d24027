/*
 * Listens to the first half of a rotation on a ContentView and, when it ends, queues a
 * RotateBackRunnable on that view with the same pivot. Start and repeat events are ignored.
 */
package com.cc.views.animations;

import android.view.animation.Animation;

import com.cc.views.ContentView;

final class RotateFirstHalfListener implements Animation.AnimationListener {
		private final ContentView view;
		private final float pivotX;
		private final float pivotY;
		/**
		 * The pivot is kept only so it can be handed on to the second half.
		 */
		RotateFirstHalfListener(ContentView contentview, float pivotX,float pivotY) {
			super();
			view=contentview;
			this.pivotX=pivotX;
			this.pivotY=pivotY;
		}
		
		@Override
		public final void onAnimationEnd(Animation animation) {
			// Posted so the second half starts after the current animation pass, with the same
			// pivot.
			view.post(new RotateBackRunnable(this, pivotX,pivotY,view));
		}
         @Override
         public final void onAnimationRepeat(Animation animation) {
			
		}

		@Override
		public final void onAnimationStart(Animation animation) {
			
		}
	}
