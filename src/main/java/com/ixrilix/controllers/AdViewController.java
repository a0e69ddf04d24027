/*
 * Runs a banner ad's life cycle for a set of AdViews. A receive loop requests the ad, loads or
 * downloads its image, and posts messages to handleMessage, which fills the views and moves on to
 * impression reports and a timed refresh. A separate click loop sends click reports after
 * handleTouch, onTouchEvent or onClickBackground queue them. The two loops and the handler share
 * state only through the inherited status fields set by setRecvAdStatus and setClkTrackStatus,
 * which the loops poll every 50 ms. Downloaded images are cached on disk and indexed in a private
 * file that is reloaded before each image ad.
 */
package com.ixrilix.controllers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.ixrilix.AdBootstrap;
import com.ixrilix.AdConstants;
import com.ixrilix.AdEngine;
import com.ixrilix.AdManager;
import com.ixrilix.AdType;
import com.ixrilix.AnimatedImage;
import com.ixrilix.ClickStatus;
import com.ixrilix.LogUtil;
import com.ixrilix.RecvAdStatus;
import com.ixrilix.Utils;
import com.cc.views.AdView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Per-controller state: the attached views, the image cache index, the decoded image size and the
 * flags that gate ad requests.
 */
public class AdViewController extends BaseController{
	/**
	 * Shared handle: only setInstance assigns it and release resets it to null.
	 */
	public static AdViewController instance=null;
	
	private long lastRefreshTime=0;
	
	/**
	 * Views that receive content in handleMessage; addAdView keeps duplicates out, and emptying
	 * the list through removeAdView stops the controller.
	 */
	private LinkedList<AdView> adViews=new LinkedList<AdView>();
	/**
	 * Maps an image URL to the absolute path of its downloaded copy; it is persisted to
	 * ixrilixBNImgs.fc as one "url|||path" line per entry and tells cleanOldBannerFiles which
	 * files to keep.
	 */
	private HashMap<String, String> localImgPaths=new HashMap<String, String>();
	/**
	 * Pixel size of the last decoded image, stored before its content message is posted; while
	 * either value is zero, handleTouch uses an empty button area.
	 */
	private int imgWidth=0;
	private int imgHeight=0;
	
	/**
	 * The request step in runRecvAdThreadJob runs only while enabled, not paused, not destroyed
	 * and not busy.
	 */
	private boolean enabled=true;
	private boolean paused=false;
	private boolean busy;	
	private boolean destroyed;
	
	private String adspaceId;
	public boolean transparent=true;        //是否透明，默认为透明
	
	/**
	 * Leaves adspaceId null until setAdspaceId is called.
	 */
	public AdViewController(Context context){
		super(context);
		this.busy=false;
		this.destroyed=false;
	}
	public AdViewController(Context context, String adspaceId){
		super(context);
		this.busy=false;
		this.destroyed=false;
		this.adspaceId=adspaceId;
	}
	
	private void setImgSize(int width, int height) {
		this.imgWidth=width;
		this.imgHeight=height;
	}
	
	public static void setInstance(AdViewController obj){
		instance=obj;
	}
	
	/**
	 * Stores the id and copies it into the inherited mAdspaceId buffer at once.
	 */
	public final void setAdspaceId(String adspaceId){
		this.adspaceId=adspaceId;
		setupAdspaceId();
	}
	
	@Override
	protected void setupAdspaceId(){
		// Cleared before appending so the buffer holds exactly one id instead of a concatenation.
		mAdspaceId.setLength(0);
		mAdspaceId.append(adspaceId);
	}

	
	/**
	 * Pauses requests only when none of the registered views is VISIBLE; an empty list leaves
	 * count at 0 and pauses too, while one visible view keeps requests running.
	 */
	public final void tryPause(){
		int count=0;
		for (int i=0; i<adViews.size(); i++) {
			if(adViews.get(i).getVisibility()==View.VISIBLE)
				count++;
		}
		if(count<=0) paused=true;
		LogUtil.addLog("tryPause  mIsPaused-->"+paused);
	}
	
	/**
	 * Clears the pause unconditionally; the receive loop sees the change on its next 50 ms poll.
	 */
	public final void tryResume(){
		paused=false;
		LogUtil.addLog("tryResume  mIsPaused-->"+paused);
	}
	
	/**
	 * The view is bound to this controller on every call, even if it is already in the list.
	 */
	public final void addAdView(AdView adView) {
		if(adView!=null){
			if(!adViews.contains(adView)){
				adViews.add(adView);
			}
			adView.setController(this);
		}
	}
	
	public final void removeAdView(AdView adView) {
		if(adView!=null){
			if(adViews.contains(adView))
				adViews.remove(adView);
			// Removing the last view stops the controller; a call for an unregistered view also
			// stops it when the list is already empty.
			if(adViews.size()==0){
				stop();
			}
		}
	}
	
	@Override
	protected void childStop(){
		paused=false;
	}
	
	/**
	 * Blocks further ad requests, because the receive step checks this flag before each request.
	 */
	public final void suspendRecv(){
		destroyed=true;
	}
	
	/**
	 * Re-allows requests and drops the shared handle; adViews is left as it is.
	 */
	public final void release(){
		destroyed=false;
		instance=null;
	}
	
	/**
	 * Replaces the click URL and sets the click mode to "2" whatever it was before.
	 */
	public final void setClickUrl(String clkUrl){
		mAdClickUrl.setLength(0);
		mAdClickUrl.append(clkUrl);
		mSmsType.setLength(0);
		mSmsType.append("2");       //这里直接把点击模式写死成2
	}
	
