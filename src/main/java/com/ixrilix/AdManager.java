/*
 * Static settings store shared by the SDK: ad space ids, targeting data, display and UI options,
 * the refresh interval and logging flags. Text values live in StringBuffers that setters clear and
 * refill in place. A buffer handed out by a StringBuffer getter therefore sees later changes,
 * while the String getters return snapshots. AdEngine supplies the resolution and user agent at
 * start-up; other values keep their defaults until the host app sets them.
 */
package com.ixrilix;

import android.content.Context;
import android.graphics.Color;
import android.location.LocationManager;
import android.util.DisplayMetrics;
import android.view.Display;

/**
 * @name 广告协作类
 * 
 */
public class AdManager {
	private static boolean debugMode = false;
	private static boolean logMode = false;
	/**
	 * Gate for LogUtil.addLog: while false, addLog records nothing.
	 */
	private static boolean logShow = false;
	/**
	 * Each id buffer starts empty, so its getter returns an empty string until a setter fills it.
	 */
	private static StringBuffer adspaceId = new StringBuffer();
	private static StringBuffer shrinkFSAdspaceId = new StringBuffer();
	private static StringBuffer videoAdspaceId = new StringBuffer();
	private static StringBuffer fullScreenAdspaceId = new StringBuffer();
	private static StringBuffer telephoneNumber = new StringBuffer();

	private static StringBuffer resolution = new StringBuffer();
	private static StringBuffer birthday = new StringBuffer("");
	private static StringBuffer postalCode = new StringBuffer("");
	/**
	 * Default returned by getGender when setGender is never called.
	 */
	private static Gender gender = Gender.EFemale;

	/**
	 * Filled from the WebView user agent by AdEngine; setPhoneUA does not overwrite a non-empty
	 * value.
	 */
	private static StringBuffer phoneUA = new StringBuffer();
	private static StringBuffer appName = new StringBuffer();
	private static StringBuffer contentTargeting = new StringBuffer();

	private static boolean showFullScreenTimer = true; // 为true时显示 为false时则不显示
	private static int animations = 0;
	/**
	 * Background colour and opacity both default to 0 until the host app sets them.
	 */
	private static int adWindowBackgroundColor = 0;
	private static int adWindowBackgroundOpacity = 0;
	private static int fullScreenTimerTextColor = Color.BLACK; // 全屏广告关闭按钮边框颜色
	private static int fullScreenTimerBgColor = Color.WHITE; // 全屏广告关闭按钮背影颜色
	/**
	 * Video width and height stay 0 until setVideoWidth or setVideoHeight is called.
	 */
	private static int videoWidth = 0;
	private static int videoHeight = 0;
	/** 可直接设置的特殊刷新间隔值 */
	public static int noInterval = -1;
	/** 最小广告刷新间隔 */
	public static int minInterval = 20;
	/** 默认广告刷新间隔 */
	public static int defaultInterval = 30;
	/** 是否使用SDK本地定义的广告刷新间隔 */
	public static boolean useLocalInterval = false;
	/**
	 * Copied from defaultInterval when the class loads, so changing defaultInterval later leaves
	 * this value unchanged. setRefershinterval is the checked way to change it.
	 */
	public static int refershinterval = defaultInterval;
	private static int closeImg;// 关闭按钮背景图
	private static int loadingImg;// 加载动画的背景图
	/**
	 * Public, so it can be assigned directly as well as through setLocationManager.
	 */
	public static LocationManager locationManager;

	private static boolean videoPlayer = true;
	private static boolean relateScreenRotate = false;
	private static boolean enableLbs = true; // 开启LBS定位

	/**
	 * Empty by default; nothing in this class reads or writes it after initialisation.
	 */
	public static String extraParam = "";

	public static int getAdWindowBackgroundColor() {
		return adWindowBackgroundColor;
	}

	public static int getAdWindowBackgroundOpacity() {
		return adWindowBackgroundOpacity;
	}

	public static String getAdspaceId() {
		return adspaceId.toString();
	}

