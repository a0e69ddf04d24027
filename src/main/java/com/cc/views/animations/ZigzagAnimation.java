/*
 * Moves a view through a list of offsets, one straight stretch after another, along X or Y. The
 * constructor turns the points into running distances. Each frame maps time to distance along the
 * whole path, steps to the next stretch when it is reached and interpolates within it, then
 * applies the offset as a Camera translation, so initialize must run first.
 */
package com.cc.views.animations;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class ZigzagAnimation extends Animation {
	private static int orientationOrdinals[]= null;
	private Orientation orientation;
    private int segmentIndex;
    private int cumulativeDistances[];
    private int points[]; 
    private float currentOffset;
    private Camera camera;
    private int totalDistance;
    private float elapsed;
	public ZigzagAnimation(Orientation orientation,int points[])throws Exception{
		segmentIndex = 0;
	    currentOffset = 0.0F;
	    totalDistance = 0;
	    elapsed = 0.0F;
	    this.orientation = orientation;
	    this.points = points;
	    if(points == null || points.length==0)
	    	throw new Exception("aPoints不能为空");
	    int k;
	    totalDistance = 0;
	    elapsed = 0.0F;
	    cumulativeDistances = new int[points.length];
	    
	    // Example: points {300, -60, 50} give stretches of 360 and 110, so cumulativeDistances is
	    // {0, 360, 470} and totalDistance is 470.
	    for(k = 0; k < points.length - 1 ; k ++){
	    	totalDistance += Math.abs(points[k]-points[k+1]);
	    	cumulativeDistances[k + 1] = totalDistance;
	    }
	    
	    currentOffset = points[0];
	}
	 @Override
	 protected final void applyTransformation(float interpolatedTime, Transformation transformation) {
		 super.applyTransformation(interpolatedTime, transformation);
	     elapsed = totalDistance * interpolatedTime;
	     if(segmentIndex <= points.length - 1)
	     {
	      // The first frame always steps from 0 to 1, since cumulativeDistances[0] is 0. With the
	      // points above at time 0.8, the distance covered is 376, which passes 360, so the offset
	      // is -60 + (376 - 360) = -44.
	      if(elapsed >= cumulativeDistances[segmentIndex])
	         {
	           	segmentIndex++;
	            // Past the last point, this frame's transformation is left unchanged.
	            if(segmentIndex > points.length - 1)
	               return;
	          }
	          int direction = points[segmentIndex - 1] <= points[segmentIndex] ? 1 : -1;
	          Matrix matrix = transformation.getMatrix();
	          camera.save();
	          currentOffset = points[segmentIndex - 1] + direction * (totalDistance * interpolatedTime - cumulativeDistances[segmentIndex - 1]);
	          switch(getOrientationOrdinals()[orientation.ordinal()])
	          {
	          case 1:
	              camera.translate(currentOffset, 0.0F, 0.0F);
	              break;
	          case 2: 
	              camera.translate(0.0F, -1F * currentOffset, 0.0F);
	            break;
	          
	          }
	          camera.getMatrix(matrix);
	          camera.restore();
	    }
	}

	/**
	 * Builds the ordinal-to-case table on first use; a slot left at 0 by a caught NoSuchFieldError
	 * matches no case.
	 */
	private static int[] getOrientationOrdinals() {
		 
		int ordinals[]= orientationOrdinals;
		if(ordinals==null){
			ordinals=new int[Orientation.values().length];
			try{
				ordinals[Orientation.EHorizontal.ordinal()]=1;
			}catch(NoSuchFieldError nosuchfielderror){ }
			try{
				ordinals[Orientation.EVertical.ordinal()]=2;
			}catch(NoSuchFieldError nosuchfielderror1){ }
			orientationOrdinals=ordinals;
				}
		return ordinals;
	}
	@Override
	public final void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		camera=new Camera();
	}
}
