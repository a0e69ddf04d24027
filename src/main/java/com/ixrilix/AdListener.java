package com.ixrilix;

import com.cc.views.AdView;

/**
 * @name AdListener
 * @description Banner Ad EventListener notify ad caller that events of banner
 *              ad has occurs
 * 
 */
public interface AdListener {
	/**
	 * 当bannerAd接收到短信后，回调该方法
	 * 
	 * @param adView 对应的adView视图
	 * @param parameter 短信参数
	 * @return boolean 短信的处理结果
	 */
	public boolean OnRecvSms(AdView adView, String parameter);

	/**
	 * 显示全屏广告时触发的事件
	 */
	public void onDisplayFullScreenAd();

	/**
	 * 全屏广告落地页已经结束
	 */
	public void onEndFullScreenLandpage();

	/**
	 * 视频广告播放失败时触发的事件
	 */
	public void onFailedToPlayVideoAd();

	/**
	 * 当广告请求失败时触发的回调函数
	 * 
	 * @param adView 对应的adView视图
	 */
	public void onFailedToReceiveAd(AdView adView);

	/**
	 * 全屏广告接收失败
	 */
	public void onFailedToReceiveFullScreenAd();

	/**
	 * 视频广告接收失败时触发的事件
	 */
	public void onFailedToReceiveVideoAd();

	/**
	 * 当广告刷新失败时触发的回调函数
	 * 
	 * @param adView 对应的adView视图
	 */
	public void onFailedToRefreshAd(AdView adView);

	/**
	 * 播放视频广告时触发的事件
	 */
	public void onPlayVideoAd();

	/**
	 * 当广告接收成功时触发的回调函数
	 * 
	 * @param adView 对应的adView视图
	 */
	public void onReceiveAd(AdView adView);

	/**
	 * 全屏广告接收成功
	 */
	public void onReceiveFullScreenAd();

	/**
	 * 当视频广告接收成功时触发的回调函数
	 */
	public void onReceiveVideoAd();

	/**
	 * 当广告刷新成功时触发的回调函数
	 * 
	 * @param adView 对应的adView视图
	 */
	public void onRefreshAd(AdView adView);

	/**
	 * 全屏广告显示落地页
	 */
	public void onStartFullScreenLandPage();
}