	/**
	 * Decides whether a touch hit the action button or the background. The button bounds are
	 * percent strings relative to the image, mapped onto the image as drawn: scaled to fit the
	 * view with its aspect ratio kept and centred.
	 */
	public final void handleTouch(AdView adView, MotionEvent event){
		float x=event.getX();
		float y=event.getY();
		
		Rect btnArea=null;
		
		try{
			// With no button type, btnArea stays null and every touch counts as a background
			// click.
			if(mBtnType.length()>0){
				// Values are percentages, so "25" becomes 0.25. Text that does not parse throws,
				// and the outer catch only logs it, so neither the button action nor the
				// background action runs.
				float roundedX=Float.valueOf(mBtnX.toString())/100;
				float roundedY=Float.valueOf(mBtnY.toString())/100;
				float roundedW=Float.valueOf(mBtnW.toString())/100;
				float roundedH=Float.valueOf(mBtnH.toString())/100;
				// Before layout or before an image is decoded, an empty Rect is used;
				// Rect.contains is false for an empty rect, so the touch goes to
				// onClickBackground.
				if(adView.getWidth()==0||adView.getHeight()==0||imgWidth==0||imgHeight==0){
					btnArea=new Rect(0, 0, 0, 0);
				}
				else{
					int realImgBase, realImgOffX, realImgOffY, realImgWidth, realImgHeight;
					double adViewAspectRatio=adView.getWidth()*1.0/adView.getHeight();
					double imgAspectRatio=imgWidth*1.0/imgHeight;
					// The view is wider than the image, so the height fills the view. Example: a
					// 480x100 view (4.8) and a 200x100 image (2.0) give width 100/100*200=200 and
					// offset X (480-200)/2=140.
					if(adViewAspectRatio>imgAspectRatio){
						realImgBase=adView.getHeight();
						realImgWidth=(int)Math.round(realImgBase*1.0/imgHeight*imgWidth);
						realImgOffY=0;
						realImgHeight=realImgBase;
						realImgOffX=(int)Math.round((adView.getWidth()-realImgWidth)/2.0);
					}
					else{
						// The width fills the view. Example: a 480x100 view (4.8) and a 320x50
						// image (6.4) give height 480/320*50=75 and offset Y Math.round(12.5)=13.
						realImgBase=adView.getWidth();
						realImgHeight=(int)Math.round(realImgBase*1.0/imgWidth*imgHeight);
						realImgWidth=realImgBase;
						realImgOffX=0;
						realImgOffY=(int)Math.round((adView.getHeight()-realImgHeight)/2.0);
					}
					// The button origin is the image offset plus a fraction of the drawn size.
					// With offset X 140, drawn width 200 and mBtnX "50", left=140+100=240.
					int top=realImgOffY+Math.round(realImgHeight*roundedY);
					int left=realImgOffX+Math.round(realImgWidth*roundedX);
					int width=Math.round(realImgWidth*roundedW);
					int height=Math.round(realImgHeight*roundedH);
					btnArea=new Rect(left, top, left+width, top+height);
				}
			}
			
			if(btnArea!=null){
				// Touch coordinates are truncated to int before the hit test.
				if(btnArea.contains((int)x,(int)y)){	
					// The button report is queued before the action runs, so it stays queued even
					// if the action then throws.
					setClkTrackStatus(ClickStatus.ESendBtnClkTrack);
					
					// Button types are compared case-insensitively; an unknown type still queues
					// the report but performs no action.
					if((mBtnType.toString()).equalsIgnoreCase("down")){
						logger.writeDebug(Utils.concatString("++ open ",mBtnDownloadUrl," with browser"));
						AdEngine.getAdEngine().openBrowser(mBtnDownloadUrl.toString());
						logger.writeDebug("-- open browser");
					}
					else if((mBtnType.toString()).equalsIgnoreCase("sms")){
						boolean consent=false;
						
						try{
							// The listener decides whether the message is sent; a null listener
							// throws NullPointerException here, which is caught and treated as
							// refusal.
							consent=mAdListener.OnRecvSms(adView,Utils.concatString("SMS:",mBtnSmsContent," To:",mBtnSmsNumber));
						}
						catch(Exception e){
							logger.writeDebug(e.toString());
							consent=false;
						}
						
						// The message goes out only with the app's consent.
						if(consent){
							logger.writeDebug(Utils.concatString("++ send sms to number ",mBtnSmsNumber));
							AdEngine.getAdEngine().sendSms(mBtnSmsNumber.toString(),mBtnSmsContent.toString());
							logger.writeDebug("-- send sms");
						}
					}
					else if((mBtnType.toString()).equalsIgnoreCase("call")){
						logger.writeDebug(Utils.concatString("++ make call to number ",mBtnCallNumber));
						AdEngine.getAdEngine().makeCall(mBtnCallNumber.toString());
						logger.writeDebug("-- make call");
					}
				}
				else{
					// A touch outside the button area opens the ad's own click URL.
					onClickBackground();
				}
			}
			else{
				onClickBackground();
			}
		}
		catch(Exception e){
			String errStr=Utils.concatString("Failed to AdView.onTouchEvent, err = ",e.toString());
			logger.writeDebug(errStr);
		}
	}

	@Override
	protected String readFcParams(){
		return readFcParams("ixrilixFC.fc");
	}

	@Override
	protected void writeFcParams(String content){
		writeFcParams(content,"ixrilixFC.fc");
	}
	
	@Override
	public void onSendActevt(String clkTrackUrl){
		// Hands the tracking URL to an ActionReportTask that AdBootstrap.launch runs.
		LogUtil.addLog("开始发送消息 onSendActevt->"+clkTrackUrl);
		AdBootstrap.launch(new ActionReportTask(this,clkTrackUrl), null);
	}


