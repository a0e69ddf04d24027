/*
 * Second half of the 3D flip: it turns the view from -90 degrees, edge-on from the other side,
 * back to 0 over 750 ms about the given pivot, decelerating, with reverse false so depth shrinks
 * from 310 to 0.
 */
package com.cc.views.animations;

import android.view.animation.DecelerateInterpolator;

import com.cc.views.ContentView;

final class RotateBackRunnable implements Runnable {
	final RotateFirstHalfListener listener;
	
	private final float pivotX;
	private final float pivotY;
	private final ContentView view;
	RotateBackRunnable(RotateFirstHalfListener enlargeanimationlistener, float pivotX,float pivotY,ContentView contentview) {		
		super();
		listener=enlargeanimationlistener;
		this.pivotX=pivotX;
		this.pivotY=pivotY;
		view=contentview;
	}

	@Override
	public final void run() {
		Rotate3dAnimation rotate3danimation = new Rotate3dAnimation(-90F, 0.0F, pivotX, pivotY, false);
         rotate3danimation.setDuration(750L);
         rotate3danimation.setFillAfter(true);
         rotate3danimation.setInterpolator(new DecelerateInterpolator());
         view.startAnimation(rotate3danimation);
	}
}