	/**
	 * 获取转场动画id, 默认没有转场动画
	 * 
	 * @return int 获取转场动画id
	 */
	public static int getAnimations() {
		return animations;
	}

	/**
	 * Returns the live buffer, not a copy: appending to it changes the stored app name for every
	 * reader.
	 */
	public static StringBuffer getAppName() {
		return appName;
	}

	/**
	 * 获取生日信息
	 * 
	 * @return String 生日信息
	 */
	public static String getBirthday() {
		return birthday.toString();
	}

	public static int getCloseImg() {
		return closeImg;
	}

	/**
	 * Live buffer, as with getAppName.
	 */
	public static StringBuffer getContentTargeting() {
		return contentTargeting;
	}

	/**
	 * 返回指定是否是调试模式,默认为false
	 * 
	 * @return boolean 是否是调试模式
	 */
	public static boolean getDebugMode() {
		return debugMode;
	}

	public static String getDefaultCloseImgPath() {
		return "ixrilix_close.png";
	}

	public static String getDefaultLoadingGifPath() {
		return "loading.gif";
	}

	public static String getFullScreenAdspaceId() {
		return fullScreenAdspaceId.toString();
	}

	/**
	 * 默认关闭按钮的填充的颜色为 白色
	 * 
	 * @return int 关闭按钮的填充的颜色
	 */
	public static int getFullScreenTimerBgColor() {
		return fullScreenTimerBgColor;
	}

	/**
	 * 默认关闭按钮的文字颜色为 黑色
	 * 
	 * @return int 关闭按钮的文字颜色
	 */
	public static int getFullScreenTimerTextColor() {
		return fullScreenTimerTextColor;
	}

	/**
	 * 获取性别信息
	 * 
	 * @return Gender性别信息
	 */
	public static Gender getGender() {
		return gender;
	}

	public static int getLoadingImg() {
		return loadingImg;
	}

	public static LocationManager getLocationManager() {
		return locationManager;
	}

	public static boolean getLogMode() {
		return logMode;
	}

	/**
	 * Live buffer; edits by a caller change the agent every other reader sees.
	 */
	public static StringBuffer getPhoneUA() {
		return phoneUA;
	}

	/**
	 * 获取邮政编码信息
	 * 
	 * @return String 邮政编码信息
	 */
	public static String getPostalCode() {
		return postalCode.toString();
	}

	public static int getRefershinterval() {
		return refershinterval;
	}

	public static String getResolution() {
		return resolution.toString();
	}

	public static String getShrinkFSAdspaceId() {
		return shrinkFSAdspaceId.toString();
	}

	public static String getTelephoneNumber() {
		return telephoneNumber.toString();
	}

	/**
	 * 获取视频广告位ID
	 * 
	 * @return String 视频广告位id
	 */
	public static String getVideoAdspaceId() {
		return videoAdspaceId.toString();
	}

	/**
	 * 获取视频高度
	 */
	public static int getVideoHeight() {
		return videoHeight;
	}

	/**
	 * 获取视频播放宽度
	 */
	public static int getVideoWidth() {
		return videoWidth;
	}

	public static boolean isEnableLbs() {
		return enableLbs;
	}

	public static boolean isRelateScreenRotate() {
		return relateScreenRotate;
	}

	public static boolean isShowFullScreenTimer() {
		return showFullScreenTimer;
	}

	public static boolean isUseLocalInterval() {
		return useLocalInterval;
	}

	public static boolean ismLogShow() {
		return logShow;
	}

	public static boolean ismVideoPlayer() {
		return videoPlayer;
	}

	/**
	 * 设置广告自身背景颜色
	 * 
	 * @param adWindowBackgroundColor
	 */
	public static void setAdWindowBackgroundColor(
			int adWindowBackgroundColor) {
		AdManager.adWindowBackgroundColor = adWindowBackgroundColor;
	}

	/**
	 * 设置广告自身背景透明度
	 * 
	 * @param adWindowBackgroundOpacity
	 */
	public static void setAdWindowBackgroundOpacity(int adWindowBackgroundOpacity) {
		AdManager.adWindowBackgroundOpacity = adWindowBackgroundOpacity;
	}

