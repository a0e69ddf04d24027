/*
 * Shows the URL passed in the launching Intent in a full-window web view, with a waiting animation
 * centred over it and a sliding bottom toolbar holding back, forward, refresh and close buttons.
 * onCreate builds the page area through setUpControls and then the toolbar through initTools. On a
 * configuration change, setUpControls runs again and reuses the existing layouts and web view, and
 * the toolbar is removed and rebuilt for the new width. While the activity is resumed,
 * accelerometer movement reaches the loaded page as JavaScript calls made in onMoving.
 */
package com.cc.views;

import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.DownloadListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixrilix.AdManager;
import com.ixrilix.LogUtil;
import com.ixrilix.OnShakeListener;
import com.ixrilix.SensorVector;
import com.ixrilix.ShakeDetector;
import com.ixrilix.Utils;
import com.ixrilix.controllers.AdViewController;
import com.ixrilix.controllers.BaseController;
import com.ixrilix.controllers.FullScreenAdController;

import java.io.InputStream;

/**
 * 弹出网页的Activity
 *
 */
public class CcBrowserView extends Activity implements DownloadListener, OnShakeListener {

	/**
	 * Holds the web view and the waiting image; created once in setUpControls, so it outlives
	 * configuration changes.
	 */
	protected RelativeLayout mLayout;
	/**
	 * Root content view; a FrameLayout draws later children on top, so the toolbar drawer added in
	 * initTools sits above mLayout.
	 */
	FrameLayout mainLayout;
	AdWebView mWebview;
	GifImageView mWaitingImg;
	AdSlidingDrawer slidingDrawer;
	LinearLayout slidingLayout;
	ImageButton buttonBack;
	ImageButton buttonGo;
	ImageButton buttonRefresh;
	ImageButton buttonClose;
	ImageButton buttonHandle;
	private int mLoadCount = 0;
	/**
	 * Read from the "isopenweb" extra; when true this activity registers itself as
	 * AdWebView.openWebPage, and onDestroy clears that registration.
	 */
	private boolean isopenweb = false;
	private boolean isbanner = false;
	/**
	 * Read from the "istransparent" extra; it only takes effect when the web view is first
	 * created.
	 */
	private boolean mIsTransparent = false;
	private boolean mIsBanner = false;
	/**
	 * Raw pixel sizes for the toolbar and its buttons, not converted from dip as the waiting image
	 * size is.
	 */
	int buttonHeight = 64;
	int buttonWidth = 64;
	int onTouchDownColor = Color.DKGRAY;    // 按钮绘制层被点击时的颜色.
	
	boolean isRefreshing = false;
	
	private BaseController controller;
	/**
	 * Registered for accelerometer events in onResume and unregistered in onPause, so onMoving
	 * fires only while the activity is in the foreground.
	 */
	private final ShakeDetector shakeDetector = new ShakeDetector(this);
	
	/**
	 * Asset names for the toolbar images, loaded through Utils.
	 */
	final String file_back_name = "ixrilix_back.png";
	final String file_bg_name = "ixrilix_bg.png";
	final String file_finish_name = "ixrilix_finish.png";
	final String file_go_name = "ixrilix_go.png";
	final String file_handleclose_name = "ixrilix_handleclose.png";
	final String file_handleopen_name = "ixrilix_handleopen.png";
	final String file_refresh_name = "ixrilix_refresh.png";
	final String file_stop_name = "ixrilix_stop.png";
	
	/**
	 * 关闭显示网页的Activity
	 */
	final void closeAdBrowserView() {
		LogUtil.addLog("closeCcBrowserView");
		// The page is torn down before finish(); onDestroy calls clearWebView again, and the
		// web-view branch is then skipped because mWebview is already null.
		clearWebView();
		this.finish();
	}

	/**
	 * 清除弹出网页
	 */
	private void clearWebView() {
		// The null check lets close, Back and onDestroy all call this in any order.
		if (null != mWebview) {
			// 回收旧的视图.
			mWebview.clearHistory();
			mLayout.removeView(mWebview);
			mWebview.destroy();
			// Nulling the field makes onKeyDown and onMoving skip the web view after teardown.
			mWebview = null;
		}
		if (mWaitingImg != null) {
			// The waiting image is only hidden and stopped, not nulled, so setUpControls can reuse
			// it.
			mWaitingImg.setVisibility(View.GONE);
			mWaitingImg.stop();
		}
	}
	
