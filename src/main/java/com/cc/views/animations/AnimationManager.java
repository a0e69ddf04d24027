/*
 * Plays one randomly chosen entrance animation on a ContentView. The allowed set comes from a
 * bitmask of distinct powers of two read from AdManager on the first call; it is then cached for
 * all later calls, so mask 5 allows rotate and fall-down. Rotate, fade and scale start chains of
 * follow-up stages, while run-in and fall-down are single ZigzagAnimation passes.
 */
package com.cc.views.animations;

import android.view.animation.AccelerateInterpolator;

import com.ixrilix.AdManager;
import com.cc.views.ContentView;

import java.util.ArrayList;

public  class AnimationManager {

	public static final int ANY_ANIMATION = 0;
	public static final int ROTATE_3D_ANIMATION = 1;
	public static final int RUNIN_ANIMATION = 2;
	public static final int FALLDOWN_ANIMATION = 4; 
	public static final int FADEIN_ANIMATION = 8; 
	public static final int ENLARGEMENT_ANIMATION = 16; 
	
	/**
	 * Built once and never rebuilt, so the mask is read only on the first call.
	 */
	private static ArrayList<Integer> mAnimations ;
    public static void playRandomAnimation(ContentView contentview)
    {
    	if(mAnimations==null){
    		mAnimations=new ArrayList<Integer>();
    		int mask=AdManager.getAnimations();
    		// Zero or below becomes 31, which enables all five.
    		if(mask<=0)
    			mask= ROTATE_3D_ANIMATION | RUNIN_ANIMATION | FALLDOWN_ANIMATION  | FADEIN_ANIMATION | ENLARGEMENT_ANIMATION;  // 1,2,4,8,16
    		
    		if((mask &ROTATE_3D_ANIMATION)>0)	 //翻转
    			mAnimations.add(ROTATE_3D_ANIMATION);
    		if((mask &RUNIN_ANIMATION)>0)  //进入退出
    			mAnimations.add(RUNIN_ANIMATION);
    		if((mask &FALLDOWN_ANIMATION)>0)//掉落 
    			mAnimations.add(FALLDOWN_ANIMATION);
    		if((mask &FADEIN_ANIMATION)>0)// 渐变
    			mAnimations.add(FADEIN_ANIMATION);
    		if((mask &ENLARGEMENT_ANIMATION)>0)//放大缩小
    			mAnimations.add(ENLARGEMENT_ANIMATION);
    	}
    	// Empty when a positive mask sets none of these bits, e.g. 32; then nothing plays.
    	if(mAnimations.size()==0)
    		return;
    	
        // A random value from 0 to 9999 is reduced modulo the list size; with three entries, 5000
        // gives index 2.
        int index = (int)(Math.random() * 10000D) % mAnimations.size();
        switch(mAnimations.get(index))
        {
        case ROTATE_3D_ANIMATION: {
                float pivotX;
                // A zero width, as before layout, falls back to half the display width.
                if(contentview.getWidth() != 0)
                    pivotX = contentview.getWidth() / 2.0F;
                else
                    pivotX = contentview.getContext().getResources().getDisplayMetrics().widthPixels / 2.0F;
                float pivotY = contentview.getHeight() / 2.0F;
                // Turns from 0 to 90 degrees, leaving the view edge-on and held there by
                // fillAfter; RotateFirstHalfListener receives the same pivot.
                Rotate3dAnimation rotate3dAnimation = new Rotate3dAnimation(0.0F, 90F, pivotX, pivotY, true);
                rotate3dAnimation.setDuration(750L);
                rotate3dAnimation.setFillAfter(true);
                rotate3dAnimation.setInterpolator(new AccelerateInterpolator());
                rotate3dAnimation.setAnimationListener(new RotateFirstHalfListener(contentview, pivotX, pivotY));
                contentview.startAnimation(rotate3dAnimation);
                break;
            }

        case RUNIN_ANIMATION: {
                try{
                // X offsets in pixels: points[0] becomes the width, so the view enters from one
                // width to the right, swings through -60, 50, -40 and 30, and settles at 0.
                int points[] = {
                	0, -60, 50, -40, 30, 0
                };	                
                if(contentview.getWidth() != 0)
                	points[0] = contentview.getWidth();
                else
                {
                	points[0] = contentview.getContext().getResources().getDisplayMetrics().widthPixels;
                }
                ZigzagAnimation gzAnimation = new ZigzagAnimation(Orientation.EHorizontal, points);
                gzAnimation.setDuration(1500L);
                gzAnimation.setFillAfter(true);
                gzAnimation.setInterpolator(new AccelerateInterpolator());
                contentview.startAnimation(gzAnimation);
                 
                }catch(Exception e){
                	e.printStackTrace();
                }
                
                break;
            }

        case FALLDOWN_ANIMATION: {
            try{
                 // Y offsets: points[0] becomes minus the height, so the first stretch covers the
                 // whole height before the bounces 40, -30, 20, -10 and the final 0.
                 int points[] = {
                	 0, 40, -30, 20, -10, 0
                 };	
                 if(contentview.getHeight() != 0)
                	 points[0] = -contentview.getHeight();
                 else
                	 points[0] = -(int)(3 * contentview.getContext().getResources().getDisplayMetrics().widthPixels / 20F);
                ZigzagAnimation gzAnimation = new ZigzagAnimation(Orientation.EVertical, points);
                gzAnimation.setDuration(1500L);
                gzAnimation.setFillAfter(true);
                gzAnimation.setInterpolator(new AccelerateInterpolator());
                contentview.startAnimation(gzAnimation);
            }catch(Exception e){
            	e.printStackTrace();
            }
            break;
        }
        
        case FADEIN_ANIMATION:
        	 new FadeEffect(contentview).start();
        	 break;
        case ENLARGEMENT_ANIMATION:
       	     new ScaleEffect(contentview).start();
       	     break;
        }
    }

}