	@Override
	public void runClkTrackJob(ClkTrackThread thread){
		String strReport=null;
		
		while(!mStop&&!thread.running){
			switch(getClkStateOrdinals()[mClickStatus.ordinal()]){
				// Own click report with code 1; the next state is ESendThdClkTrack even if sending
				// fails, so the third-party reports still go out.
				case 1:{
					logger.writeDebug("++ onSendClkTrack");
					LogUtil.addLog("开始发送点击消息-->1");
					setClkTrackStatus(ClickStatus.EIdle);
					
					try{
						strReport=Utils.concatString(mReportBaseUrl,"1",",0,0,0",setupMaParams());
						mHttpEngine.checkUrl(strReport);
						logger.writeDebug(Utils.concatString("send ClkTrack to ",strReport));
					}
					catch(Exception e){
						String errStr=Utils.concatString("Exceptions in onSendClkTrack, err = ",e.toString());
						logger.writeDebug(errStr);
						LogUtil.addLog("发送点击消息异常");
						Log.e("BannerError", errStr);
					}
					finally{
						setClkTrackStatus(ClickStatus.ESendThdClkTrack);
						logger.writeDebug("-- onSendClkTrack");
						LogUtil.addLog("结束发送点击消息");
					}
					break;
				}
				// Sends one third-party URL per pass, taken from the tail of the list, then
				// re-enters this state. When the list is empty the state stays EIdle and the chain
				// ends; for example, three URLs take three passes.
				case 2:{
					setClkTrackStatus(ClickStatus.EIdle);
					int size=mThdClkTrackList.size();
					logger.writeDebug(Utils.concatString("++ onSendThdClkTrack, Size of list is ",size));
					
					if(size>0){
						try{
							String url=mThdClkTrackList.get(size-1);
							// The URL is removed before the request, so a failing URL is dropped
							// rather than tried again.
							mThdClkTrackList.removeLast();
							mHttpEngine.checkUrl(url);
							logger.writeDebug(Utils.concatString("send ThdClkTrack to ",url));
							LogUtil.addLog("开始发送第三方点击消息");
						}
						catch(Exception e){
							String errStr=Utils.concatString("Failed to onSendThdClkTrack, err = ",e.toString());
							logger.writeDebug(errStr);
							Log.e("BannerError", errStr);
						}
						finally{
							setClkTrackStatus(ClickStatus.ESendThdClkTrack);
							logger.writeDebug("-- onSendThdClkTrack");
							LogUtil.addLog("结束发送第三方点击消息");
						}
					}
					break;
				}
				// Button click report with code 200; finally fills mBtnThdClkTrackList from
				// mBtnThdClkTrack through Utils.splitTrackUrl so that case 4 has URLs to send.
				case 3:{
					logger.writeDebug("++ onSendBtnClkTrack");
					setClkTrackStatus(ClickStatus.EIdle);
					
					try{
						strReport=Utils.concatString(mReportBaseUrl,"200",",0,0,0",setupMaParams());
						mHttpEngine.checkUrl(strReport);
						logger.writeDebug(Utils.concatString("send BtnClkTrack to ",strReport));
						LogUtil.addLog("开始发送ActionButton点击消息-->200");
					}
					catch(Exception e){
						String errStr=Utils.concatString("Exceptions in onSendBtnClkTrack, err = ",e.toString());
						logger.writeDebug(errStr);
						Log.e("BannerError", errStr);
					}
					finally{
						Utils.splitTrackUrl(mBtnThdClkTrack.toString(), mBtnThdClkTrackList);
						setClkTrackStatus(ClickStatus.ESendBtnThdClkTrack);
						logger.writeDebug("-- onSendBtnClkTrack");
						LogUtil.addLog("结束发送ActionButton点击消息");
					}
					break;
				}
				// Same tail-first, one-per-pass scheme as case 2, applied to the button's
				// third-party list.
				case 4:{
					setClkTrackStatus(ClickStatus.EIdle);
					int size=mBtnThdClkTrackList.size();
					logger.writeDebug(Utils.concatString("++ onSendBtnThdClkTrack, Size of list is ",size));
					
					if(size>0){
						try{
							String url=mBtnThdClkTrackList.get(size-1);
							mBtnThdClkTrackList.removeLast();
							mHttpEngine.checkUrl(url);
							logger.writeDebug(Utils.concatString("send btnthdclktrack to ",url));
							LogUtil.addLog("开始发送ActionButton第三方点击消息");
						}
						catch(Exception e){
							String errStr=Utils.concatString("Failed to onSendBtnThdClkTrack, err = ",e.toString());
							logger.writeDebug(errStr);
							Log.e("BannerError", errStr);
						}
						finally{
							setClkTrackStatus(ClickStatus.ESendBtnThdClkTrack);
							logger.writeDebug("-- onSendBtnThdClkTrack");
							LogUtil.addLog("结束发送ActionButton第三方点击消息");
						}
					}
					break;
				}
			}
			// The short sleep keeps the loop from spinning; an interrupt only ends the wait early.
			try {
				Thread.sleep(50);
			} 
			catch (InterruptedException e) {	}
		}
	}