	private void initTools() {
		// 底部工具栏.
		slidingLayout = new LinearLayout(this);
		// Pixel width for the current orientation, which is why the toolbar must be rebuilt after
		// a configuration change.
		int deviceWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		
		ViewGroup.LayoutParams slidingParams = new ViewGroup.LayoutParams(
				deviceWidth * 4 / 5, buttonHeight);
		slidingLayout.setLayoutParams(slidingParams);
		slidingLayout.setGravity(Gravity.CENTER_VERTICAL);
		slidingLayout.setOrientation(LinearLayout.HORIZONTAL);
		// Each decode reads the stream to its end, so a second stream is opened for the handle
		// background below.
		InputStream bg = Utils.loadAssetsInputStream(this, file_bg_name);
		slidingLayout.setBackgroundDrawable(BitmapDrawable.createFromStream(bg, "bg"));
		Utils.closeStream(bg);
		
		// With equal weights, the four wrapper cells share the leftover width equally. Because
		// each button is the same 64 px wide, the cells end up equal and centre their buttons.
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
	    		LinearLayout.LayoutParams.WRAP_CONTENT, 
	    		buttonHeight, 
		        1.0f);
		
		LinearLayout backLayout = new LinearLayout(this);
		LinearLayout goLayout = new LinearLayout(this);
		LinearLayout refreshLayout = new LinearLayout(this);
		LinearLayout closeLayout = new LinearLayout(this);
		
		backLayout.setLayoutParams(linearParams);
		goLayout.setLayoutParams(linearParams);
		refreshLayout.setLayoutParams(linearParams);
		closeLayout.setLayoutParams(linearParams);
		
		backLayout.setGravity(Gravity.CENTER);
		goLayout.setGravity(Gravity.CENTER);
		refreshLayout.setGravity(Gravity.CENTER);
		closeLayout.setGravity(Gravity.CENTER);
		
		// 设定下面的按钮.
		linearParams = new LinearLayout.LayoutParams(
	    		buttonWidth, 
	    		buttonHeight);
		
		this.buttonBack = new ImageButton(this);
		this.buttonGo = new ImageButton(this);
		this.buttonRefresh = new ImageButton(this);
		this.buttonClose = new ImageButton(this);
		buttonBack.setLayoutParams(linearParams);
		buttonGo.setLayoutParams(linearParams);
		buttonRefresh.setLayoutParams(linearParams);
		buttonClose.setLayoutParams(linearParams);
		
		buttonBack.setImageBitmap(
			Utils.loadAssetsBitmap(this, file_back_name));
		buttonGo.setImageBitmap(Utils.loadAssetsBitmap(this, file_go_name));
		buttonRefresh.setImageBitmap(Utils.loadAssetsBitmap(this, file_refresh_name));
		buttonClose.setImageBitmap(Utils.loadAssetsBitmap(this, file_finish_name));
		
		buttonBack.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		buttonGo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		buttonRefresh.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		buttonClose.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		
		buttonBack.setBackgroundColor(Color.TRANSPARENT);
		buttonGo.setBackgroundColor(Color.TRANSPARENT);
		buttonRefresh.setBackgroundColor(Color.TRANSPARENT);
		buttonClose.setBackgroundColor(Color.TRANSPARENT);
		
		backLayout.addView(buttonBack);
		goLayout.addView(buttonGo);
		refreshLayout.addView(buttonRefresh);
		closeLayout.addView(buttonClose);
		
		slidingLayout.addView(backLayout);
		slidingLayout.addView(goLayout);
		slidingLayout.addView(refreshLayout);
		slidingLayout.addView(closeLayout);
		
		buttonBack.setOnTouchListener(new BackButtonTouchListener(CcBrowserView.this));
		buttonGo.setOnTouchListener(new BrowserForwardTouchListener(CcBrowserView.this));
		buttonRefresh.setOnTouchListener(new BrowserRefreshTouchListener(CcBrowserView.this));
		buttonClose.setOnTouchListener(new BrowserCloseTouchListener(CcBrowserView.this));
		
