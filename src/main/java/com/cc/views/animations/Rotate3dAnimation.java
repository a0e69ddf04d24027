/*
 * Turns a view about the vertical axis through a given pivot, using a Camera to build a
 * perspective matrix on each frame. The angle moves linearly between the two degree values, while
 * the view is also moved along the depth axis by up to 310 units. initialize must run before the
 * first frame, because it creates the camera.
 */
package com.cc.views.animations;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class Rotate3dAnimation extends Animation {

	private  final  float fromDegrees;
	private  final  float toDegrees;
	private  final  float centerX;
	private  final  float centerY;
    private  final  float   depth;
    private  final  boolean reverse;
	private  Camera camera;
	
	
	public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, boolean reverse) {
		      
		 
			super();
			this.fromDegrees = fromDegrees;
	        this.toDegrees = toDegrees;
	        this.centerX = centerX;
	        this.centerY = centerY;
	        depth = 310F;
	        this.reverse = reverse;
		 
	}

	@Override
	protected final void applyTransformation(float interpolatedTime, Transformation transformation) {
		  
		// Linear angle; e.g. 0 to 90 at interpolatedTime = 0.5 gives 45.
		float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
	    Matrix matrix = transformation.getMatrix();
	    camera.save();
	    // With reverse set, depth grows from 0 to 310 as the view turns; otherwise it shrinks from
	    // 310 to 0.
	    if(reverse)
	    	camera.translate(0.0F, 0.0F, depth * interpolatedTime);
	    else
	    	camera.translate(0.0F, 0.0F, depth * (1.0F - interpolatedTime));
	    camera.rotateY(degrees);
	    camera.getMatrix(matrix);
	    // The pre- and post-translations move the rotation centre from the view's origin to the
	    // given pivot.
	    matrix.preTranslate(-centerX, -centerY);
	    matrix.postTranslate(centerX, centerY);
	    camera.restore();
		 
	}

	@Override
	public final void initialize(int width, int height, int parentWidth, int parentHeight) {
		
		super.initialize(width, height, parentWidth, parentHeight);
		camera=new Camera();
	}

}