	@Override
	public void runRecvAdThreadJob(RecvAdThread thread){		
		while(!mStop&&!thread.running){
			switch(getRecvStateOrdinals()[mRunState.ordinal()]){
				case 1:{
					// While any gate is closed the state stays EReceiveAd, so the request fires on
					// the first poll after every gate opens.
					if(enabled&&!paused&&!destroyed&&!busy){
						LogUtil.addLog("开始接收 Time: " + LogUtil.getNowTime());
						LogUtil.addLog("开始 banner onReceiveAd");
						logger.writeDebug("++ onReceiveAd");
						// Set to idle before the network call, so the next pass does not start a
						// second request.
						setRecvAdStatus(RecvAdStatus.EIdle);
						InputStream input=null;
						
						try{
							String reqStr=null;
							// Debug mode builds the request from config and posts to
							// AdConstants.serverUrl; when the builder returns null, no request is
							// made and input stays null for readAdserverInfoJson.
							if(AdManager.getDebugMode()){
								reqStr=setupAdserverUrlFromConfig();
								if(reqStr!=null){
									LogUtil.addLog("请求地址-->"+AdConstants.serverUrl);
									logger.writeDebug(Utils.concatString("AdserverUrl:", reqStr));
									setupAdspaceId();
									input=mHttpEngine.postRequest(AdConstants.serverUrl,reqStr);
								}
							}
							else{
								LogUtil.addLog("请求地址-->http://ads.example/a.htm");
								reqStr=setupAdserverUrl();
								logger.writeDebug(Utils.concatString("AdserverUrl:", reqStr));
								input=mHttpEngine.postRequest("http://ads.example/a.htm",reqStr);
							}
							readAdserverInfoJson(input);
							// A server value of "0" turns transparency off; no shown code sets it
							// back to true, so once false it stays false.
							if(mIsTransparent.toString().equalsIgnoreCase("0")){
								transparent=false;
							}
							// Unless a local interval is forced, the server refresh time in
							// seconds replaces the global interval; text that does not parse falls
							// back to defaultInterval.
							if(!AdManager.useLocalInterval){
								try {
									AdManager.refershinterval = Integer.valueOf(mRefTime.toString());
								} catch(NumberFormatException e) {
									AdManager.refershinterval = AdManager.defaultInterval;
								}
							}
							LogUtil.addLog("刷新时间为-->"+AdManager.refershinterval);
							
							// Text ads skip material loading and go straight to display through
							// message 1.
							if(AdType.EAdTXT==mAdModel){
								sendMessage(1, mTxtLnkText.toString());
							}
							else if(AdType.EAdJPG==mAdModel || AdType.EAdPNG==mAdModel || AdType.EAdGIF==mAdModel){
								loadLocalBannerImgList();
								setRecvAdStatus(RecvAdStatus.EGetImgMaterial);
							}
							//添加view上html5的支持
							else if (AdType.EAdHTML5 == mAdModel || AdType.EAdIHTML5 == mAdModel) {
								// The page URL is probed with an HTTP request. Only a 200 response
								// leads to display; any other code, or an exception, reports
								// failure through message 2.
								String webViewUrl = mImgAddr.toString();
								if (webViewUrl != null && !webViewUrl.equals("")) {
									try {
										URL url = new URL(webViewUrl);
										HttpURLConnection hstatus = (HttpURLConnection)url.openConnection();
										if (hstatus.getResponseCode() == 200) {
											 sendMessage(1,url);
										} else {
											LogUtil.addLog("webView url is error");
											 sendMessage(2,"url is wrong");
										}
												hstatus.disconnect();
									} catch(Exception e) {
										sendMessage(2,"url is wrong");
									}
								} else {
									LogUtil.addLog("webView url is null");
									sendMessage(2,"url is null");
								}
							}
							else{
								// An unknown model counts as a failure; the catch below posts
								// message 2 with this text.
								throw new Exception("Invalidate mAdModel，可能因为不在广告定向区域，所以Banner广告位上现在没有可供展示的广告");
							}
							// The track lists are filled only after the response was handled
							// without an exception.
							Utils.splitTrackUrl(mThdClkTrack.toString(), mThdClkTrackList);
							Utils.splitTrackUrl(mThdImpTrack.toString(), mThdImpTrackList);
							Utils.splitTrackUrl(mBtnThdClkTrack.toString(), mBtnThdClkTrackList);
						}
						catch(Exception e){
							String errStr=Utils.concatString("Exceptions in onReceiveAd, err = ",e.toString());
							sendMessage(2,errStr);
							logger.writeDebug(errStr);
							Log.e("BannerError", errStr);
							LogUtil.addLog("异常 onReceiveAd------------------>");
						}
						finally{
							// The stream is closed on every path; closeStream gets null when no
							// request was made.
							mHttpEngine.closeStream(input);
							input=null;
							logger.writeDebug("-- onReceiveAd");
							LogUtil.addLog("结束 banner onReceiveAd");
						}
					}
					break;
				}
				// The image is loaded on this background thread, and the decoded result is handed
				// to the handler.
				case 3:{
					loadImgMaterial();
					break;
				}
				// Own impression report with code 2; it moves on to third-party impressions even
				// if sending fails.
				case 4:{
					logger.writeDebug("++ onSendImpTrack");
					LogUtil.addLog("开始发送印象数给AdServer-->2");
					
					try{
						String strReport=Utils.concatString(mReportBaseUrl.toString(),"2",",0,0,0",setupMaParams());
						mHttpEngine.checkUrl(strReport);
						logger.writeDebug(Utils.concatString("send ImpTrack to ",strReport));
					}
					catch(Exception e){
						String errorStr=Utils.concatString("Exceptions in onSendImpTrack, err = ",e.toString());
						logger.writeDebug(errorStr);
						Log.e("BannerError", errorStr);
					}
					finally{
						setRecvAdStatus(RecvAdStatus.ESendThdImpTrack);
						logger.writeDebug("-- onSendImpTrack");
						LogUtil.addLog("结束发送印象数给AdServer");
					}
					break;
				}
				// Sends one third-party impression per pass from the tail of the list. Once the
				// list is empty, message 3 requests the refresh, unless the interval equals
				// noInterval; then the state stays EIdle and no refresh happens.
				case 5:{
					setRecvAdStatus(RecvAdStatus.EIdle);
					int size=mThdImpTrackList.size();
					logger.writeDebug(Utils.concatString("++ onSendThdImpTrack, Size of list is ",size));
					
					if(size>0){
						try{
							String url=mThdImpTrackList.get(size-1);
							mThdImpTrackList.removeLast();
							mHttpEngine.checkUrl(url);
							logger.writeDebug(Utils.concatString("send ThdImpTrack to ",url));
							LogUtil.addLog("开始发送第三方印象数");
						}
						catch(Exception e){
							String errStr=Utils.concatString("Failed to onSendThdImpTrack, err = ",e.toString());
							logger.writeDebug(errStr);
							Log.e("BannerError", errStr);
							LogUtil.addLog("异常 发送第三方印象数");
						}
						finally{
							setRecvAdStatus(RecvAdStatus.ESendThdImpTrack);
							LogUtil.addLog("结束发送第三方印象数");
						}
					}
					else{
						if(AdManager.refershinterval != AdManager.noInterval)
							sendMessage(3, "RefreshAd");
					}
					
					logger.writeDebug("-- onSendThdImpTrack");
					break;
				}
				// Waits refershinterval seconds, then returns to EReceiveAd; for example, an
				// interval of 30 sleeps 30000 ms. The sleep blocks this loop, so mStop is checked
				// only after it ends.
				case 6:{
					logger.writeDebug("++ onRefreshAd");
					LogUtil.addLog("开始准备刷新banner");
					//读取刷新间隔失败时使用的延迟（秒）
					int delay=30;
					try{
						delay=AdManager.refershinterval;
					} catch(Exception e) {
						delay=AdManager.defaultInterval;
					} finally {
						try{
							Thread.sleep(delay * 1000);
						} catch(Exception e) {
						} finally {
							// Set in finally, so an interrupted sleep still leads to the next
							// request.
							setRecvAdStatus(RecvAdStatus.EReceiveAd);
							logger.writeDebug(Utils.concatString("-- onRefreshAd, delay = ", delay));
							LogUtil.addLog("结束准备刷新banner");
						}
					}
					break;
				}
			}
			try {
				Thread.sleep(50);
			} 
			catch (InterruptedException e) {	}
		}
	}