		buttonHandle = new ImageButton(this);
		ViewGroup.LayoutParams handleButtonLayout = new ViewGroup.LayoutParams(
				buttonWidth, buttonHeight);
		
		
		buttonHandle.setLayoutParams(handleButtonLayout);
		buttonHandle.setImageBitmap(Utils.loadAssetsBitmap(
			CcBrowserView.this, file_handleopen_name));
		buttonHandle.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		bg = Utils.loadAssetsInputStream(this, file_bg_name);
		buttonHandle.setBackgroundDrawable(BitmapDrawable.createFromStream(bg, "bg"));
		Utils.closeStream(bg);
		
		// 添加到新建的 工具栏中.
		slidingDrawer = new AdSlidingDrawer(this, slidingLayout, buttonHandle);
		FrameLayout.LayoutParams layoutParams
			= new android.widget.FrameLayout.LayoutParams(
				deviceWidth, 
				buttonHeight);
		// Spans the full width and is pinned to the bottom-left corner of mainLayout.
		layoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
		slidingDrawer.setLayoutParams(layoutParams);
		slidingDrawer.setClickable(true);
		slidingDrawer.setOnDrawerCloseListener(new HandleClosedListener(CcBrowserView.this));
		slidingDrawer.setOnDrawerOpenListener(new HandleOpenedListener(CcBrowserView.this));
		slidingDrawer.addView(buttonHandle);
		slidingDrawer.addView(slidingLayout);
		
