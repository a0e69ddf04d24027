/*
 * Process-wide entry point for serving ads. initAdEngine builds the single engine from a Context,
 * records the screen resolution and the WebView user agent in AdManager, and launches AdBootstrap.
 * The banner, full-screen and video controllers are created lazily by their getters and dropped by
 * the stop methods, so the next call to a getter rebuilds them. The remaining methods forward to a
 * controller or start dial, SMS and in-app browser activities from the stored context.
 */
package com.ixrilix;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;

import com.ixrilix.controllers.AdViewController;
import com.ixrilix.controllers.BaseController;
import com.ixrilix.controllers.FullScreenAdController;
import com.ixrilix.controllers.VideoAdController;
import com.cc.views.AdView;
import com.cc.views.CcBrowserView;

/**
 * 
 * @name AdEngine 
 * @description ad serving engine, Single Instance
 */
public class AdEngine {

	/**
	 * Null until initAdEngine has run. It is also the lock object for the lazy controller getters.
	 */
	private static AdEngine instance;
	private AdViewController adViewController;
	/**
	 * Context from the first initAdEngine call; later calls with another context do not replace
	 * it. Every startActivity call and every controller is built from it.
	 */
	private Context context;

	private FullScreenAdController fullScreenAdController;
	private VideoAdController videoAdController;
	private boolean transparent = false;
	private boolean bannerEnabled = false;
	private boolean videoEnabled = false;
	private boolean fullScreenEnabled = false;

	private AdEngine(Context context) {
		this.context = context;
		// 设置屏幕分辨率
		AdManager.setResolution(context.getResources().getDisplayMetrics());
		// 获取UA
		AdManager.setPhoneUA(new WebView(context).getSettings()
				.getUserAgentString());
		// The instance is already set when the constructor returns, before AdBootstrap.launch runs
		// in initAdEngine.
		instance = this;
	}

	/**
	 * 取得AdEngine实例,必须是在initAdEngine方法之后调用
	 * 
	 * @return 返回AdEngine实例
	 */
	public static AdEngine getAdEngine() {
		// Returns null if called before initAdEngine.
		return instance;
	}

	/**
	 * 初始化AdEngine
	 * 
	 * @param context 当前上下文
	 * @return 返回AdEngine实例
	 */
	public static AdEngine initAdEngine(Context context) {
		// Only the first call builds the engine and launches AdBootstrap; later calls return the
		// existing engine and ignore their context argument.
		if (instance == null) {
			instance = new AdEngine(context);
			AdBootstrap.launch(new ContextTask(context), new ResultHandler(context));
		}
		return instance;
	}

	/**
	 * 设置广告监听器,如果要监听请求广告结果,需要先实现AdListener的回调方法,然后用该方法注册
	 * 
	 * @param listener 需要实现AdListener的回调方法
	 */
	public static void setAdListener(AdListener listener) {
		BaseController.setAdListener(listener);
	}

	/**
	 * 将一个BannerAd的AdView添加到广告引擎
	 * 
	 * @param adView 要添加的BannerAd的AdView
	 */
	public void addBannerAdView(AdView adView) {
		getAdViewController().addAdView(adView);
	}

	/**
	 * 将一个BannerAd的AdView添加到广告引擎,并根据参数决定是否启动BannerAd
	 * 
	 * @param adView 要添加的BannerAd的AdView
	 * @param refresh 为true时同时启动BannerAd
	 */
	public void addBannerAdView(AdView adView, boolean refresh) {
		getAdViewController().addAdView(adView);
		if (refresh)
			startBannerAd();
	}

	/**
	 * 获取AdViewController实例
	 * 
	 * @return BannerAd的AdViewController实例
	 */
	public AdViewController getAdViewController() {
		// Fast path with no locking; the checked block below keeps two threads from each building
		// a controller while the field is still null.
		if (adViewController != null)
			return adViewController;

		// Locking on the singleton works because this instance method can only run after the
		// constructor has set instance.
		synchronized (AdEngine.instance) {
			if (adViewController == null) {
				adViewController = new AdViewController(context);
			}
		}
		return adViewController;
	}

	/**
	 * 获取FullScreenAdController实例
	 * 
	 * @return FullScreenAdController实例
	 */
	public FullScreenAdController getFullScreenAdController() {
		if (fullScreenAdController != null)
			return fullScreenAdController;

		// Same lazy, locked creation as the banner controller, but the object comes from
		// FullScreenAdController.obtain.
		synchronized (AdEngine.instance) {
			if (fullScreenAdController == null) {
				fullScreenAdController = FullScreenAdController.obtain(context);
			}
		}
		return fullScreenAdController;
	}

	/**
	 * 获取视频广告控制器
	 * 
	 * @return VideoAdController 视频广告控制器实例
	 */
	public VideoAdController getVideoAdController() {
		if (videoAdController != null)
			return videoAdController;

		synchronized (AdEngine.instance) {
			if (videoAdController == null) {
				videoAdController = VideoAdController
						.getOrCreateInstance(context);
			}
		}
		return videoAdController;
	}

	/**
	 * 发起电话接口
	 * 
	 * @param phoneNumber
	 */
	public void makeCall(String phoneNumber) {
		try {
			// Example: "12345" gives the URI tel:12345; ACTION_DIAL opens the dialer with the
			// number filled in and does not place the call.
			Uri uri = Uri.parse("tel:" + phoneNumber);
			Intent dial = new Intent(Intent.ACTION_DIAL, uri);
			// Needed because the stored context may not be an Activity, and starting an activity
			// from a non-Activity context requires a new task.
			dial.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(dial);
		} catch (Exception e) {
			Log.e("PromolyError",
					Utils.concatString("Failed to makeCall, err = ", e));
		}
	}

