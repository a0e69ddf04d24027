package com.cc.views.animations;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Moves the view through a list of offsets on one axis at constant speed; each segment's time is
 * in proportion to its length.
 */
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
	public ZigzagAnimation(Orientation orientation1,int ai[])throws Exception{
		segmentIndex = 0;
	    currentOffset = 0.0F;
	    totalDistance = 0;
	    elapsed = 0.0F;
	    orientation = orientation1;
	    points = ai;
	    // Needs at least one point; a single point gives zero total distance.
	    if(ai == null || ai.length==0)
	    	throw new Exception("aPoints不能为空");
	    int k;
	    totalDistance = 0;
	    elapsed = 0.0F;
	    cumulativeDistances = new int[ai.length];
	    
	    // cumulativeDistances[k] is path length up to point k; for {300,-60,50,-40,30,0}:
	    // 0,360,470,560,630,660.
	    for(k = 0; k < ai.length - 1 ; k ++){
	    	totalDistance += Math.abs(ai[k]-ai[k+1]);
	    	cumulativeDistances[k + 1] = totalDistance;
	    }
	    
	    currentOffset = ai[0];
	}
	 @Override
	 protected final void applyTransformation(float f, Transformation transformation) {
		 super.applyTransformation(f, transformation);
		 Camera camera1 = camera;
	     elapsed = (float)totalDistance * f;
	     if(segmentIndex <= points.length - 1)
	     {
	      // Advances at most one segment per frame.
	      if(elapsed >= (float)cumulativeDistances[segmentIndex])
	         {
	           	segmentIndex++;
	            // Past the last point this frame applies no translation.
	            if(segmentIndex > points.length - 1)
	               return;
	          }
	          // Sign of the current segment's direction.
	          int i = points[segmentIndex - 1] <= points[segmentIndex] ? 1 : -1;
	          Matrix matrix = transformation.getMatrix();
	          camera1.save();
	          // Segment start plus distance into it; e.g. 396 of 660 is 36 past 360, so -60 + 36 =
	          // -24.
	          currentOffset = (float)points[segmentIndex - 1] + (float)i * (((float)totalDistance * f - (float)cumulativeDistances[segmentIndex - 1]) );
	          switch(getOrientationOrdinals()[orientation.ordinal()])
	          {
	          case 1:
	              camera1.translate(currentOffset, 0.0F, 0.0F);
	              break;
	          case 2: 
	              camera1.translate(0.0F, -1F * currentOffset, 0.0F);
	            break;
	          
	          }
	          camera1.getMatrix(matrix);
	          camera1.restore();
	    }
	}

	/**
	 * Lazily built map from enum ordinal to switch case: horizontal 1, vertical 2.
	 */
	private static int[] getOrientationOrdinals() {
		 
		int ai[]= orientationOrdinals;
		if(ai==null){
			ai=new int[Orientation.values().length];
			try{
				ai[Orientation.EHorizontal.ordinal()]=1;
			}catch(NoSuchFieldError nosuchfielderror){ }
			try{
				ai[Orientation.EVertical.ordinal()]=2;
			}catch(NoSuchFieldError nosuchfielderror1){ }
			orientationOrdinals=ai;
				}
		return ai;
	}
	@Override
	public final void initialize(int i, int j, int k, int l) {
		super.initialize(i, j, k, l);
		// Camera is created here, so applyTransformation needs initialize to run first.
		camera=new Camera();
	}
}
