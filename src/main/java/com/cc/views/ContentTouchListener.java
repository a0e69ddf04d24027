/*
 * Sends presses on a ContentView to its controller, together with the view's adView, and consumes
 * every touch event whether or not a controller is set.
 */
package com.cc.views;

import android.view.MotionEvent;
import android.view.View;

final class ContentTouchListener implements android.view.View.OnTouchListener {
         final ContentView contentView;
		ContentTouchListener(ContentView contentview){
			super();
			contentView=contentview;
		}
		
		 @Override
		 public final boolean onTouch(View view, MotionEvent motionevent) {
	            // Only ACTION_DOWN is passed on, so each tap reaches the controller once.
	            if (contentView.controller != null && motionevent.getAction() == MotionEvent.ACTION_DOWN)
	                contentView.controller.handleTouch(contentView.adView, motionevent);
	            // Returning true for all events keeps the rest of each gesture coming to this
	            // listener.
	            return true;
	         }
	}