	/**
	 * Copies the image into a timestamped .tmp file under bannerImgDir, records it in
	 * localImgPaths, saves the index and returns a stream over the saved file. If saving fails, a
	 * network stream is returned instead, so the caller still gets data.
	 */
	private InputStream downloadBannerImg(String imgUrl) throws Exception {
		InputStream inStream = null;
		boolean err=false;
		
		try {
			LogUtil.addLog("开始下载素材 ");
			logger.writeDebug(Utils.concatString("++ start to download Banner Img file",imgUrl));
			
			//创建一个保存image的目录
			File dir = new File(AdConstants.bannerImgDir);
			if(!dir.exists()) dir.mkdirs();
			
			//下载文件
			inStream = mHttpEngine.fetchStream(imgUrl);			
			
			// If the directory could not be created, the network stream itself is returned without
			// caching.
			if (dir.exists()) {
				// The name is the current time to the second plus "bnImg.tmp"; two downloads in
				// the same second share a name, so any older file with that name is deleted first.
				File tmpFile = new File(dir, Utils.concatString(Utils.getNowTime("yyyyMMddHHmmss"),"bnImg.tmp"));
				if(tmpFile.exists()) tmpFile.delete();
				FileOutputStream fos=null;
				try {
					fos = new FileOutputStream(tmpFile);
					int count = -1;
					byte[] buffer = new byte[16*1024];
					// err becomes true after the first write and marks that data has been read
					// from the network stream.
					while ((count = inStream.read(buffer)) > 0) {
						fos.write(buffer, 0, count);
						err=true;
					}
				} 
				catch (Exception e) {
					LogUtil.addLog("异常1  downLoadAndSaveImg------------------>");
					e.printStackTrace();
					if(tmpFile!=null) {
						if(tmpFile.exists()) tmpFile.delete();
					}
					// The partial file is removed and the exception rethrown to the outer catch.
					throw e;
				}
				finally{
					// The network stream is closed only after data was read from it; the outer
					// catch returns a stream that is still unread.
					if(err){
						mHttpEngine.closeStream(inStream);
					}
					Utils.closeStream(fos);
					fos=null;
				}
				
				// The index is updated only after a complete copy, because a failed copy rethrows
				// before reaching this line.
				localImgPaths.put(imgUrl, tmpFile.getAbsolutePath());
				saveLocalBannerImgList();
				inStream=new FileInputStream(tmpFile.getAbsolutePath());
			}
		}
		catch(Exception e){
			LogUtil.addLog("异常2 downLoadAndSaveImg------------------>");
			String errStr=Utils.concatString("Failed to download Banner Img file, err = ",e.toString());
			logger.writeDebug(errStr);
			Log.e("BannerError", errStr);
			//未写入任何数据时直接返回网络流，否则重新获取
			if(!err&&inStream!=null){
				return inStream;
			}
			return mHttpEngine.fetchStream(imgUrl);
		}
		catch(Error e){
			if(err||inStream==null){
				mHttpEngine.fetchStream(imgUrl);
			}
			throw e;
		}
		
		// Reached with a null stream only when the first fetch produced null; the fetch is then
		// made again.
		if(inStream==null){
			inStream=mHttpEngine.fetchStream(imgUrl);
		}
		return inStream;
	}
	
	/*---------------------------------------------------------------------
	 * 加载远端和本地的素材
	 *---------------------------------------------------------------------*/
	private void loadImgMaterial(){
		LogUtil.addLog("开始  得到素材onGetImgMaterial");
		logger.writeDebug("++ onGetImgMaterial");
		// Set to idle first so the receive loop does not call this again while it runs; the next
		// state comes from handleMessage through message 1 or message 2.
		setRecvAdStatus(RecvAdStatus.EIdle);
		InputStream inStream = null;
		
		try{
			String imgUrl=mImgAddr.toString();
			
			//判断图片来自于远端还是本地
			if(AdType.EAdNONE!=mAdModel && AdType.EAdTXT!=mAdModel){
				// A cached file is reused when its URL was loaded by loadLocalBannerImgList or
				// saved by an earlier download.
				if(!localImgPaths.containsKey(imgUrl)){
					inStream = downloadBannerImg(imgUrl);
					logger.writeDebug("++ load remote banner img");
				}
				else{
					inStream = new FileInputStream(localImgPaths.get(imgUrl));
					logger.writeDebug("++ load local banner img");
				}
			}
	
			if(AdType.EAdJPG == mAdModel){
				Bitmap bitmap = Utils.convertStreamToBitmap(inStream);
				if(bitmap!=null){
					// The size is stored before posting, so handleTouch maps the button against
					// the image now shown.
					setImgSize(bitmap.getWidth(), bitmap.getHeight());
					sendMessage(1, bitmap);
				}
				else{
					sendMessage(2, "JPG AdMaterial is null");
				}
			}
			else if(AdType.EAdPNG == mAdModel){
				Bitmap bitmap =Utils.convertStreamToBitmap(inStream);
				if(bitmap!=null){
					setImgSize(bitmap.getWidth(), bitmap.getHeight());
					sendMessage(1, bitmap);
				}
				else{
					sendMessage(2, "PNG AdMaterial is null");
				}
			}
			else if(AdType.EAdGIF == mAdModel){
				// GIF bytes are read fully into memory, one byte at a time, before decoding.
				ByteArrayOutputStream outstream=new ByteArrayOutputStream();
				int ch;
				while ((ch=inStream.read()) != -1) {
					outstream.write(ch);
				}
				byte[] imgData=outstream.toByteArray();
				if(imgData!=null){
					AnimatedImage animatedImg=AnimatedImage.decode(imgData);
					setImgSize(animatedImg.getWidth(), animatedImg.getHeight());
					sendMessage(1, animatedImg);
				}
				outstream.close();
			}
		}
		catch(Exception e){
			LogUtil.addLog("异常  onGetImgMaterial------------------>");
			String errStr=Utils.concatString("Failed to get ad material, err = ",e.toString());
			if(errStr.contains("Null"))
				errStr+=1;
			// Failures go out through message 2, so listeners are told and a refresh is scheduled.
			sendMessage(2, errStr);
			logger.writeDebug(errStr);
			Log.e("BannerError", errStr);
		}
		finally{
			// closeStream gets null when no stream was opened.
			mHttpEngine.closeStream(inStream);
			LogUtil.addLog("结束  得到素材onGetImgMaterial");
			logger.writeDebug(Utils.concatString("-- onGetImgMaterial, AdModel = ",mAdModel));
		}
	}

