/*
 * Base class for ad controllers. start() loads an optional debug config, records device
 * identifiers, opens file logs and launches the receive-ad and click-track threads, plus a
 * location thread when enabled; stop() clears the run flags and then calls childStop. Each ad
 * response is parsed (XML in readAdserverInfo, JSON in readAdserverInfoJson) into the shared
 * StringBuffer fields after resetAdserverInfo empties them, and the type string is then mapped to
 * mAdModel. setupAdserverUrl builds the next request query from the ad space id, device data,
 * location, size and AdManager settings. Messages from sendMessage go to the Handler that initView
 * creates with this object as its callback.
 */
package com.ixrilix.controllers;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;

import com.ixrilix.AdConstants;
import com.ixrilix.AdListener;
import com.ixrilix.AdManager;
import com.ixrilix.AdType;
import com.ixrilix.AdserverParser;
import com.ixrilix.ClickStatus;
import com.ixrilix.FileLogger;
import com.ixrilix.Gender;
import com.ixrilix.HttpUtil;
import com.ixrilix.LocationCollector;
import com.ixrilix.LogUtil;
import com.ixrilix.RecvAdStatus;
import com.ixrilix.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public abstract class BaseController implements Handler.Callback {
	/**
	 * Static, so one flag is shared by every controller; start() reads it together with mLbsThread
	 * to decide whether to launch another location thread.
	 */
	static protected boolean mIsLBSThreadRun = false;
	protected LbsThread mLbsThread;
	/**
	 * Posts a type 1 location request. When the reply's "et" is 0, it stores "lon" and "lat" in
	 * Longitude and Latitude. With "et" 1 or any other value, the old coordinates stay (0.0 until
	 * first set). A null stream, an IO error or a missing key is only logged.
	 */
	final void getLbsJson(){
		InputStream is = requestPostLbs(1);
		if (null == is) {
			LogUtil.addLog("Lbs getLbsJson 异常");
			return;
		}
        // No charset is given, so the reply is decoded with the platform default charset.
        BufferedReader in = new BufferedReader(new InputStreamReader(is));
        StringBuffer buffer = new StringBuffer();
        try {
			String line = "";     
			while ((line = in.readLine()) != null){
			  buffer.append(line);
			}
			// Lines are joined without separators, which is enough for JSON because newlines
			// between tokens are only whitespace.
			JSONObject obj = new JSONObject(buffer.toString());
			int et = obj.getInt("et");
			if(1 == et){
				LogUtil.addLog("Lbs getLbsJson 异常");
			}else if(0 == et){
				Longitude = obj.getDouble("lon");
				Latitude = obj.getDouble("lat");
			}
			LogUtil.addLog("getLbsJson et = " + et + ",Longitude = " + Longitude + ",Latitude = " + Latitude);
		} catch (IOException e) {
			LogUtil.addLog("Lbs getLbsJson 异常");
			e.printStackTrace();
		} catch (JSONException e) {
			LogUtil.addLog("Lbs getLbsJson 异常");
			e.printStackTrace();
		} finally {
			// Closing the reader also closes the HTTP input stream under it.
			HttpUtil.closeStream(in);
		}
	}
	
	/**
	 * Returns the response body only when the HTTP status is 200. Any other status, and any
	 * exception while connecting or writing, gives null, so every caller must handle a null
	 * stream.
	 */
	private InputStream requestPostLbs(final int type) {
		InputStream inputStream = null;
		try {
			URL url;
			if(AdManager.getDebugMode()){
				url = new URL(AdConstants.debugLbsUrl);
			}else{
				url = new URL("http://ads.example/lbs.htm");
			}
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");
			String params;
			// Only type 1 sends the collected location JSON; every other type posts an empty json
			// field, for example "type=2&json=".
			if(1 == type){
				LocationCollector lc = new LocationCollector(mContext);
				params = lc.buildJson();
			}else {
				params = "";
			}
			String content = String.format("type=%s&json=%s", String.valueOf(type),params);
			byte[] bypes = content.getBytes("utf-8");
			connection.setRequestProperty( "Connection", "close" );
			connection.setRequestProperty("Charset", "UTF-8");
			OutputStream os = connection.getOutputStream();
			os.write(bypes);
			os.close();
			// getResponseCode waits until the request body has been sent and the status line has
			// been read.
			int code = connection.getResponseCode();
			if (200 == code) {
				inputStream = connection.getInputStream();
			}
		} catch (Exception e) {
		} 
		return inputStream;
	}
	
	/**
	 * Posts a type 2 request and stores the reply's "rt" in the global AdConstants.timeoutSeconds.
	 * Any failure falls back to 15. That includes a null stream, since InputStreamReader throws
	 * NullPointerException on null, as well as bad JSON or a missing "rt".
	 */
	final void setLbsRTJson(){
        try {
			InputStream is = requestPostLbs(2);
			BufferedReader in = new BufferedReader(new InputStreamReader(is));
			StringBuffer buffer = new StringBuffer();
			String line = "";     
			while ((line = in.readLine()) != null){
			  buffer.append(line);
			}
			in.close();
			JSONObject obj = new JSONObject(buffer.toString());
			int rt = obj.getInt("rt");
			LogUtil.addLog("getLbsRTJson rt = " + rt);
			AdConstants.timeoutSeconds = rt;
		} catch (Exception e) {
			AdConstants.timeoutSeconds = 15;
			e.printStackTrace();
		}
	}
	
	/**
	 * Static, so setAdListener replaces the listener for every controller at once.
	 */
	protected static AdListener mAdListener = null;
	protected RecvAdStatus mRunState = RecvAdStatus.EReceiveAd;
	protected Handler mMsgHandler;
	protected RecvAdThread mRecvAdThread;
	protected ClkTrackThread mClkTrackThread;
	protected Context mContext;
	/**
	 * Derived from mAdType after each parse; it stays EAdNONE when the type string matches none of
	 * the known names.
	 */
	protected AdType mAdModel = AdType.EAdNONE;

	// for parsing the ad
	protected StringBuffer mXmlVer = new StringBuffer();
	/**
	 * These buffers are reused for every ad. The parsers append into them, so resetAdserverInfo
	 * must run before each fill or values from two ads would run together.
	 */
	protected StringBuffer mAdType = new StringBuffer();
	protected StringBuffer mAdClickUrl = new StringBuffer();
	protected StringBuffer mReportBaseUrl = new StringBuffer();
	protected StringBuffer mThdImpTrack = new StringBuffer();
	protected StringBuffer mThdClkTrack = new StringBuffer();
	protected StringBuffer mFC = new StringBuffer();
	protected StringBuffer mRefTime = new StringBuffer();
	protected StringBuffer mSmsAddr = new StringBuffer();
	protected StringBuffer mSmsContent = new StringBuffer();
	protected StringBuffer mSmsType = new StringBuffer();
	protected StringBuffer mImgAddr = new StringBuffer();
	protected StringBuffer mTxtLnkText = new StringBuffer();
	
	protected StringBuffer mBtnType = new StringBuffer();
	protected StringBuffer mBtnX = new StringBuffer();
	protected StringBuffer mBtnY = new StringBuffer();
	protected StringBuffer mBtnW = new StringBuffer();
	protected StringBuffer mBtnH = new StringBuffer();
	protected StringBuffer mBtnThdClkTrack = new StringBuffer();
	protected StringBuffer mBtnDownloadUrl = new StringBuffer();
	protected StringBuffer mBtnSmsNumber = new StringBuffer();
	protected StringBuffer mBtnSmsContent = new StringBuffer();
	protected StringBuffer mBtnCallNumber = new StringBuffer();
	
	protected StringBuffer mShrinkFSImgAddr = new StringBuffer();
	protected StringBuffer mShrinkFSClkUrl = new StringBuffer();
	protected StringBuffer mShrinkFSThdImpTrack = new StringBuffer();
	protected StringBuffer mShrinkFSThdClkTrack = new StringBuffer();
	
	protected StringBuffer mVideoAddr = new StringBuffer();
	protected StringBuffer mVideoStartedTrack = new StringBuffer();
	protected StringBuffer mVideoEndedTrack = new StringBuffer();
	protected StringBuffer mVideoClosedTrack = new StringBuffer();
	/**
	 * Filled only by the JSON parser, from the "tsr" key.
	 */
	protected StringBuffer mIsTransparent = new StringBuffer();
	// for initializing

	protected boolean mStart = false;

	/**
	 * mStart makes a repeated start() skip all setup; stop() sets mStop and clears mStart, and
	 * start() clears mStop again.
	 */
	protected boolean mStop = false;
	
	/**
	 * Device identity buffers. start() fills the first three, and setupAdspaceId refreshes
	 * mAdspaceId from AdManager before each request and at start.
	 */
	protected StringBuffer mIMEI = new StringBuffer();
	protected StringBuffer mPhoneModel = new StringBuffer();
	protected StringBuffer mPhoneNumber = new StringBuffer();
	protected StringBuffer mAdspaceId = new StringBuffer();

	protected boolean mHasAd = false;
	protected boolean mRefreshAd = false;
	/**
	 * Emptied by resetAdserverInfo; nothing in this class adds to them.
	 */
	protected LinkedList<String> mThdClkTrackList = new LinkedList<String>();
	protected LinkedList<String> mThdImpTrackList = new LinkedList<String>();
	protected LinkedList<String> mBtnThdClkTrackList = new LinkedList<String>();
	
	protected FileLogger logger;

	protected ClickStatus mClickStatus = ClickStatus.EIdle;
	protected HttpUtil mHttpEngine = null;
	
	/**
	 * Sent as lon and lat in every ad request; they remain 0.0 until getLbsJson or the setters
	 * change them.
	 */
	protected double Longitude = 0.0;
	protected double Latitude = 0.0;
	/**
	 * Sent as the aw and ah request parameters; both are 0 until their setters run.
	 */
	private int aWeight = 0;
	private int aHeight = 0;
	
	public static AdListener getAdListener() {
		return mAdListener;
	}

	/**
	 * initView runs here, so the HTTP engine and handler exist before start(). A subclass that
	 * overrides initView runs it before its own field initializers. The MNC from Utils.getMnc is
	 * stored globally in AdManager.extraParam and later sent as the mnc parameter.
	 */
	public BaseController(Context context) {
		this.mContext = context;
		
		initView(context);
		
        AdManager.extraParam = Utils.getMnc(mContext);
	}

	@Override
	protected void finalize() {
		// logger is only created by start(), so a controller that was never started has nothing to
		// close.
		if (null != logger) {
			logger.closeLog();
			logger.closeDebug();
		}
	}

	public double getLatitude() {
		return Latitude;
	}

	public FileLogger getLogger() {
		return logger;
	}

	public double getLongitude() {
		return Longitude;
	}

	public int getaHeight() {
		return aHeight;
	}

	public int getaWeight() {
		return aWeight;
	}

	public boolean hasAd() {
		return mHasAd;
	}

	/**
	 * new Handler(Callback) binds to the Looper of the current thread, so the controller must be
	 * constructed on a thread that has one, such as the main thread.
	 */
	protected void initView(Context context) {
		mHttpEngine = new HttpUtil(context);
		mMsgHandler = new Handler(this);
	}

	/**
	 * Only when the config file exists: turns on debug and log mode, then reads "key:value" lines.
	 * The split is at the first colon, so a value may itself contain colons. For example,
	 * "bannerAdSpaceId: 12" gives key "bannerAdSpaceId" and value " 12", trimmed to "12". Keys are
	 * not trimmed, so "testurl :x" matches nothing.
	 */
	public void loadDebugCfg(){
		File file = new File(AdConstants.debugConfigPath);
		if (file.exists()) {
			
			AdManager.setDebugMode(true);
			AdManager.setLogMode(true);
			
			try {
				FileInputStream fis = new FileInputStream(file);
				InputStreamReader isr = new InputStreamReader(fis);
				// The buffer is sized by the file's byte length, which is never less than the
				// number of characters decoded from it.
				char[] inputbuff = new char[(int)file.length()];
				isr.read(inputbuff);
				isr.close();
				
				String text = new String(inputbuff);
				// delete \r in the file
				text = text.replace("\r", "");
				String[] contents = text.split("\n");
			
				for (int i = 0; i < contents.length; i++) {
					String content = contents[i];
					int index = content.indexOf(':');
					// Lines without a colon have index -1 and are skipped.
					if (index >= 0 && index < content.length()) {
						String key = content.substring(0, index);
						String val = content.substring(index + 1);
						
						// Debug mode was switched on above, so requestPostLbs uses the debug
						// location URL from now on.
						if (key.equals("testurl")) {
							AdConstants.serverUrl = val.trim();
						} 
						else if (key.equals("bannerAdSpaceId")) 
						{
							AdManager.setAdspaceId(val.trim());
						}
						else if (key.equals("videoPreAdSpaceId")) 
						{
							AdManager.setVideoAdspaceId(val.trim());
						}
						else if (key.equals("fullScreenAdSpaceId")) 
						{
							AdManager.setFullScreenAdspaceId(val.trim());
						}
						
					}
				}
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			}
		}
	}
    
    /**
     * Static setter shared by all controllers, pairing with getAdListener.
     */
    public static void setAdListener(AdListener la) {
		mAdListener = la;
	}

	/**
	 * Empty hooks that subclasses override to react to clicks, page loads, stop, action tracking
	 * and touches.
	 */
	public void onClickBackground() {
	}

	public void onHtmlPageLoaded() {
	}

	protected void childStop() {
	}

	public void onSendActevt(String clkTrackUrlS) {	
	}

	public void onTouchEvent(View view){
	}
	
	// for parsing the xml
	protected void readAdserverInfo(InputStream xmlIS) throws IOException, XmlPullParserException {
		// Needs the logger that start() creates. The parse runs before resetAdserverInfo, so a
		// parse exception propagates and leaves the previous ad's fields untouched.
		logger.writeLog("++ readAdserverInfo");
		AdserverParser mAdserverParser = new AdserverParser();
		mAdserverParser.setListener(logger);
		mAdserverParser.parse(xmlIS);
		resetAdserverInfo();
		
		mAdserverParser.writeXml(mXmlVer, mAdType, mAdClickUrl, 
				mReportBaseUrl, mThdImpTrack, mThdClkTrack, mFC, 
				mRefTime, mSmsAddr, mSmsContent, mSmsType, mImgAddr, 
				mTxtLnkText,mBtnType,mBtnX,mBtnY,mBtnW,mBtnH,mBtnThdClkTrack,
				mBtnDownloadUrl,mBtnSmsNumber,mBtnSmsContent,mBtnCallNumber,
				mShrinkFSImgAddr,mShrinkFSClkUrl,mShrinkFSThdImpTrack,mShrinkFSThdClkTrack,
				mVideoAddr,mVideoStartedTrack,mVideoEndedTrack,mVideoClosedTrack);

		// The match ignores case, so "JPG" and "jpg" both give EAdJPG; any other string, including
		// an empty one, gives EAdNONE.
		if (mAdType.toString().compareToIgnoreCase("txt") == 0) {
			mAdModel = AdType.EAdTXT;
		} else if (mAdType.toString().compareToIgnoreCase("jpg") == 0) {
			mAdModel = AdType.EAdJPG;
		} else if (mAdType.toString().compareToIgnoreCase("png") == 0) {
			mAdModel = AdType.EAdPNG;
		} else if (mAdType.toString().compareToIgnoreCase("gif") == 0) {
			mAdModel = AdType.EAdGIF;
		} else if (mAdType.toString().compareToIgnoreCase("html5") == 0) {
			mAdModel = AdType.EAdHTML5;
		} else if (mAdType.toString().compareToIgnoreCase("ihtml5") == 0) {
			mAdModel = AdType.EAdIHTML5;
		} else {
			mAdModel = AdType.EAdNONE;
		}
		
		// The base writeFcParams does nothing; subclasses that keep the "fc" value between
		// requests override it.
		writeFcParams(mFC.toString());
		
		logger.writeLog(Utils.concatString(mAdType, " : "));
		logger.writeLog(Utils.concatString("ImpUrl:", mThdImpTrack.toString()));
		logger.writeLog(Utils.concatString("ClkUrl:", mAdClickUrl.toString()));
		logger.writeLog(Utils.concatString("FC:", mFC.toString()));
		logger.writeLog(Utils.concatString("FullScreenImgAddr:", mShrinkFSImgAddr.toString()));
		logger.writeLog(Utils.concatString("VideoAddr:", mVideoAddr.toString()));
		// The image address is logged only for image and HTML types, since text ads and unknown
		// types have no image.
		if (AdType.EAdTXT != mAdModel && AdType.EAdNONE != mAdModel)
			logger.writeLog(Utils.concatString("ImgAddr:", mImgAddr.toString()));
		logger.writeLog("-- readAdserverInfo");
	}
		
	protected void readAdserverInfoJson(InputStream jsonIS) throws IOException, JSONException {
		// The whole body is read and parsed before resetAdserverInfo, so malformed JSON throws and
		// the previous ad's fields are kept.
		BufferedReader in = new BufferedReader(new InputStreamReader(jsonIS));
        StringBuffer buffer = new StringBuffer();
        String line = "";
		while ((line = in.readLine()) != null){
		  buffer.append(line);
		}
		JSONObject obj = new JSONObject(buffer.toString());
		resetAdserverInfo();
		readJsonInfo(obj);

		if (mAdType.toString().compareToIgnoreCase("txt") == 0) {
			mAdModel = AdType.EAdTXT;
		} else if (mAdType.toString().compareToIgnoreCase("jpg") == 0) {
			mAdModel = AdType.EAdJPG;
		} else if (mAdType.toString().compareToIgnoreCase("png") == 0) {
			mAdModel = AdType.EAdPNG;
		} else if (mAdType.toString().compareToIgnoreCase("gif") == 0) {
			mAdModel = AdType.EAdGIF;
		} else if (mAdType.toString().compareToIgnoreCase("html5") == 0) {
			mAdModel = AdType.EAdHTML5;
		} else if (mAdType.toString().compareToIgnoreCase("ihtml5") == 0) {
			mAdModel = AdType.EAdIHTML5;
		} else {
			mAdModel = AdType.EAdNONE;
		}
	}
	
	/**
	 * Returns the URL-decoded string for the key, so "a%20b" becomes "a b" and "+" becomes a
	 * space. A missing key, a non-string value or a bad escape gives "", and the caller's append
	 * then adds nothing.
	 */
	private String getJsonValue(JSONObject jobj,String key){
		String value = "";
		try {
			value = URLDecoder.decode(jobj.getString(key),"utf-8");
		} catch (Exception e) {
		}
		return value;
	}
	
	/**
	 * Returns null when the key is absent or does not hold an object, which is how readJsonInfo
	 * tells that there is no button.
	 */
	private JSONObject getJsonObject(JSONObject jobj,String key){
		JSONObject value = null;
		try {
			value = jobj.getJSONObject(key);
		} catch (JSONException e) {
		}
		return value;
	}
	
	/**
	 * Appends into the ad buffers without clearing them first, so callers must call
	 * resetAdserverInfo beforehand, as readAdserverInfoJson does.
	 */
	public void readJsonInfo(JSONObject obj){
		mAdType.append(getJsonValue(obj,"type"));
		String temp = getJsonValue(obj,"imgt");
		// For the container types "img", "fs" and "html5", the concrete format comes from "imgt"
		// and replaces the type. For example, type "img" with imgt "png" leaves mAdType as "png",
		// which maps to EAdPNG.
		if (mAdType.toString().compareToIgnoreCase("img") == 0 ||
				mAdType.toString().compareToIgnoreCase("fs") == 0 ||
				mAdType.toString().compareToIgnoreCase("html5") == 0) {
			mAdType.setLength(0);
			mAdType.append(temp);
		}
		
		mAdClickUrl.append(getJsonValue(obj,"cu"));
		mReportBaseUrl.append(getJsonValue(obj,"rbu"));
		mThdImpTrack.append(getJsonValue(obj,"itu"));
		mThdClkTrack.append(getJsonValue(obj,"ctu"));
		mFC.append(getJsonValue(obj,"fc"));
		mRefTime.append(getJsonValue(obj,"rt"));
		mImgAddr.append(getJsonValue(obj,"imgu"));

		// The button block is optional; without it all button buffers stay empty from the reset.
		JSONObject btn = getJsonObject(obj,"btn");
		if(null != btn){
			mBtnType.append(getJsonValue(btn,"type"));
			mBtnX.append(getJsonValue(btn,"x"));
			mBtnY.append(getJsonValue(btn,"y"));
			mBtnW.append(getJsonValue(btn,"w"));
			mBtnH.append(getJsonValue(btn,"h"));
			mBtnThdClkTrack.append(getJsonValue(btn,"curl"));
			mBtnDownloadUrl.append(getJsonValue(btn,"down"));
			mBtnSmsNumber.append(getJsonValue(btn,"smsn"));
			mBtnSmsContent.append(getJsonValue(btn,"smsc"));
			mBtnCallNumber.append(getJsonValue(btn,"call"));
		}
		
		mVideoAddr.append(getJsonValue(obj,"vdu"));
		mVideoStartedTrack.append(getJsonValue(obj,"st"));
		// The video-ended URL uses the key "et" in the ad JSON, separate from the "et" status in
		// the location reply.
		mVideoEndedTrack.append(getJsonValue(obj,"et"));
		mVideoClosedTrack.append(getJsonValue(obj,"ct"));
		mIsTransparent.append(getJsonValue(obj,"tsr"));
		
		// Writes the parsed JSON values to the debug log in an XML-like layout. Fields the JSON
		// path never fills, such as the version and SMS buffers, print whatever they currently
		// hold.
		logger.writeDebug("Xml from Adserver:");
		logger.writeDebug("<?xml version=\"1.0\"?>");
		logger.writeDebug(Utils.concatString("<ac ver=\"",mXmlVer,"\">"));
		logger.writeDebug(Utils.concatString("    <type>",mAdType.toString(),"</type>"));
		logger.writeDebug(Utils.concatString("    <cu>",mAdClickUrl.toString(),"</cu>"));
		logger.writeDebug(Utils.concatString("    <rbu>",mReportBaseUrl.toString(),"</rbu>"));
		logger.writeDebug(Utils.concatString("    <itu>",mThdImpTrack.toString(),"</itu>"));
		logger.writeDebug(Utils.concatString("    <ctu>",mThdClkTrack.toString(),"</ctu>"));
		logger.writeDebug(Utils.concatString("    <fc>",mFC.toString(),"</fc>"));
		logger.writeDebug(Utils.concatString("    <rt>",mRefTime.toString(),"</rt>"));
		logger.writeDebug(Utils.concatString("    <sa>",mSmsAddr.toString(),"</sa>"));
		logger.writeDebug(Utils.concatString("    <sc>",mSmsContent.toString(),"</sc>"));
		logger.writeDebug(Utils.concatString("    <sptype>",mSmsType.toString(),"</sptype>"));
		logger.writeDebug(Utils.concatString("    <txt>",mTxtLnkText.toString(),"</txt>"));
		logger.writeDebug(Utils.concatString("    <img type=\"",mAdType.toString(),"\">",mImgAddr.toString(),"</img>"));
		logger.writeDebug("    <video type=\"\"></video>");
		logger.writeDebug(Utils.concatString("    <btn type=\"",(mBtnType+"\" x=\""),
				mBtnX,"\" y=\"",mBtnY,
				"\" w=\"",mBtnW,"\" h=\"",mBtnH,"\">"));
		logger.writeDebug(Utils.concatString("    <curl>",mBtnThdClkTrack.toString(),"</curl>"));
		logger.writeDebug(Utils.concatString("    <down>",mBtnDownloadUrl.toString(),"</down>"));
		logger.writeDebug(Utils.concatString("    <sms>",mBtnSmsNumber.toString(),":"+mBtnSmsContent.toString(),"</sms>"));
		logger.writeDebug(Utils.concatString("    <call>",mBtnCallNumber.toString(),"</call>"));
		logger.writeDebug("    </btn>");
		logger.writeDebug("    <fsad>");
		logger.writeDebug(Utils.concatString("    <fsurl>",mShrinkFSImgAddr.toString(),"</fsurl>"));
		logger.writeDebug(Utils.concatString("    <fscurl>",mShrinkFSClkUrl.toString(),"</fscurl>"));
		logger.writeDebug(Utils.concatString("    <fsimp>",mShrinkFSThdImpTrack.toString(),"</fsimp>"));
		logger.writeDebug(Utils.concatString("    <fsclk>",mShrinkFSThdClkTrack.toString(),"</fsclk>"));
		logger.writeDebug("    </fsad>");
		logger.writeDebug("</ac>");
	}

	/**
	 * Base version supplies no stored "fc" value; subclasses override it, typically through
	 * readFcParams(String).
	 */
	protected String readFcParams(){
		return "";
	}

	/**
	 * Reads the whole private app file named fileName into one string. Any failure, such as a
	 * missing file, is logged and returns null; errors while closing are only logged.
	 */
	protected String readFcParams(String fileName) {
		InputStreamReader fileIS = null;
		FileInputStream fs = null;
		String fcParams = null;
		
		try {
			// Sized by byte length, which is at least the number of characters the default charset
			// decodes.
			char[] inputbuff = new char[(int)mContext.getFileStreamPath(fileName).length()];
			
			fs = mContext.openFileInput(fileName);
			fileIS = new InputStreamReader(fs);
			fileIS.read(inputbuff);
			fcParams = new String(inputbuff);
			
		} catch (Exception e) {
			logger.writeLog(Utils.concatString("Exceptions in getFcParams 1, err = ", e.toString()));
		} finally {
			try {
				if (fileIS != null) {
					fileIS.close();
				}
				if (null != fs) {
					fs.close();
				}
			} catch (IOException e) {
				logger.writeLog(Utils.concatString("Exceptions in getFcParams 2, err = ", e.toString()));
			}
		}
		
		return fcParams;
		
	}

	/**
	 * Empties the per-ad buffers and track lists so the next parse starts from blank values.
	 */
	protected void resetAdserverInfo() {
		mXmlVer.setLength(0);
		mAdType.setLength(0);
		mImgAddr.setLength(0);
		mAdClickUrl.setLength(0);
		mReportBaseUrl.setLength(0);
		mThdImpTrack.setLength(0);
		mThdClkTrack.setLength(0);
		mFC.setLength(0);
		mRefTime.setLength(0);
		mTxtLnkText.setLength(0);
		mSmsType.setLength(0);
		mThdClkTrackList.clear();
		mThdImpTrackList.clear();
		mBtnThdClkTrackList.clear();
		
		mBtnType.setLength(0);
		mBtnX.setLength(0);
		mBtnY.setLength(0);
		mBtnW.setLength(0);
		mBtnH.setLength(0);
		mBtnThdClkTrack.setLength(0);
		mBtnDownloadUrl.setLength(0);
		mBtnSmsNumber.setLength(0);
		mBtnSmsContent.setLength(0);
		mBtnCallNumber.setLength(0);
		
		mShrinkFSImgAddr.setLength(0);
		mShrinkFSClkUrl.setLength(0);
		mShrinkFSThdImpTrack.setLength(0);
		mShrinkFSThdClkTrack.setLength(0);
		
		mVideoAddr.setLength(0);
		mVideoStartedTrack.setLength(0);
		mVideoEndedTrack.setLength(0);
		mVideoClosedTrack.setLength(0);
		mIsTransparent.setLength(0);
	}

	/**
	 * Thread callbacks that run each job; this base class does nothing, and subclasses supply the
	 * work.
	 */
	public void runClkTrackJob(ClkTrackThread clkTrackThread) {
	}

	public void runRecvAdThreadJob(RecvAdThread recvAdThread) {
	}

	/**
	 * Queues the message and returns at once; it is delivered later on the handler's thread to
	 * this object's handleMessage, so initView must already have run.
	 */
	public void sendMessage(int what, Object obj) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		mMsgHandler.sendMessage(msg);
	}

	protected void setClkTrackStatus(ClickStatus s) {
		mClickStatus = s;
	}

	public void setLatitude(double latitude) {
		Latitude = latitude;
	}

	public void setLongitude(double longitude) {
		Longitude = longitude;
	}

	public void setRecvAdStatus(RecvAdStatus state) {
		mRunState = state;
	}

	public void setaHeight(int aHeight) {
		this.aHeight = aHeight;
	}

	public void setaWeight(int aWeight) {
		this.aWeight = aWeight;
	}

	/**
	 * Builds the ad request query. An "fc" value containing a space is replaced by an empty
	 * string, and the ad space id is refreshed from AdManager. The IMEI, app name, targeting, user
	 * agent, brand, coordinates, size, network type and MNC are each URL-encoded. For example,
	 * Latitude 0.0 is sent as "lat=0.0". The ma parameters are appended last.
	 */
	protected String setupAdserverUrl() throws UnsupportedEncodingException  {
		String fc = readFcParams();
		// a value containing spaces is not sent
		if (fc != null && -1 != fc.indexOf(" ")) {
			fc = "";
		}
		logger.writeLog(Utils.concatString("FC:", fc));
		setupAdspaceId();

		String adserverReqStr = Utils
				.concatString(
						String.format(
								"pv=1&sp=%s,0,0,0,0,1,1,10&ec=utf-8&cb=%d&fc=%s&ts=1262152690.23&stt=4&mpid=100&muid=%s&g=4&an=%s&ct=%s&ua=%s&bn=%s&pad=0&lon=%s&lat=%s&aw=%s&ah=%s&net=%s&mnc=%s&tl=json",
								mAdspaceId, Utils.GetRandomNumber(),
								fc,
								URLEncoder.encode(mIMEI.toString(), "utf-8"),
								URLEncoder.encode(AdManager.getAppName()
										.toString(), "utf-8"), URLEncoder.encode(
										AdManager.getContentTargeting().toString(),
										"utf-8"), URLEncoder.encode(
										AdManager.getPhoneUA().toString(), "utf-8"),
								URLEncoder.encode(Build.BRAND,
										"utf-8"), URLEncoder.encode(
										String.valueOf(Longitude).toString(), "utf-8"),
								URLEncoder.encode(
										String.valueOf(Latitude).toString(), "utf-8"),
										URLEncoder.encode(
												String.valueOf(aWeight).toString(), "utf-8"),
												URLEncoder.encode(
														String.valueOf(aHeight).toString(), "utf-8"),
														URLEncoder.encode(
																Utils.getActiveNetworkType(mContext), "utf-8"),
																URLEncoder.encode(
																		AdManager.extraParam, "utf-8")),
									
						setupMaParams());
		return adserverReqStr;
	}

	/**
	 * Builds the same query as setupAdserverUrl, except that the IMEI is inserted without URL
	 * encoding.
	 */
	protected String setupAdserverUrlFromConfig()
			throws UnsupportedEncodingException {
		String fc = readFcParams();
		// a value containing spaces is not sent
		if (fc != null && -1 != fc.indexOf(" ")) {
			fc = "";
		}
		logger.writeLog(Utils.concatString("FC:", fc));
		setupAdspaceId();

		String adserverReqStr = Utils
				.concatString(
						String.format(
								"pv=1&sp=%s,0,0,0,0,1,1,10&ec=utf-8&cb=%d&fc=%s&ts=1262152690.23&stt=4&mpid=100&muid=%s&g=4&an=%s&ct=%s&ua=%s&bn=%s&pad=0&lon=%s&lat=%s&aw=%s&ah=%s&net=%s&mnc=%s&tl=json",
								mAdspaceId, Utils.GetRandomNumber(),
								fc, mIMEI.toString(), URLEncoder
								.encode(AdManager.getAppName().toString(), "utf-8"),
								URLEncoder.encode(AdManager.getContentTargeting().toString(),
										"utf-8"), URLEncoder.encode(
										AdManager.getPhoneUA().toString(), "utf-8"),
								URLEncoder.encode(Build.BRAND,
										"utf-8"), URLEncoder.encode(
										String.valueOf(Longitude).toString(), "utf-8"),
								URLEncoder.encode(
										String.valueOf(Latitude).toString(), "utf-8"),
										URLEncoder.encode(
												String.valueOf(aWeight).toString(), "utf-8"),
												URLEncoder.encode(
														String.valueOf(aHeight).toString(), "utf-8"),
														URLEncoder.encode(
																Utils.getActiveNetworkType(mContext), "utf-8"),
																URLEncoder.encode(
																		AdManager.extraParam ,"utf-8")),
						setupMaParams());

		return adserverReqStr;
	}

	/**
	 * Clears the buffer before appending, so the id never accumulates across calls.
	 */
	protected void setupAdspaceId() {
		mAdspaceId.setLength(0);
		mAdspaceId.append(AdManager.getAdspaceId());
	}

	/**
	 * Joins eight values with commas, each encoded once, then encodes the whole string again, so
	 * commas become %2C. For example, "a b" becomes "a+b" and then "a%2Bb". Gender is "2" only for
	 * EFemale and "1" otherwise. On any exception the failure is logged and "", with no ma
	 * parameter, is returned.
	 */
	protected String setupMaParams() {

		String maParams = "";
		try {
			String andversion = Utils
					.concatString("Android ", Build.VERSION.RELEASE);
			maParams = Utils.concatString(
					"&ma=",
					URLEncoder.encode(String.format("%s,%s,%s,%s,%s,%s,%s,%s",
							URLEncoder.encode("2.5.2", "utf-8"), URLEncoder
									.encode(andversion, "utf-8"),
									URLEncoder.encode(mPhoneNumber.toString(), "utf-8"),
									URLEncoder.encode(mPhoneModel.toString(), "utf-8"),
									URLEncoder.encode(AdManager.getResolution(), "utf-8"),
									AdManager.getGender() == Gender.EFemale ? "2"
											: "1",
											URLEncoder.encode(AdManager.getPostalCode(),
													"utf-8"), URLEncoder.encode(
															AdManager.getBirthday(), "utf-8")),
															"utf-8"));
		} catch (Exception ex) {
			String s = Utils.concatString("Failed to getMaParams, err = ",
					ex.toString());
			logger.writeLog(s);
			Log.e("ZentroError", s);
		}

		return maParams;
	}

	/**
	 * A second start while running only resets the status to EReceiveAd. Otherwise, the debug
	 * config loads first so its ad space ids are in place before setupAdspaceId. The logger is
	 * attached to the HTTP engine before the worker threads start. The location thread starts only
	 * when LBS is enabled and no running one is recorded.
	 */
	public void start() {
		LogUtil.addLog(getClass().getSimpleName() + " start");
		if (mStart) {
			setRecvAdStatus(RecvAdStatus.EReceiveAd);
			return;
		}
		
		mStop = false;
		mHasAd = false;
		mRefreshAd = false;

		loadDebugCfg();

		TelephonyManager tm = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		String IMEI = Utils.getIMEI(mContext);
		String phoneNumber = tm.getLine1Number();

		// A null IMEI or phone number keeps whatever the buffer held before.
		if(IMEI!=null){
			mIMEI.setLength(0);
			mIMEI.append(IMEI);
		}

		if (phoneNumber != null) {
			mPhoneNumber.setLength(0);
			mPhoneNumber.append(phoneNumber);
		}

		setupAdspaceId();

		mPhoneModel.setLength(0);
		// Spaces in the model name are pre-escaped as %20, and setupMaParams then encodes the
		// result twice more.
		mPhoneModel.append(Build.MODEL.replaceAll(" ", "%20"));

		logger = new FileLogger();
		logger.openLog(Utils.concatString("Zentro_", mAdspaceId, ".txt"));
		logger.openDebug(Utils.concatString("ZentroOutput_", mAdspaceId,
				".txt"));
		mHttpEngine.setLogger(logger);
		setRecvAdStatus(RecvAdStatus.EReceiveAd);

		mRecvAdThread = new RecvAdThread(this);
		mRecvAdThread.start();
		mClkTrackThread = new ClkTrackThread(this);
		mClkTrackThread.start();
		
		mStart = true;
		if(AdManager.isEnableLbs()){
			if(null == mLbsThread || !mIsLBSThreadRun){
				mLbsThread = new LbsThread(this);
		    	mLbsThread.start();
			}
		}
	}

	/**
	 * Clears the run flags, releases the thread references and closes the logs. Exceptions are
	 * swallowed so childStop always runs last. A later start() creates a new logger and new
	 * threads.
	 */
	public void stop() {
		LogUtil.addLog(getClass().getSimpleName() + " stop");
		mStop = true;
		mStart = false;
		mHasAd = false;
		mRefreshAd = false;
		try{
			if(null != mRecvAdThread && mRecvAdThread.isAlive()){
				mRecvAdThread.running = true;
				mRecvAdThread = null;
			}
			if(null != mClkTrackThread && mClkTrackThread.isAlive()){
				mClkTrackThread.running = true;
				mClkTrackThread = null;
			}
			if (null != logger) {
				logger.closeLog();
				logger.closeDebug();
			}
		}catch(Exception e){
			
		}
		childStop();
	}

	/**
	 * Base version discards the value; subclasses override it to keep "fc" for the next request.
	 */
	protected void writeFcParams(String fcParams) {
	}

	/**
	 * Replaces the private file's contents with fcParams, written in the default charset;
	 * MODE_PRIVATE truncates any earlier content. Write failures are logged and close failures
	 * ignored. logger must be non-null, because the first step logs the value.
	 */
	protected void writeFcParams(String fcParams, String fileName) {
		FileOutputStream fs = null;
		logger.writeLog(Utils.concatString("saveFcParams : ", fcParams));

		OutputStreamWriter outputStream = null;
		try {
			fs = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);
			outputStream = new OutputStreamWriter(fs);
			outputStream.write(fcParams);
			outputStream.flush();
		} catch (Exception e) {
			logger.writeLog(Utils.concatString("Exceptions in saveFcParams, err = ", e.toString()));
		} finally {
			try {
				if (null != outputStream) {
					outputStream.close();
				}
				if (null != fs) {
					fs.close();
				}
			} catch (IOException e) {
			}
		}
	}
}