	/**
	 * 开启内置浏览器
	 * 
	 * @param urlString 浏览器跳转链接
	 */
	public void openBrowser(String urlString) {
		// An empty URL or missing context does nothing; a null URL throws on length().
		if (urlString.length() > 0 && context != null) {
			Uri uri = Uri.parse(urlString);
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The target reaches CcBrowserView as the browserurl extra.
			intent.putExtra("browserurl", uri.toString());
			intent.setClass(context, CcBrowserView.class);
			context.startActivity(intent);
		}
	}

	/**
	 * 开启内置浏览器
	 * 
	 * @param urlString 浏览器跳转链接
	 * @param adViewController 所在的AdViewController
	 */
	public void openBrowser(String urlString,
			com.ixrilix.controllers.AdViewController adViewController) {
		if (urlString.length() > 0 && context != null) {
			Uri uri = Uri.parse(urlString);
			// The controller is published through the static setter before the activity starts.
			// Its transparent flag and isbanner=true are then sent as extras; a null controller
			// throws when its flag is read.
			com.ixrilix.controllers.AdViewController.setInstance(adViewController);
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("browserurl", uri.toString());
			intent.putExtra("istransparent", adViewController.transparent);
			intent.putExtra("isbanner", true);
			intent.setClass(context, CcBrowserView.class);
			context.startActivity(intent);
		}
	}

	/**
	 * 播放视频广告接口
	 * 
	 * @param obj 要播放的视频
	 */
	public void playVideo(Object obj) {
		getVideoAdController().showVideoAd(obj);
	}

	/**
	 * 从广告引擎移除一个BannerAd的AdView
	 * 
	 * @param adView 要移除的BannerAd的AdView
	 */
	public void removeBannerAdView(AdView adView) {
		getAdViewController().removeAdView(adView);
	}

	/**
	 * 发起短信接口
	 * 
	 * @param phoneNumber
	 * @param smsContent
	 */
	public void sendSms(String phoneNumber, String smsContent) {
		try {
			// smsto: with ACTION_SENDTO opens a messaging app addressed to the number, and
			// sms_body pre-fills the text; nothing is sent by this call.
			Uri uri = Uri.parse("smsto:" + phoneNumber);
			Intent sms = new Intent(Intent.ACTION_SENDTO, uri);
			sms.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			sms.putExtra("sms_body", smsContent);
			context.startActivity(sms);
		} catch (Exception e) {
			Log.e("PromolyError",
					Utils.concatString("Failed to sendSms, err = ", e));
		}
	}

	/**
	 * 如果需要一个默认点击url需要设置其值
	 * 
	 * @param urlString 默认点击url
	 */
	public void setDefaultUrl(String urlString) {
		// Creates the banner controller if none exists yet, so the URL is stored even before
		// banners start.
		getAdViewController().setClickUrl(urlString);
	}

	/**
	 * 全屏广告主动关闭接口
	 * 
	 * @param listener 选择一个AdFullScreenFinishListener
	 */
	public void setFullScreenFinishEvent(AdFullScreenFinishListener listener) {
		getFullScreenAdController().setFinishListener(listener);
	}

	/**
	 * 视频广告主动关闭接口
	 * 
	 * @param listener 选择一个AdVideoFinishListener
	 */
	public void setVideoFinishEvent(AdVideoFinishListener listener) {
		getVideoAdController().setFinishListener(listener);
	}

	/**
	 * 显示指定的全屏广告
	 * 
	 * @param obj 要显示的全屏广告
	 */
	public void showFullScreenAd(Object obj) {
		getFullScreenAdController().showFullScreenAd(obj);
	}

	/**
	 * 启动BannerAd
	 */
	public void startBannerAd() {
		getAdViewController().start();
	}

	/**
	 * 启动全屏广告
	 */
	public void startFullScreenAd() {
		startFullScreenAd(false);
	}

	/**
	 * 启动全屏广告
	 * 
	 * @param keepAlive 传给全屏广告控制器的参数
	 */
	public void startFullScreenAd(boolean keepAlive) {
		// Only passes keepAlive to the controller; no other call is made here.
		getFullScreenAdController().setKeepAlive(keepAlive);
	}

	/**
	 * 启动视频广告
	 */
	public void startVideoAd() {
		startVideoAd(false);
	}

	/**
	 * 启动视频广告
	 * 
	 * @param refresh 传给视频广告控制器的参数
	 */
	public void startVideoAd(boolean refresh) {
		// Only passes the refresh flag to the controller; no other call is made here.
		getVideoAdController().setAutoRefresh(refresh);
	}

	/**
	 * 停止BannerAd并释放其控制器
	 */
	public void stopBannerAd() {
		// The getter builds a controller if none exists, so stopping with nothing running creates
		// one just to stop it. Clearing the field makes the next banner call create a fresh
		// AdViewController.
		getAdViewController().stop();
		adViewController = null;
	}

	/**
	 * 停止全屏广告并释放其控制器
	 */
	public void stopFullScreenAd() {
		getFullScreenAdController().stop();
		// As with banners, clearing the field makes the next getter call go through
		// FullScreenAdController.obtain again.
		fullScreenAdController = null;
	}

	/**
	 * 停止视频广告并释放其控制器
	 */
	public void stopVideoAd() {
		getVideoAdController().stop();
		// The next video call goes through VideoAdController.getOrCreateInstance again.
		videoAdController = null;
	}
}