	/**
	 * Deletes each file in bannerImgDir whose absolute path is not a value in localImgPaths. It
	 * therefore relies on the index being loaded first; with an empty map, every cached image is
	 * deleted.
	 */
	private void cleanOldBannerFiles(){
		File dir = new File(AdConstants.bannerImgDir);
		if(dir.exists()){
			File[] subFiles=dir.listFiles();
			File needDelete=null;
			for(int i=0; i<subFiles.length; i++){
				needDelete=subFiles[i];
				//检入文件路径和缓存中的是否相同，不相同则删除该文件
				if(!localImgPaths.containsValue(needDelete.getAbsolutePath())){
					needDelete.delete();
				}
			}
		}
		else
			return;
	}
	
	/**
	 * Rebuilds localImgPaths from ixrilixBNImgs.fc, keeping entries whose file exists and whose
	 * name Utils.isCachedFileTimeout does not reject, then prunes the directory.
	 */
	private void loadLocalBannerImgList(){
		logger.writeDebug("loadLocalBannerImgList");
		FileInputStream fis =null;
		InputStreamReader isr=null;
		
		try{
			// A missing index file has length 0 and openFileInput throws FileNotFoundException;
			// the catch logs it and the map keeps its current entries.
			char[] readCharArray=new char[(int) mContext.getFileStreamPath("ixrilixBNImgs.fc").length()];
			fis = mContext.openFileInput("ixrilixBNImgs.fc");
			isr = new InputStreamReader(fis);
			isr.read(readCharArray);
			String fileContent=new String(readCharArray);
			
			// Cleared only after the file was read, so an open or read failure keeps the current
			// entries.
			localImgPaths.clear();
			// split drops the empty string after the final newline, so the trailing separator
			// written by saveLocalBannerImgList adds no extra line.
			String[] tokens = fileContent.split("\n");
			for(int i=0; i<tokens.length; i++){
				String tempToken = tokens[i];
				// A line without the "|||" delimiter gives index -1, and substring throws, which
				// ends parsing of the remaining lines.
				int delimIndex=tempToken.indexOf("|||");
				
				String key=tempToken.substring(0, delimIndex);
				String value=tempToken.substring(delimIndex+3);
				
				File file=new File(value);
				if (file.exists() && !Utils.isCachedFileTimeout(file.getName())) {
					localImgPaths.put(key, value);
				}
			}
		}
		catch(Exception e){
			logger.writeDebug(Utils.concatString("Exceptions in loadLocalBannerImgList , err = ", e.toString()));
		}
		finally{
			// Pruning runs in finally, so it follows both a rebuilt map and one left unchanged.
			try {
				if(isr!=null) isr.close();
				if(fis!=null) fis.close();
				//删除文件
				cleanOldBannerFiles();
			} catch (IOException e) {
				logger.writeDebug(Utils.concatString("Exceptions in loadLocalBannerImgList , err = ", e.toString()));
			}
		}
		
	}
	
	/**
	 * Rewrites the whole index file in private mode, one "url|||path" line per map entry in
	 * HashMap order; failures are only logged, and whatever was already written stays.
	 */
	private void saveLocalBannerImgList(){
		logger.writeDebug("saveLocalBannerImgList");
		FileOutputStream fos =null;
		OutputStreamWriter osw=null;
		
		try{
			fos = mContext.openFileOutput("ixrilixBNImgs.fc",Context.MODE_PRIVATE);
			osw = new OutputStreamWriter(fos);
			Object[] keySet=localImgPaths.keySet().toArray();
			for(int i=0; i<keySet.length; i++){
				String key=(String)keySet[i];
				osw.write(key);
				osw.write("|||");
				osw.write(localImgPaths.get(key));
				osw.write("\n");
			}
			osw.flush();
		}
		catch(Exception e){
			logger.writeDebug(Utils.concatString("Exceptions in saveLocalBannerImgList, err = ", e.toString()));
		}
		finally{
			try {
				if(osw!=null) osw.close();
				if(fos!=null) fos.close();
			} catch (IOException e) {	}
		}
		return;
	}
	
	@Override
	public void onClickBackground(){
		LogUtil.addLog("开始点击 onClick");
		logger.writeDebug("++ onClick");
		logger.writeDebug(Utils.concatString("++ open ",mAdClickUrl," with browser"));
		AdEngine.getAdEngine().openBrowser(mAdClickUrl.toString(),this);
		logger.writeDebug("-- open browser");
		
		// The list is filled before the status changes, so the third-party step finds its URLs.
		Utils.splitTrackUrl(mThdClkTrack.toString(), mThdClkTrackList);
		
		// The own click report goes first; its third-party tracks follow it.
		setClkTrackStatus(ClickStatus.ESendClkTrack);
		logger.writeDebug("-- onClick");
		LogUtil.addLog("结束点击 onClick");
	}
	
	@Override
	public void onTouchEvent(View adttView){
		if(mBtnType.toString().length()>0){
			setClkTrackStatus(ClickStatus.ESendBtnClkTrack);
			if((mBtnType.toString()).equalsIgnoreCase("down")){
				logger.writeDebug(Utils.concatString("++ open ",mBtnDownloadUrl," with browser"));
				AdEngine.getAdEngine().openBrowser(mBtnDownloadUrl.toString());
				logger.writeDebug("-- open browser");
			}
			else if((mBtnType.toString()).equalsIgnoreCase("sms")){
				boolean consent=false;
				
				try{
					// If the view passed in is not an AdView, the cast throws ClassCastException,
					// which is caught and treated as refusal.
					consent=mAdListener.OnRecvSms((AdView) adttView,Utils.concatString("SMS:",mBtnSmsContent," To:",mBtnSmsNumber));
				}
				catch(Exception e){
					logger.writeDebug(e.toString());
					consent=false;
				}
				
				// The message goes out only with the app's consent.
				if(consent){
					logger.writeDebug(Utils.concatString("++ send sms to number ",mBtnSmsNumber));
					AdEngine.getAdEngine().sendSms(mBtnSmsNumber.toString(),mBtnSmsContent.toString());
					logger.writeDebug("-- send sms");
				}
			}
			else if((mBtnType.toString()).equalsIgnoreCase("call")){
				logger.writeDebug(Utils.concatString("++ make call to number ",mBtnCallNumber));
				AdEngine.getAdEngine().makeCall(mBtnCallNumber.toString());
				logger.writeDebug("-- make call");
			}
		}
	}
	
