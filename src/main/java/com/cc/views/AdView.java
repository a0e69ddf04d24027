/*
 * Hosts one ad slot. It is a LinearLayout whose single child, a ContentView, draws the ad while an
 * AdViewController drives it. Every constructor builds the ContentView. The XML constructor reads
 * adspace_id, autoStart and log, the four-argument one takes them directly, and both start through
 * startBannerAd only when an id is present. The setContent variants forward bitmaps, GIFs, text
 * and HTML to the ContentView, and clicks on it go to the controller. Window visibility changes
 * pause and resume the controller while remembering whether the view was shown, and detaching
 * removes the view from the controller.
 */
package com.cc.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.ixrilix.AdEngine;
import com.ixrilix.AdManager;
import com.ixrilix.AnimatedImage;
import com.ixrilix.LogUtil;
import com.ixrilix.Utils;
import com.ixrilix.controllers.AdViewController;

import java.io.InputStream;

/**
 * 广告容器
 * 
 */
public class AdView extends LinearLayout implements View.OnClickListener {
	/**
	 * Null until an id is set, a controller is supplied or start is called; most methods skip
	 * their work while it is null.
	 */
	private AdViewController mAdViewController;
	private ContentView mContentView = null;
	/**
	 * Visibility the view had when its window was last hidden. Starting at GONE means no resume
	 * happens until the view was visible at a hide.
	 */
	private int mOriginVisibility = View.GONE;