	/**
	 * 设置广告位ID
	 * 
	 * @param adspaceId 广告位id
	 */
	public static void setAdspaceId(String adspaceId) {
		// setLength(0) followed by append replaces the value in place. A null argument is stored
		// as the text "null", because StringBuffer.append writes that for null.
		AdManager.adspaceId.setLength(0);
		AdManager.adspaceId.append(adspaceId);
	}

	/**
	 * 设置转场动画id, 默认没有转场动画
	 * 
	 * @param animations 转场动画id
	 */
	public static void setAnimations(int animations) {
		AdManager.animations = animations;
	}

	public static void setAppName(String appName) {
		AdManager.appName.setLength(0);
		AdManager.appName.append(appName);
	}

	/**
	 * 设置生日信息
	 * 
	 * @param birthday 生日信息
	 */
	public static void setBirthday(String birthday) {
		AdManager.birthday.setLength(0);
		AdManager.birthday.append(birthday);
	}

	public static void setCloseImg(int closeImg) {
		AdManager.closeImg = closeImg;
	}

	public static void setContentTargeting(String contentTargeting) {
		AdManager.contentTargeting.setLength(0);
		AdManager.contentTargeting.append(contentTargeting);
	}

	/**
	 * 设置调试模式,默认为false
	 * 
	 * @param mode 是否是调试模式
	 */
	public static void setDebugMode(boolean mode) {
		debugMode = mode;
	}

	public static void setEnableLbs(boolean enableLbs) {
		AdManager.enableLbs = enableLbs;
	}

	public static void setFullScreenAdspaceId(String fullScreenAdspaceId) {
		AdManager.fullScreenAdspaceId.setLength(0);
		AdManager.fullScreenAdspaceId.append(fullScreenAdspaceId);
	}

	/**
	 * 设置关闭按钮的填充的颜色为 指定值
	 * 
	 * @param fullScreenTimerBgColor 关闭按钮的填充的颜色
	 */
	public static void setFullScreenTimerBgColor(int fullScreenTimerBgColor) {
		AdManager.fullScreenTimerBgColor = fullScreenTimerBgColor;
	}

	/**
	 * 设置关闭按钮的文字颜色为指定值
	 * 
	 * @param fullScreenTimerTextColor 关闭按钮的文字颜色
	 */
	public static void setFullScreenTimerTextColor(int fullScreenTimerTextColor) {
		AdManager.fullScreenTimerTextColor = fullScreenTimerTextColor;
	}

	/**
	 * 设置性别信息
	 * 
	 * @param gender 性别信息
	 */
	public static void setGender(Gender gender) {
		AdManager.gender = gender;
	}

	/**
	 * 设置加载动画的背景图
	 * 
	 * @param loadingImg 加载动画的背景图
	 */
	public static void setLoadingImg(int loadingImg) {
		AdManager.loadingImg = loadingImg;
	}

	public static void setLocationManager(LocationManager locationManager) {
		AdManager.locationManager = locationManager;
	}

	public static void setLogMode(boolean logMode) {
		AdManager.logMode = logMode;
	}

	protected static void setPhoneUA(String phoneUA) {
		// Only fills an empty buffer: once it holds text, later calls are ignored. If the first
		// value was empty, the next call can still fill it. Protected access still lets AdEngine
		// call it, since both share a package.
		if (AdManager.phoneUA.length() == 0)
			AdManager.phoneUA.append(phoneUA);
	}

	/**
	 * 设置邮政编码信息
	 * 
	 * @param postalCode 邮政编码信息
	 */
	public static void setPostalCode(String postalCode) {
		AdManager.postalCode.setLength(0);
		AdManager.postalCode.append(postalCode);
	}

	public static void setRefershinterval(int refershinterval) {
		// Accepts values of at least minInterval, or exactly noInterval, and then turns on
		// useLocalInterval; any other value is dropped without notice. Example: 15 is ignored and
		// the interval stays 30, 45 stores 45, and -1 stores -1.
		if (refershinterval >= minInterval
				|| refershinterval == AdManager.noInterval) {
			useLocalInterval = true;
			AdManager.refershinterval = refershinterval;
		}
	}