	@Override
	public void onHtmlPageLoaded(){
		mHasAd=true;
		setRecvAdStatus(RecvAdStatus.ESendImpTrack);
		logger.writeDebug("-- onDisplayAd");
	}
	
	 /*---------------------------------------------------------------------
	 * 处理消息队列中的消息
	 *---------------------------------------------------------------------*/	
	@Override
	public boolean handleMessage(Message msg){
		if(msg!=null){
			switch(msg.what){
				case 1:{	//收到广告素材
					if(mAdListener!=null){
						Iterator<AdView> it = adViews.iterator();
						while(it.hasNext()){
							AdView tmp = it.next();
							// mRefreshAd selects the callback: it is false before the first
							// display and set to true below, so every later load reports as a
							// refresh.
							if(mRefreshAd){
								try {
									mAdListener.onRefreshAd(tmp);
								} 
								catch (Exception e) {
									logger.writeDebug(e.toString());
								}
							}else{
								try {
									mAdListener.onReceiveAd(tmp);
								} 
								catch (Exception e) {
									logger.writeDebug(e.toString());
								}
							}
						}
					}
					
					LogUtil.addLog("开始展示广告 mAdModel->"+mAdModel);
					logger.writeDebug(Utils.concatString("++ onDisplayAd, mAdModel = ",mAdModel));
					
					AnimatedImage gifImg=null;
					Bitmap jpgpngImg=null;
					mRefreshAd = true;
					
					// With no views the ad is dropped, and the cycle goes straight to the refresh
					// wait without impressions.
					if(adViews==null||adViews.size()==0){
						logger.writeDebug(Utils.concatString("Failed to DisplayAd, err = ","no AdView is visible"));
						mHasAd=false;
						setRecvAdStatus(RecvAdStatus.ERefreshAd);
						break;
					}
					Iterator<AdView> it = adViews.iterator();
					while(it.hasNext()){
						AdView tmp = it.next();
						try {
							if(AdType.EAdTXT == mAdModel){
								tmp.setContent(mTxtLnkText.toString());
							}else if(AdType.EAdJPG == mAdModel || AdType.EAdPNG == mAdModel){
								jpgpngImg=(Bitmap)msg.obj;
								// Each view gets its own mutable copy, so the shared original can
								// be recycled after the loop.
								tmp.setContent(jpgpngImg.copy(jpgpngImg.getConfig(), true));
							}else if(AdType.EAdGIF == mAdModel){
								gifImg=(AnimatedImage)msg.obj;
								tmp.setContent(gifImg.copy());
							}
							else if(AdType.EAdHTML5 == mAdModel){
								tmp.setContent_html5(mImgAddr.toString());
							}
							else if(AdType.EAdIHTML5 == mAdModel){
								tmp.setContent_ihtml5(mImgAddr.toString());
							}
						} 
						catch(Exception e) {
							Log.e("BannerError", Utils.concatString("Failed to DisplayAd, err = ",e.toString()));
							LogUtil.addLog("异常  onDisplayAd---------------->");
						}
					}
					// The image from msg.obj is recycled once every view holds its copy.
					if(jpgpngImg!=null){
						jpgpngImg.recycle();
					}
					
					if(gifImg!=null){
						gifImg.recycle();
					}
					
					// Impressions start here for every model except HTML5, which waits for
					// onHtmlPageLoaded.
					if(AdType.EAdHTML5 != mAdModel && AdType.EAdIHTML5 != mAdModel) {							
						mHasAd=true;
						setRecvAdStatus(RecvAdStatus.ESendImpTrack);
						logger.writeDebug("-- onDisplayAd");
					}
					LogUtil.addLog("结束展示图片 mAdModel->"+mAdModel);
					break;
				}
				case 3:{	//刷新广告
					setRecvAdStatus(RecvAdStatus.ERefreshAd);
					break;
				}
				case 2:{	//接收广告失败
					//接口回调
					if(mAdListener!=null){
						Iterator<AdView> it = adViews.iterator();
						while(it.hasNext()){
							AdView tmp = it.next();
							if(mRefreshAd){
								try {
									mAdListener.onFailedToRefreshAd(tmp);
								} 
								catch (Exception e) {
									logger.writeDebug(e.toString());
								}
							}else{
								try {
									mAdListener.onFailedToReceiveAd(tmp);
								} 
								catch (Exception e) {
									logger.writeDebug(e.toString());
								}
							}
						}
					}
					mHasAd=false;
					// Same interval rule as in the receive step, so the refresh wait uses the
					// server value after a failure too.
					if(!AdManager.useLocalInterval){
						try {
							AdManager.refershinterval = Integer.valueOf(mRefTime.toString());
						} catch(NumberFormatException e) {
							AdManager.refershinterval = AdManager.defaultInterval;
						}
					}
					// With noInterval no refresh is scheduled, and the receive loop stays idle.
					if(AdManager.refershinterval != AdManager.noInterval)
						setRecvAdStatus(RecvAdStatus.ERefreshAd);
					break;
				}
			}
		}
		
		if(msg!=null){
			// Drops any queued messages with the same code, so a burst of one code is handled
			// once.
			mMsgHandler.removeMessages(msg.what);
		}
		
		return true;
	}
	
