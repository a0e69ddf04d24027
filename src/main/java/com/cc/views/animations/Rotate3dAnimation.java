package com.cc.views.animations;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns the view about the Y axis through (centerX, centerY) while moving it along Z.
 */
public final class Rotate3dAnimation extends Animation {

	private  final  float fromDegrees;
	private  final  float toDegrees;
	private  final  float centerX;
	private  final  float centerY;
    private  final  float   depth;
    private  final  boolean reverse;
	private  Camera camera;
	
	
	public Rotate3dAnimation(float f, float f1, float f2, float f3,boolean flag) {
		      
		 
			super();
			fromDegrees = f;
	        toDegrees = f1;
	        centerX = f2;
	        centerY = f3;
	        // Fixed depth; reverse makes it grow 0 to 310, otherwise it falls 310 to 0.
	        depth = 310F;
	        reverse = flag;
		 
	}

	@Override
	protected final void applyTransformation(float f, Transformation transformation) {
		  
		float f1 = fromDegrees;
		// Linear angle; e.g. 0 to 90 at f = 0.5 gives 45.
		float f2 = f1 + (toDegrees - f1) * f;
		float f3 = centerX;
		float f4 = centerY;
		Camera camera1 = camera;
	    Matrix matrix = transformation.getMatrix();
	    camera1.save();
	    if(reverse)
	    	camera1.translate(0.0F, 0.0F, depth * f);
	    else
	    	camera1.translate(0.0F, 0.0F, depth * (1.0F - f));
	    camera1.rotateY(f2);
	    camera1.getMatrix(matrix);
	    // Moves the pivot to the origin before the camera transform and back after, so the turn is
	    // about the centre.
	    matrix.preTranslate(-f3, -f4);
	    matrix.postTranslate(f3, f4);
	    camera1.restore();
		 
	}

	@Override
	public final void initialize(int i, int j, int k, int l) {
		
		super.initialize(i, j, k, l);
		// applyTransformation uses this camera, so initialize must run first.
		camera=new Camera();
	}

}