		// Each call adds a new drawer, so onConfigurationChanged removes the old one before
		// calling this.
		mainLayout.addView(slidingDrawer);
		
	}
	
	/**
	 * Safe to repeat: mainLayout, mLayout, mWebview and mWaitingImg are each created only when
	 * null. The extras, the openWebPage registration, suspendRecv and the waiting-image setup run
	 * on every call.
	 */
	private void setUpControls() {
		
		if (mainLayout == null) {
			mainLayout = new FrameLayout(this);
			
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			mainLayout.setLayoutParams(layoutParams);
		}
		
		// 设置网页控件.
		if (null == mLayout) {
			mLayout = new RelativeLayout(getApplicationContext());
			mLayout.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			mainLayout.addView(mLayout);
			
			// setContentView runs only on first creation; later calls keep the same root view.
			setContentView(mainLayout);
			
		}

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// getBoolean gives false for missing keys, so every flag defaults to off.
			isopenweb = extras.getBoolean("isopenweb");
			isbanner = extras.getBoolean("isbanner");
			mIsTransparent = extras.getBoolean("istransparent");
			if (isopenweb) {
				// Only one browser opened with isopenweb is kept: any other page registered earlier
				// is finished before this one registers itself (again, after a rotation).
				if (AdWebView.openWebPage != null && AdWebView.openWebPage != this) {
					AdWebView.openWebPage.finish();
				}

				AdWebView.setOpenWebPage(this);
			}
		}
		// Without extras the URL stays empty; with extras but no "browserurl" key, getString gives
		// null.
		String url = "";
		if (extras != null) {
			url = extras.getString("browserurl");
		}

		// Paused here for the banner controller; onDestroy calls release on the same instance.
		if (AdViewController.instance != null) {
			AdViewController.instance.suspendRecv();
		}

		if (null == mWebview) {
			

			// The URL is loaded only when the web view is first created, so a rotation does not
			// reload the page.
			mWebview = new AdWebView(this);
			
			
			if (mIsTransparent) {
				mWebview.setBackgroundColor(Color.TRANSPARENT);
			}

			

			mLayout.addView(mWebview, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));

			// JavaScript is needed for the javascript: URLs that onMoving loads.
			mWebview.getSettings().setJavaScriptEnabled(true);
			mWebview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			mWebview.setWebViewClient(new BrowserWebViewClient(this));
			mWebview.setWebChromeClient(new BrowserChromeClient(this));
			// Downloads go to onDownloadStart instead of loading in the view.
			mWebview.setDownloadListener(this);
			mWebview.loadUrl(url);
		}

		int w = Utils.dip2px(this, 64);
		int h = Utils.dip2px(this, 64);
		if (null == this.mWaitingImg) {
			this.mWaitingImg = new GifImageView(getApplicationContext());
			mLayout.addView(this.mWaitingImg);
			this.mWaitingImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// It was added after the web view, and bringToFront keeps it drawn above the page.
			this.mWaitingImg.bringToFront();
		}

		RelativeLayout.LayoutParams waitingParams = new RelativeLayout.LayoutParams(w, h);
		waitingParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.mWaitingImg.setLayoutParams(waitingParams);
		// A custom loading GIF resource is used only if it is non-zero and exists; otherwise the
		// default GIF asset is streamed in.
		if (AdManager.getLoadingImg() != 0
				&& Utils.isExists(getResources(), AdManager.getLoadingImg())) {
			this.mWaitingImg.setGifResource(AdManager.getLoadingImg());
		} else {
			mWaitingImg.setGifStream(Utils.loadAssetsInputStream(
					getApplicationContext(), AdManager
							.getDefaultLoadingGifPath()));
		}

	}

	public BaseController getController() {
		return controller;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setUpControls();
		// Without this removal, initTools would stack a second drawer, sized for the old width,
		// under the new one.
		mainLayout.removeView(slidingDrawer);
		initTools();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which setUpControls calls.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Starts the landing-page notification; onDestroy sends the matching end event.
		if (FullScreenAdController.getInstance() != null) {
			if (FullScreenAdController.getInstance().getAdListener() != null) {
				FullScreenAdController.getInstance().getAdListener().onStartFullScreenLandPage();
			}
		}
		
		// setUpControls creates mainLayout, which initTools adds the drawer to, so this order is
		// required.
		setUpControls();
		initTools();
		
	}

	/** Shakes reach the page while the browser shows. */
	@Override
	protected void onResume() {
		super.onResume();
		SensorManager sensors = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		sensors.registerListener(shakeDetector, sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	protected void onPause() {
		super.onPause();
		((SensorManager) getSystemService(Context.SENSOR_SERVICE)).unregisterListener(shakeDetector);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.addLog("adBrowseview onDestroy");
		if (FullScreenAdController.getInstance() != null) {
			if (FullScreenAdController.getInstance().getAdListener() != null) {
				FullScreenAdController.getInstance().getAdListener().onEndFullScreenLandpage();
			}
		}
		
		if (isopenweb) {
			// Clears the registration made in setUpControls.
			AdWebView.setOpenWebPage(null);
		}

		// Also when a newer browser or the system ends this one, not only close or Back; this also
		// hides and stops the waiting image.
		clearWebView();

		if (AdViewController.instance != null) {
			AdViewController.instance.release();
		}
	}

	/**
	 * Opens the download URL in another app through an ACTION_VIEW intent in a new task. If the
	 * web view has no current URL, nothing is left to show and the browser closes. Any exception,
	 * such as no app handling the intent, is only logged.
	 */
	@Override
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {

		try {
			LogUtil.addLog("onDownloadStart");
			Uri link = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, link);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (mimetype.equalsIgnoreCase("video/mp4")) {
				// For MP4 the type is set along with the same URI, so apps that handle that video
				// type can match.
				intent.setDataAndType(link, mimetype);
			}
			startActivity(intent);
			if (mWebview.getUrl() == null) {
				closeAdBrowserView();
			}
		} catch (Exception e) {
			Log.e("AdBrowserError", e.toString());
		}
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the page history. When no history is left, the page is cleared and the
		// default handling goes on to finish the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mWebview != null && mWebview.canGoBack()) {
				mWebview.goBack();
				return true;
			} else {
				clearWebView();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 设置 手机位置的改变的标量
	 * 
	 * @param starting
	 * @param ending
	 * @param speed
	 * @param direction
	 */
	public void onMoving(SensorVector starting, SensorVector ending,
			float speed, int direction) {
		// The shake callback passes both vectors, the speed and the direction to the page's
		// ad.sensors.fireMovingSensor. For example, start (0.1, 0.2, 9.8), end (0.5, 0.2, 9.1),
		// speed 3.5 and direction 1 become
		// fireMovingSensor({x:0.1,y:0.2,z:9.8},{x:0.5,y:0.2,z:9.1},{speed:3.5,orientation:1}).
		if (this.mWebview != null) {
			String js = String
					.format(
							"javascript:ad.sensors.fireMovingSensor({x:%s,y:%s,z:%s},{x:%s,y:%s,z:%s},{speed:%s,orientation:%s});",
							starting.getX(), starting.getY(), starting.getZ(), ending
									.getX(), ending.getY(), ending.getZ(), speed,
							direction);
		
			this.mWebview.loadUrl(js);
		}
	}

	public void setController(BaseController controller) {
		this.controller = controller;
	}


}