	/**
	 * Cached table from RecvAdStatus ordinal to the case number used in runRecvAdThreadJob;
	 * ordinals that are not mapped read 0 and match no case.
	 */
	private static int[] recvStateOrdinals;
	/**
	 * Built on the first call and reused afterwards. Each entry is guarded against
	 * NoSuchFieldError, so a constant missing from RecvAdStatus at run time leaves its slot at 0.
	 * Example: EReceiveAd maps to 1 and EIdle to 17, which no case handles.
	 */
	private static int[] getRecvStateOrdinals() {
		int[] j = recvStateOrdinals;
		if(j!=null)
			return j;
		else{
			j=new int[RecvAdStatus.values().length];
			
			try{
				j[RecvAdStatus.EReceiveAd.ordinal()] = 1;
			}
			catch(NoSuchFieldError nsfe){
				;
			}
			
			try{
				j[RecvAdStatus.EGetShrinkFSImgMaterial.ordinal()] = 2;
			}
			catch(NoSuchFieldError nsfe){
				;
			}
			
			try{
				j[RecvAdStatus.EGetImgMaterial.ordinal()] = 3;
			}
			catch(NoSuchFieldError nsfe){
				;
			}
			
			try{
				j[RecvAdStatus.ESendImpTrack.ordinal()] = 4;
			}
			catch(NoSuchFieldError nsfe){
				;
			}
			
			try{
				j[RecvAdStatus.ESendThdImpTrack.ordinal()] = 5;
			}
			catch(NoSuchFieldError nsfe){
				;
			}
			
			try{
				j[RecvAdStatus.ERefreshAd.ordinal()] = 6;
			}
			catch(NoSuchFieldError nsfe){
				;
			}
			
			try{
				j[RecvAdStatus.ESendShrinkFSImpTrack.ordinal()] = 7;
			}
			catch(NoSuchFieldError nsfe){
				;
			}
			
			try{
				j[RecvAdStatus.ESendShrinkFSThdImpTrack.ordinal()] = 8;
			}
			catch(NoSuchFieldError nsfe){
				;
			}
			
			try{
				j[RecvAdStatus.ESendVideoStartedImpTrack.ordinal()] = 9;
			}
			catch(NoSuchFieldError nsfe){
				;
			}					
			
			try{
				j[RecvAdStatus.ESendVideoStartedThdImpTrack.ordinal()] = 10;
			}
			catch(NoSuchFieldError nsfe){
				;
			}
			
			try{
				j[RecvAdStatus.ESendVideoEndedImpTrack.ordinal()] = 11;
			}
			catch(NoSuchFieldError nsfe){
				;
			}
			
			try{
				j[RecvAdStatus.ESendVideoEndedThdImpTrack.ordinal()] = 12;
			}
			catch(NoSuchFieldError nsfe){
				;
			}
			
			try{
				j[RecvAdStatus.ESendFullScreenStartedTrack.ordinal()] = 13;
			}
			catch(NoSuchFieldError nsfe){
				;
			}
			
			try{
				j[RecvAdStatus.ESendFullScreenImpTrack.ordinal()] = 14;
			}
			catch(NoSuchFieldError nsfe){
				;
			}
			
			try{
				j[RecvAdStatus.ESendFullScreenThdImpTrack.ordinal()] = 15;
			}
			catch(NoSuchFieldError nsfe){
				;
			}
			
			try{
				j[RecvAdStatus.ESendFullScreenEndedTrack.ordinal()] = 16;
			}
			catch(NoSuchFieldError nsfe){
				;
			}
			
			try{
				j[RecvAdStatus.EIdle.ordinal()] = 17;
			}
			catch(NoSuchFieldError nsfe){
				;
			}
			
			recvStateOrdinals=j;
			return j;
		}
	}
	
	/**
	 * Cached table from ClickStatus ordinal to the case number used in runClkTrackJob; only
	 * numbers 1 to 4 have cases there.
	 */
	private static int[] clkStateOrdinals;
	/**
	 * Same lazy, guarded scheme as getRecvStateOrdinals. EIdle maps to 14 and the shrink, video
	 * and full-screen states map to 5 to 13, all of which leave the click loop only sleeping.
	 */
	private static int[] getClkStateOrdinals() {
		int[] j = clkStateOrdinals;
		if(j!=null)
			return j;
		else{
			j=new int[ClickStatus.values().length];
			
			try{
				j[ClickStatus.ESendClkTrack.ordinal()] = 1;
			}
			catch(NoSuchFieldError nsfe){
				;
			}
			
			try{
				j[ClickStatus.ESendThdClkTrack.ordinal()] = 2;
			}
			catch(NoSuchFieldError nsfe){
				;
			}
			
			try{
				j[ClickStatus.ESendBtnClkTrack.ordinal()] = 3;
			}
			catch(NoSuchFieldError nsfe){
				;
			}
			
			try{
				j[ClickStatus.ESendBtnThdClkTrack.ordinal()] = 4;
			}
			catch(NoSuchFieldError nsfe){
				;
			}
			
			try{
				j[ClickStatus.ESendShrinkFSClkTrack.ordinal()] = 5;
			}
			catch(NoSuchFieldError nsfe){
				;
			}
			
			try{
				j[ClickStatus.ESendShrinkFSThdClkTrack.ordinal()] = 6;
			}
			catch(NoSuchFieldError nsfe){
				;
			}
			
			try{
				j[ClickStatus.ESendVideoClkTrack.ordinal()] = 7;
			}
			catch(NoSuchFieldError nsfe){
				;
			}
			
			try{
				j[ClickStatus.ESendVideoThdClkTrack.ordinal()] = 8;
			}
			catch(NoSuchFieldError nsfe){
				;
			}
			
			try{
				j[ClickStatus.ESendVideoCloseClkTrack.ordinal()] = 9;
			}
			catch(NoSuchFieldError nsfe){
				;
			}
			
			try{
				j[ClickStatus.ESendVideoCloseThdClkTrack.ordinal()] = 10;
			}
			catch(NoSuchFieldError nsfe){
				;
			}
			
			try{
				j[ClickStatus.ESendFullScreenClkTrack.ordinal()] = 11;
			}
			catch(NoSuchFieldError nsfe){
				;
			}
			
			try{
				j[ClickStatus.ESendFullScreenClkThdTrack.ordinal()] = 12;
			}
			catch(NoSuchFieldError nsfe){
				;
			}
			
			try{
				j[ClickStatus.ESendFullScreenCloseTrack.ordinal()] = 13;
			}
			catch(NoSuchFieldError nsfe){
				;
			}
			
			try{
				j[ClickStatus.EIdle.ordinal()] = 14;
			}
			catch(NoSuchFieldError nsfe){
				;
			}
			
			clkStateOrdinals=j;
			return j;
		}
	}
}