	public static void setRelateScreenRotate(Context context,
			boolean relateScreenRotate) {
		AdManager.relateScreenRotate = relateScreenRotate;
		// Recomputes the stored resolution at once so it matches the new flag.
		setResolution(context.getResources().getDisplayMetrics());

	}

	/**
	 * 设置手机分辨率
	 * 
	 * @param dm DisplayMetrics
	 */
	public static void setResolution(DisplayMetrics dm) {
		String resolutionString = null;
		// Unless rotation is honoured, the smaller side goes first, giving a portrait string.
		// Example: 1920 wide by 1080 high becomes 1080x1920, but stays 1920x1080 when
		// relateScreenRotate is true. A square display takes the else branch and gives the same
		// string either way.
		if (relateScreenRotate || dm.widthPixels < dm.heightPixels) {
			resolutionString = Utils.concatString(dm.widthPixels, "x",
					dm.heightPixels);
		} else {
			resolutionString = Utils.concatString(dm.heightPixels, "x",
					dm.widthPixels);
		}
		setResolution(resolutionString);
	}

	/**
	 * 通过Display设置手机分辨率
	 * 
	 * @param display Display
	 */
	public static void setResolution(Display display) {
		// Unlike the DisplayMetrics overload, width and height are used as reported, with no
		// portrait ordering and no check of relateScreenRotate.
		int widthPixels = display.getWidth();
		int heightPixels = display.getHeight();
		String resolutionString = Utils.concatString(widthPixels, "x",
				heightPixels);
		setResolution(resolutionString);
	}

	public static void setResolution(String resolutionString) {
		// Both resolution overloads end here, replacing the buffer contents in place.
		AdManager.resolution.setLength(0);
		AdManager.resolution.append(resolutionString);
	}

	public static void setShowFullScreenTimer(boolean showFullScreenTimer) {
		AdManager.showFullScreenTimer = showFullScreenTimer;
	}

	public static void setShrinkFSAdspaceId(String shrinkFSAdspaceId) {
		AdManager.shrinkFSAdspaceId.setLength(0);
		AdManager.shrinkFSAdspaceId.append(shrinkFSAdspaceId);
	}

	public static void setTelephoneNumber(String telephoneNumber) {
		AdManager.telephoneNumber.setLength(0);
		AdManager.telephoneNumber.append(telephoneNumber);
	}

	/**
	 * Lets the flag be set directly, including turning it off after setRefershinterval has turned
	 * it on.
	 */
	public static void setUseLocalInterval(boolean useLocalInterval) {
		AdManager.useLocalInterval = useLocalInterval;
	}

	/**
	 * 设置视频广告位id
	 * 
	 * @param videoAdspaceId 视频广告位id
	 */
	public static void setVideoAdspaceId(String videoAdspaceId) {
		AdManager.videoAdspaceId.setLength(0);
		AdManager.videoAdspaceId.append(videoAdspaceId);
	}

	/**
	 * 设置视频高度
	 * 
	 * @param videoHeight 视频高度
	 */
	public static void setVideoHeight(int videoHeight) {
		AdManager.videoHeight = videoHeight;
	}

	/**
	 * 设置视频播放宽度
	 * 
	 * @param videoWidth 视频播放宽度
	 */
	public static void setVideoWidth(int videoWidth) {
		AdManager.videoWidth = videoWidth;
	}

	/**
	 * 设置是否记录并显示日志 true 显示日志 false 不显示
	 * 
	 * @param mLogShow
	 */
	public static void setmLogShow(boolean mLogShow) {
		AdManager.logShow = mLogShow;
	}

	/**
	 * 设置视频广告是否使用SDK内置的播放器
	 * 
	 * @param videoPlayer true 使用 false 不使用
	 */
	public static void setmVideoPlayer(boolean videoPlayer) {
		AdManager.videoPlayer = videoPlayer;
	}
}