	public AdView(Context context) {
		super(context);
		initView(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
		loadAdAttributes(context, attrs);
	}
	
	public AdView(Context context, String adspace_id, boolean autostart, boolean log)
	{
		super(context);
		initView(context);
		startBannerAd(context, adspace_id, autostart, log);
	}

	/*
	 * 初始化视图
	 */
	private void initView(Context context) {
		// The ContentView gets a back-reference and this view as its click listener, and fills the
		// width with wrap-content height.
		mContentView = new ContentView(context);
		mContentView.setAdView(this);
		mContentView.setOnClickListener(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		this.addView(mContentView, layoutParams);
	}

	/*
	 * 通过XML设置广告属性
	 */
	private void loadAdAttributes(Context context, AttributeSet attrs) {
		if (attrs != null) {
			// A null namespace reads unprefixed attributes; both flags default to false when
			// absent.
			String adspace_id = attrs.getAttributeValue(null, "adspace_id");
			boolean auto_start = attrs.getAttributeBooleanValue(null, "autoStart", false);
			boolean log = attrs.getAttributeBooleanValue(null, "log", false);
			startBannerAd(context, adspace_id, auto_start, log);
		}
	}
	
	/*
	 * 启动广告
	 */
	private void startBannerAd(Context context, String adspace_id, boolean auto_start, boolean log)
	{
		if (adspace_id != null && adspace_id.length() > 0)
		{
			setAdSpaceId(adspace_id);
			AdManager.setLogMode(log);
			AdEngine.initAdEngine(getContext());
			mAdViewController = new AdViewController(context, adspace_id);
			mAdViewController.addAdView(this);
			if (auto_start)
				mAdViewController.start();
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks on the ContentView land here and go to the controller.
		if (mAdViewController != null)
			mAdViewController.onClickBackground();
	}

	@Override
	protected void onDetachedFromWindow() {
		LogUtil.addLog("AdView onDetachedFromWindow");
		super.onDetachedFromWindow();
		if (mAdViewController != null)
			mAdViewController.removeAdView(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (mAdViewController != null)
					break;
		}
		// Returns true for every event, so this view takes the whole touch stream.
		return true;
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		// Example: the view is VISIBLE and the window goes GONE, so mOriginVisibility becomes
		// VISIBLE, the view turns INVISIBLE and the controller pauses. When the window is VISIBLE
		// again, the view is shown and the controller resumes. A view that was already hidden
		// keeps its state and is not resumed. Other window states change nothing.
		if (mAdViewController != null) {
			if (visibility == View.VISIBLE) {
				if (mOriginVisibility == View.VISIBLE) {
					setVisibility(View.VISIBLE);
					mAdViewController.tryResume();
				}
			} else if (visibility == View.GONE) {
				if (getVisibility() != View.VISIBLE) {
					mOriginVisibility = getVisibility();
				} else {
					mOriginVisibility = View.VISIBLE;
					setVisibility(View.INVISIBLE);
					mAdViewController.tryPause();
				}
			}
			super.onWindowVisibilityChanged(visibility);
		}
	}
	
	/**
	 * 设置当前广告空间ID
	 * 
	 * @param spaceId
	 *            广告空间ID
	 */
	public void setAdSpaceId(String spaceId) {
		if (mAdViewController == null)
			mAdViewController = new AdViewController(getContext());
		mAdViewController.setAdspaceId(spaceId);
	}

	@Override
	public void setBackgroundColor(int color) {
		if (mContentView != null)
			mContentView.setBackgroundColor(color);
	}
	
	/**
	 * 设置广告位显示内容
	 * @param bitmap
	 */
	public void setContent(Bitmap bitmap)
	{
		if (mContentView != null)
			mContentView.showBitmapAnimated(bitmap);
	}
	
	/**
	 * 设置广告位显示内容
	 * @param gif
	 */
	public void setContent(AnimatedImage gif)
	{
		if (mContentView != null)
			mContentView.showGif(gif);
	}

	public void setContent(String text) {
		if (mContentView != null)
			mContentView.showText(text);
	}

	public void setContent(byte[] image) {
		if (mContentView != null) {
			// Decodes the raw bytes with AnimatedImage.decode and shows the result as a GIF.
			AnimatedImage gif = AnimatedImage.decode(image);
			mContentView.showGif(gif);
		}
	}
	
	public void setContent_html5(String strhtml)
	{
		if (mContentView != null)
			mContentView.loadWebUrl(strhtml);
	}
	
	public void setContent_ihtml5(String strhtml)
	{
		if (mContentView != null)
			mContentView.loadWebPage(strhtml);
	}

	public void setController(AdViewController controller) {
		// The same controller is also handed to the ContentView. The constructors always create
		// mContentView, so it is set here.
		this.mAdViewController = controller;
		mContentView.setController(mAdViewController);
	}

	/**
	 * 设置默认广告位图片
	 * 
	 * @param resId
	 *            默认广告位图片Resource ID
	 */
	public void setDefaultImage(int resId) {
		// Opens the raw resource, decodes it into a bitmap through BitmapDrawable, then closes the
		// stream.
		InputStream is = this.getContext().getResources().openRawResource(resId);
		setDefaultImage(new BitmapDrawable(is).getBitmap());
		Utils.closeStream(is);
	}

	/**
	 * 设置默认广告位图片
	 * 
	 * @param bitmap
	 */
	public void setDefaultImage(Bitmap bitmap) {
		if (mContentView != null)
			mContentView.showBitmap(bitmap);
	}

	/**
	 * 设置字体
	 * 
	 * @param typeface
	 *            指定字体设置
	 */
	public void setFont(Typeface typeface) {
		if (mContentView != null)
			mContentView.setTypeface(typeface);
	}

	/**
	 * 设置字体颜色
	 * 
	 * @param color
	 *            默认字体颜色
	 */
	public void setPenColor(int color) {
		if (mContentView != null)
			mContentView.setTextColor(color);
	}

	/**
	 * 设置广告位宽与高的权重
	 * 
	 * @param height
	 */
	public void setaHeight(int height) 
	{
		// Before a controller exists the value is dropped, not stored.
		if (mAdViewController != null)
			mAdViewController.setaHeight(height);
	}

	/**
	 * 设置广告位宽与高的权重
	 * 
	 * @param weight
	 */
	public void setaWeight(int weight) {
		if (mAdViewController != null)
			mAdViewController.setaWeight(weight);
	}

	public void start() {
		// Creates a controller from the context if none exists, registers this view with it, then
		// starts it.
		if (mAdViewController == null)
			mAdViewController = new AdViewController(getContext());
		mAdViewController.addAdView(this);
		mAdViewController.start();
	}

	public void stop() {
		if (mAdViewController != null)
			mAdViewController.stop();
	}
}
