/*
 * Builds and runs a full-screen ad screen: a root LinearLayout holds a RelativeLayout with a
 * centered square ad view, a close button at the bottom right and an optional countdown label at
 * the top right. The ad view is an AdWebView for the "html5" and "ihtml5" types and a GifImageView
 * for any other type. Content is handed to the FullScreenAdController singleton. The countdown
 * value mNumber comes from the controller's refresh time, is saved under "Time", and is driven
 * through the Timer and a Handler wrapping FullScreenCountdownHandler. Leaving by back key, close
 * click or countdown end stops the handler, timer and gif, tells the controller, dispatches the
 * next pending ad and finishes.
 */
package com.cc.views;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrilix.AdListener;
import com.ixrilix.AdManager;
import com.ixrilix.Utils;
import com.ixrilix.controllers.FullScreenAdController;

import java.util.Timer;

public class FullScreenAdActivity extends Activity implements
		View.OnClickListener, View.OnTouchListener {
	/**
	 * Also marks whether the countdown is set up: setUpControls, onResume and the teardown paths
	 * test it for null.
	 */
	Timer mTimer;
	TextView mTxtTimer;
	private AdWebView mWebView;
	private GifImageView mGifView;
	/**
	 * Set by closeFullScreen; endFullScreen leaves it unchanged and sets mFinished instead.
	 */
	private boolean mClosed;
	private boolean mFinished;
	private int mScreenWidth;
	private int mScreenHeight;
	private RelativeLayout mLayout;
	private Bitmap bmpCloseImg;
	/**
	 * Countdown value in seconds; 15 is also the fallback when the controller's refresh time is
	 * zero or negative.
	 */
	int mNumber = 15;
	private AdListener mListener;
	private Handler mTimerHandler;
	private String mAdType;
	private Button mBtnClose;
	boolean isLoaded = false;
	/**
	 * User-initiated exit. Removing what==1 messages matches the code set in sendMessage, and
	 * nulling the handler makes later sendMessage calls drop their ticks. The intent must carry
	 * extras or getExtras() returns null here; the "ArgName" string itself may be absent.
	 */
	final void closeFullScreen() {
		mFinished = false;
		mClosed = true;
		if (mTimerHandler != null) {
			mTimerHandler.removeMessages(1);
			mTimerHandler = null;
		}
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = null;
		if (mGifView != null) {
			mGifView.stop();
		}
		mGifView = null;
		FullScreenAdController.getInstance().onClickCloseButton();
		FullScreenAdController.getInstance().dispatchPendingAd(
				getApplicationContext(),
				getIntent().getExtras().getString("ArgName"));
		finish();
	}

	/**
	 * Exit once the countdown has run out; it differs from closeFullScreen only in setting
	 * mFinished instead of mClosed and in calling onFullScreenAdEnded.
	 */
	final void endFullScreen() {
		if (mTimerHandler != null) {
			mTimerHandler.removeMessages(1);
			mTimerHandler = null;
		}
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = null;
		mFinished = true;
		if (mGifView != null) {
			mGifView.stop();
		}
		mGifView = null;
		FullScreenAdController.getInstance().onFullScreenAdEnded();
		FullScreenAdController.getInstance().dispatchPendingAd(
				getApplicationContext(),
				getIntent().getExtras().getString("ArgName"));
		finish();
	}
	
	/**
	 * The button is created and added only once, but its 32dp square bottom-right layout is
	 * reapplied on every call. A non-zero, existing resource from AdManager wins; otherwise the
	 * asset bitmap is kept in bmpCloseImg so onDestroy can recycle it.
	 */
	private void initCloseButton() {
		
		if(mBtnClose == null) {
			mBtnClose = new Button(getApplicationContext());
			if(AdManager.getCloseImg() != 0 && 
				Utils.isExists(getResources(), AdManager.getCloseImg())) {
				mBtnClose.setBackgroundResource(AdManager.getCloseImg());
			} else {
				bmpCloseImg = Utils.loadAssetsBitmap(getApplicationContext(), AdManager.getDefaultCloseImgPath());
				BitmapDrawable drawable = new BitmapDrawable(bmpCloseImg);
				mBtnClose.setBackgroundDrawable(drawable);
			}
			mLayout.addView(mBtnClose);
			mBtnClose.bringToFront();
			mBtnClose.setOnClickListener(new FullScreenCloseClickListener(this));
		}
		
		int nBtnWidth = Utils.dip2px(this, 32.f);
		int nBtnHeight = Utils.dip2px(this, 32.f);
		
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(nBtnWidth, nBtnHeight);
		
		p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		mBtnClose.setLayoutParams(p);
		
	}
	
	/**
	 * The label shows mNumber between a fixed prefix and suffix; for example, mNumber 15 gives the
	 * prefix, "15", then the suffix.
	 */
	private void initTimerLayout() {
		if(mTxtTimer == null) {
			mTxtTimer = new TextView(getApplicationContext());
			mLayout.addView(mTxtTimer);
			mTxtTimer.setGravity(Gravity.CENTER_VERTICAL);
			mTxtTimer.bringToFront();
			mTxtTimer.setSingleLine(true);
		}
	
		mTxtTimer.setBackgroundColor(AdManager.getFullScreenTimerBgColor());
		mTxtTimer.setTextColor(AdManager.getFullScreenTimerTextColor());
		
		mTxtTimer.setText("广告剩余");
		mTxtTimer.append(mNumber + "");
		mTxtTimer.append("秒");
		
		int width = Utils.dip2px(this, 98.f);
		int height = Utils.dip2px(this, 32.f);
		
		// The cast holds because addView on the RelativeLayout mLayout gave the view
		// RelativeLayout params.
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mTxtTimer.getLayoutParams();
		
		// top right
		p.width = width;
		p.height = height;
		p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		
		mTxtTimer.setLayoutParams(p);
		
		// Hidden first so that a call after the AdManager flag was turned off also hides it.
		mTxtTimer.setVisibility(View.GONE);
		if(AdManager.isShowFullScreenTimer()) {
			mTxtTimer.setVisibility(View.VISIBLE);
		}
	}
	

	/**
	 * Runs from onCreate and again on every configuration change. The null checks create each view
	 * and helper only once, while sizes are recomputed from the current display. mAdType must be
	 * set first, because the comparisons below dereference it.
	 */
	private void setUpControls() {
		Display display = getWindowManager().getDefaultDisplay();
		mScreenWidth = display.getWidth();
		mScreenHeight = display.getHeight();
		// The ad area is a square with the shorter screen side, e.g. 1080 for a 1080x1920 display.
		int min = Math.min(mScreenHeight, mScreenWidth);
		if (mLayout == null) {
			LinearLayout layout = new LinearLayout(getApplicationContext());
			layout.setLayoutParams(new ViewGroup.LayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT)));
			setContentView(layout);

			mLayout = new RelativeLayout(getApplicationContext());
			mLayout.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			layout.addView(mLayout);
		}

		if (mTimerHandler == null) {
			mTimerHandler = new Handler(new FullScreenCountdownHandler(this));
		}

		if (mTimer == null) {
			mTimer = new Timer();
			// Reading the refresh time only when the Timer is first created keeps a running count
			// from being reset on rotation.
			mNumber = FullScreenAdController.getInstance().getRefreshTime();
			if(mNumber <= 0) {
				mNumber = 15;
			}
		}
		
		// square ad area centered in the screen
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(min, min);
		
		p.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		// Both type comparisons ignore case, so "HTML5" selects the web view branch too.
		if (mAdType.compareToIgnoreCase("ihtml5") == 0 || mAdType.compareToIgnoreCase("html5") == 0) {
			if (mWebView == null) {
				mWebView = new AdWebView(getApplicationContext());
				mWebView.setLayoutParams(p);
				mWebView.setController(FullScreenAdController.getInstance());
				mWebView.registerSensor();
				mWebView.setWebViewClient(new FullScreenWebViewClient(this));

				mLayout.addView(mWebView);
				
				// Gives the view an id between 0 and 10000.
				mWebView.setId( Math.round(((float) Math.random() * 10000)) );
				
				initCloseButton();
				
				// Plain html5 gets no countdown starter but shows the timer label; ihtml5 passes a
				// starter and shows no label.
				if(mAdType.compareToIgnoreCase("html5") == 0) {
					FullScreenAdController.getInstance().showFullScreenAdImg(mWebView, null);
					initTimerLayout();
				} else {
					FullScreenAdController.getInstance().showFullScreenAdImg(mWebView,  new FullScreenCountdownStarter(this));
				}

			}
		} else {

			if (mGifView == null) {
				mGifView = new GifImageView(getApplicationContext());

				mGifView.setOnClickListener(this);
				mGifView.setOnTouchListener(this);
				mLayout.addView(mGifView);
				mGifView.setFocusableInTouchMode(true);
				mGifView.setScaleType(ImageView.ScaleType.CENTER);
				mGifView.setFocusable(true);
				
				mGifView.setId( Math.round(((float) Math.random() * 10000)) );
				
				// A loading gif plays until the controller replaces it with the ad content.
				if(AdManager.getLoadingImg() != 0 && Utils.isExists(getResources(), AdManager.getLoadingImg())) {
					mGifView.setGifResource(AdManager.getLoadingImg());
				} else {
					mGifView.setGifStream( Utils.loadAssetsInputStream(getApplicationContext(), AdManager.getDefaultLoadingGifPath()));
				} 

				FullScreenAdController.getInstance().showFullScreenAdImg(
						mGifView, new FullScreenCountdownStarter(this));
			}
			// Applied on every call so the gif resizes to the new square after rotation.
			mGifView.setLayoutParams(p);
			
			initTimerLayout();
			initCloseButton();

		}

		mLayout.invalidate();
	}

	@Override
	public void onClick(View v) {
		FullScreenAdController.getInstance().onClickBackground();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setUpControls();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Applied before super.onCreate so the window already has the configured colour and
		// opacity.
		Utils.setWindowBackgroundColor(getWindow(), AdManager.getAdWindowBackgroundColor(), AdManager.getAdWindowBackgroundOpacity());
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null
				&& savedInstanceState.containsKey("Time")) {
			if (mTimer != null) {
				mTimer.cancel();
			}
			// A restored count is also reapplied later by onRestoreInstanceState.
			mNumber = savedInstanceState.getInt("Time");
		}
		
        Intent intent = this.getIntent();
        if(intent != null) {
        	mAdType = intent.getStringExtra("mAdType");
        }

		setUpControls();
	}

	@Override
	protected void onDestroy() {

		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = null;

		if (mWebView != null) {
			mWebView.unregisterSensor();
			mWebView = null;
		}

		if (mGifView != null) {
			mGifView.stop();
			mGifView = null;
		}
		if (bmpCloseImg != null ){
			bmpCloseImg.recycle();	
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			closeFullScreen();
			return true;
		}
		// Back closes the ad and is consumed; every other key gets default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState.containsKey("Time")) {
			mNumber = savedInstanceState.getInt("Time");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Ticks are scheduled only if no Timer exists yet.
		if (mTimer == null) {
			mTimer = new Timer();
			new FullScreenCountdownStarter(this).start();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("Time", mNumber);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			FullScreenAdController.getInstance().onClickBackground();
			break;
		}
		return true;
	}
	
	/**
	 * Posts a message with what==1, the code that closeFullScreen and endFullScreen remove from
	 * the queue.
	 */
	protected void sendMessage(Object obj) {
		Message message = new Message();
		message.what = 1;
		message.obj = obj;
		// Read once: the main thread may drop the handler while a timer tick runs here.
		Handler handler = mTimerHandler;
		if (handler != null) {
			handler.sendMessage(message);
		}
	}
}
