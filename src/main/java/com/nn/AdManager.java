package com.nn;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.nn.entity.Ad;
import com.nn.entity.AdRedirectPack;
import com.nn.entity.RespClick;
import com.nn.entity.RespClickList;
import com.nn.exception.ServiceUnavailableException;
import com.nn.utils.AdOnJsonUtil;
import com.nn.utils.AdOnServerUtil;
import com.nn.utils.AdOnUrlUtil;
import com.nn.utils.CellTowerUtil;
import com.nn.utils.CryptUtils;
import com.nn.utils.IOUtils;
import com.nn.utils.LocationUtil;
import com.nn.utils.PhoneStateUtils;
import com.nn.utils.VPLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.net.URISyntaxException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SealedObject;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdManager implements LocationListener {

	private static AdManager instance;
	public static final String vponServer = "service@adserver.example";
    /**
     * This is the working copy of the pending click queue. It is reloaded from the click file
     * before each click and saved back after each send.
     */
    private List<RespClick> respClicks;  
    /**
     * These hold the last fix from onLocationChanged. Every request, click and impression reads
     * them, and they are 0 until the first fix arrives.
     */
    private double latitude=0;
	private double longitude=0;
	private float accuracy=0;
	/**
	 * This is the last Location object seen. It stays null until the first fix and is passed along
	 * in every redirect pack.
	 */
	private Location location;
	private Context context;
	
	/**
     * private constructor is to enforce Singleton pattern
     */
	private AdManager( Context context ){
		this.context = context;
		// The listener is registered before the provider lookup, so it stays registered even when
		// that lookup fails. Without the location permission, latitude and longitude stay 0 and
		// every request sends 0, 0.
		LocationUtil.instance( context ).addLocationListener( this );
		try {
			LocationUtil.instance( context ).getLocationPrivider();
		} catch( Exception e ) {
			Log.w( "AdManager Permission", "No android.permission.ACCESS_FINE_LOCATION" );
		}
	}
	
	/**
     * broadcast the server status
     */
	void broadcastServerStatus( int reStatus, String serverErrorMessage ) {
		// Receivers must listen for this action and read these two extra keys.
		Intent intent = new Intent( "com.nn.serverstatus" );
		intent.putExtra( "reStatus", reStatus );
		intent.putExtra( "serverErrorMessage", serverErrorMessage );
		context.sendBroadcast( intent );
	}

	/**
     * async a thread to load a webview ad
     */
	void loadWebviewAdAsync( final AdView view, final Handler handler ) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// Every background task locks on the class (not on the static field, which remove
				// clears), so requests, click-file reads and writes, and changes to respClicks run one
				// at a time.
				synchronized( AdManager.class ) {
					loadWebviewAd( view, handler );
				}
			}
		};

		new Thread( runnable ).start();
	}

	/**
     * request a webview ad and deliver it to the view
     */
	private void loadWebviewAd( AdView view, Handler handler ){
		// The ad is only assigned on success. Every catch returns before the final deliverAd, so
		// ad is never read unassigned.
		Ad ad;
		try {
			//build ad request json
			JSONObject json = AdOnJsonUtil.getWebviewAdReqJson( view.getContext(), 
																latitude, 
																longitude, 
																accuracy, 
																view.getLicenseKey(),
																view.getUserWidth(), 
																view.getUserHeight(), 
																view.getUserAgent() );
			//send request and get response
			VPLog.i( "AdManager", "json: " + json.toString() );
			String adReqUrl = AdOnUrlUtil.getAdReqUrl( view.getPlatform() );
			HttpResponse res = IOUtils.instance().connectJSONServer( json.toString(), 
																	 adReqUrl, 
																	 "3.2.5" );
			
			// Zero is the only success status. Any other value logs the code and hands the view a
			// null ad.
			int reStatus = Integer.valueOf( res.getLastHeader( "X-ADON-STATUS" ).getValue() );
			if( reStatus != 0 ) {//if ad transfer fail
				AdOnServerUtil.printErrorLog( reStatus );
				deliverAd( view, handler, null );
				return;
			}

			String adHtml = EntityUtils.toString( res.getEntity() );
			ad = new Ad();
			ad.setAdHtml( adHtml );

			// These headers are required. If one is missing, getLastHeader returns null and the
			// resulting NullPointerException ends in the generic catch, which delivers a null ad.
			// Non-numeric sizes or refresh time end up there too.
			String adId = res.getLastHeader( "X-ADON-AD_ID" ).getValue();
			ad.setAdId( adId );

			String adHeight = res.getLastHeader( "X-ADON-AD_HEIGHT" ).getValue();
			ad.setAdHeight( Integer.valueOf( adHeight ) );

			String adWidth = res.getLastHeader( "X-ADON-AD_WIDTH" ).getValue();
			ad.setAdWidth( Integer.valueOf( adWidth ) );

			String refreshTime = res.getLastHeader( "X-ADON-REFRESH_TIME" ).getValue();
			ad.setRefreshTime( Integer.valueOf( refreshTime ) );
			
			String notPassed = res.getLastHeader( "X-ADON-PASSED" ).getValue();
			// Boolean.valueOf gives true only for "true", in any letter case. Any other value, or
			// an empty one, gives false.
			ad.setNotPassed( Boolean.valueOf( notPassed ) );

			// Map coordinates are optional. When the headers are absent, the ad keeps its own
			// defaults.
			if( res.getLastHeader( "X-ADON-LAT" ) != null ){
				String mapLat = res.getLastHeader( "X-ADON-LAT" ).getValue();
				ad.setMapLat( Double.valueOf( mapLat ) );
			}
			
			if( res.getLastHeader( "X-ADON-LON" ) != null ){
				String mapLon = res.getLastHeader( "X-ADON-LON" ).getValue();
				ad.setMapLon( Double.valueOf( mapLon ) );
			}
			
			//get imei
			String imei = PhoneStateUtils.getIMEI( context );
			//get other data for redirect
			String cellId = CellTowerUtil.instance( context ).getCellId();
			String lac = CellTowerUtil.instance( context ).getLac();
			String mnc = CellTowerUtil.instance( context ).getMnc();
			String mcc = CellTowerUtil.instance( context ).getMcc();
			//put values to Pack
			AdRedirectPack arPack = new AdRedirectPack();
			arPack.setAdId( ad.getAdId() );
			arPack.setCellId( cellId );
			arPack.setImei( imei );
			arPack.setLac( lac );
			arPack.setLat( latitude );
			arPack.setLicensekey( view.getLicenseKey() );
			arPack.setLon( longitude );
			arPack.setMcc( mcc );
			arPack.setMnc( mnc );
			arPack.setLocation( this.location );

			ad.setAdRedirectPack( arPack );
		} catch( JSONException e ) {
			//there is an error a server response, post on the particular thread
			deliverAd( view, handler, null );
			return;
		} catch( ParseException e ) {
			//there is an error a server response, post on the particular thread
			deliverAd( view, handler, null );
			return;
		} catch( NoSuchAlgorithmException e ) {
			//there is an error a server response, post on the particular thread
			deliverAd( view, handler, null );
			return;
		} catch( NoSuchPaddingException e ) {
			//there is an error a server response, post on the particular thread
			deliverAd( view, handler, null );
			return;
		} catch( InvalidKeySpecException e ) {
			//there is an error a server response, post on the particular thread
			deliverAd( view, handler, null );
			return;
		} catch( IllegalBlockSizeException e ) {
			//there is an error a server response, post on the particular thread
			deliverAd( view, handler, null );
			return;
		} catch( BadPaddingException e ) {
			//there is an error a server response, post on the particular thread
			deliverAd( view, handler, null );
			return;
		} catch( NoSuchProviderException e ) {
			//there is an error a server response, post on the particular thread
			deliverAd( view, handler, null );
			return;
		} catch( InvalidKeyException e ) {
			//there is an error a server response, post on the particular thread
			deliverAd( view, handler, null );
			return;
		} catch( IOException e ) {
			//there is an error a server response, post on the particular thread
			deliverAd( view, handler, null );
			return;
		} catch ( ServiceUnavailableException e1 ) {
			//there is an error a server response, post on the particular thread
			deliverAd( view, handler, null );
			return;
		} catch ( URISyntaxException e1 ) {
			//there is an error a server response, post on the particular thread
			deliverAd( view, handler, null );
			return;
		} catch( Exception e ){
			//there is an error a server response, post on the particular thread
			deliverAd( view, handler, null );
			return;
		}
		deliverAd( view, handler, ad );
	}

	/**
     * deliver the ad to placed view
     */
	private void deliverAd( final AdView view, final Handler handler, final Ad ad ){
		// The ad is posted to the caller's handler because the request runs on a worker thread.
		// displayAd then runs on the thread that owns the handler.
		handler.post( new Runnable() {
			public void run() {
				view.displayAd( ad );
			}
		} );
	}
	
	private void deliverPoiAd( final AdView view, final Handler handler, final Ad ad, final String poiId ){
		handler.post( new Runnable() {
			public void run() {
				view.displayAdForPoi( ad, poiId );
			}
		} );
	}

	/**
     * async a thread to report errors on the AdView
     */
	void reportErrorAsync( final AdView view, final String errorMsg ){
		Runnable sendErrorReport = new Runnable() {
			public void run() {
				synchronized( AdManager.class ){
					sendErrorReport( view, errorMsg );
				}
			}
		};

		new Thread( sendErrorReport ).start();
	}

	/**
     * prepare the json for ExceptionReport and send request
     */
	private void sendErrorReport( AdView view, String errorMsg ){
		
		String exceptionMsg = view.getLicenseKey() + " generate error: " + errorMsg;
		try {
			//get error json
			JSONObject json = AdOnJsonUtil.getErrorJson( context, 
																	  latitude, 
																	  longitude, 
																	  view.getLicenseKey(), 
																	  exceptionMsg );
			//send request
			String urlError = AdOnUrlUtil.getAdErrorUrl( view.getPlatform() );
			// The response is not checked. Any failure is swallowed, so an error report is tried
			// once and never retried.
			IOUtils.instance().connectJSONServer( json.toString(), urlError, 
												  "3.2.5" );
		} catch( JSONException e ) {
		} catch( ParseException e ) {
		} catch( NoSuchAlgorithmException e ) {
		} catch( NoSuchPaddingException e ) {
		} catch( InvalidKeySpecException e ) {
		} catch( IllegalBlockSizeException e ) {
		} catch( BadPaddingException e ) {
		} catch( NoSuchProviderException e ) {
		} catch( InvalidKeyException e ) {
		} catch( IOException e ){
		} catch ( ServiceUnavailableException e1 ) {
		} catch ( URISyntaxException e1 ) {
		} catch( Exception e ){
		} 
	}
	
	/**
     * async a thread to record a click on the AdView
     */
	void recordClickAsync( final AdView view, final Ad ad, final String poiId ) {
		Runnable recordClick = new Runnable() {
			@Override
			public void run() {
				synchronized( AdManager.class ) {
					recordClick( view, ad, poiId );
				}
			}
		};

		new Thread( recordClick ).start();
	}
	
	/**
	 * Builds one click record from the current time, cell data and location, adds it to the stored
	 * queue, then tries to send the whole queue.
	 */
	private void recordClick( AdView view, Ad ad, String poiId ) {
		// current date time with timezone string
		String clickTime = null;
		
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe. Z
		// appends the zone offset, for example +0800.
		SimpleDateFormat sdf = new SimpleDateFormat( "yyyy/MM/dd HH:mm:ss Z" );
		clickTime = sdf.format( Calendar.getInstance().getTime() );
		
		//get other data for click recording
		String cellId = CellTowerUtil.instance( context ).getCellId();
		String lac = CellTowerUtil.instance( context ).getLac();
		String mnc = CellTowerUtil.instance( context ).getMnc();
		String mcc = CellTowerUtil.instance( context ).getMcc();
		//put values to Pack
		RespClick respClick = new RespClick();
		respClick.setLicenseKey( view.getLicenseKey() );
		respClick.setAdId( ad.getAdId() );
		respClick.setLat( latitude );
		respClick.setLon( longitude );
		respClick.setCellID( cellId );
		respClick.setLac( lac );
		respClick.setMcc( mcc );
		respClick.setMnc( mnc );
		respClick.setTime( clickTime );
		respClick.setAccuracy( accuracy );
		respClick.setClickPoiId( ad.getPoiId() );
		
		//test file, create the file if the file unexisted
		File clickFile = new File( getClickFilePath() );
		// An empty list is written first so that loadRespClicks finds a file and starts from an
		// empty queue.
		if( !clickFile.exists() ){
			//have no file, just create
			RespClickList respClickList = new RespClickList( new LinkedList<RespClick>() );
			saveRespClicks( respClickList );
		}		
		//load file data to class
		RespClickList respClickList = loadRespClicks();		
		//convert RespClickList to List<adData>
		respClicks = respClickList.getRespClicks();
		//add the ad infomation to respClicks
		respClicks.add( respClick );
		// Stored before the send, so a click that can't be sent now is still in the file.
		saveRespClicks( new RespClickList( respClicks ) );
		VPLog.i( "respClicks size", String.valueOf( respClicks.size() ) );
		
		sendRespClicks( view, poiId );
	}
	
	/**
     * parsing and sends all stored clicks as a json
     */
	private void sendRespClicks( AdView view, String poiId ) {
		VPLog.i( "AdMAnager", "sendRespClicks" );
		try {
			//get json data
			JSONObject json = AdOnJsonUtil.getClickJson( context, latitude, 
															   longitude, 
															   view.getLicenseKey(), 
															   respClicks );
			//send the stored ad's json
			String adClickUrl = "";
			
			// Only an empty poiId picks the plain click URL. Any other value, null included, picks
			// the POI click URL.
			if( "".equals( poiId ) )
				adClickUrl = AdOnUrlUtil.getAdClickUrl( view.getPlatform() );
			else
				adClickUrl = AdOnUrlUtil.getPOICliUrl( view.getPlatform() );
			
			IOUtils ioUtil = IOUtils.instance();
			if( ioUtil != null ){
				HttpResponse HttpContext = ioUtil.connectJSONServer( json.toString(), 
																	 adClickUrl, 
																	 "3.2.5" );
				
				int reStatus = Integer.valueOf( HttpContext.getLastHeader( "X-ADON-STATUS" ).getValue() );
				VPLog.i( "AdMAnager", "reStatus: " + String.valueOf( reStatus ) );
				//success, delete it from stored list
				if( reStatus >= 0) {
					respClicks = new LinkedList<RespClick>();
				}
				// Store the (new) respClicks for future use
				RespClickList respClickList = new RespClickList( respClicks );
				saveRespClicks( respClickList );
				VPLog.i( "respClicks size", String.valueOf( respClicks.size() ) );
			}

		} catch( JSONException e ) {
		} catch( InvalidKeyException e ) {
		} catch( ParseException e ) {
		} catch( NoSuchAlgorithmException e ) {
		} catch( NoSuchPaddingException e ) {
		} catch( InvalidKeySpecException e ) {
		} catch( IllegalBlockSizeException e ) {
		} catch( BadPaddingException e ) {
		} catch( NoSuchProviderException e ) {
		} catch( IOException e ) {
		} catch ( ServiceUnavailableException e1 ) {
		} catch ( URISyntaxException e1 ) {
		} catch( Exception e ){
		}
	}
	
	/**
     * save respClicks stored in file
     */
	private void saveRespClicks(RespClickList respClickList) {

		File clickFile = new File( getClickFilePath() );

		FileOutputStream fOut = null;
		ObjectOutputStream oos = null;

		try {
			fOut = new FileOutputStream( clickFile );
			oos = new ObjectOutputStream( new FileOutputStream( clickFile ) );
			// The whole list is sealed by CryptUtils and written as one serialized object, so each
			// save replaces the file's previous content.
			oos.writeObject( CryptUtils.clickListEnc( "CLICK_LIST_KEY_PLACEHOLDER", respClickList ) );
			oos.flush();

		} catch( FileNotFoundException e ){
			e.printStackTrace();
		} catch( IOException e ){
			e.printStackTrace();
		} finally {
			try {
				if( oos != null )
					oos.close();
			} catch( IOException e ){
				e.printStackTrace();
			} finally {
				try {
					if( fOut != null )
						fOut.close();
				} catch( IOException e ){
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
     * load respClicks from file
     */
	private RespClickList loadRespClicks() {
		File clickFile = new File( getClickFilePath() );
		ObjectInputStream ois = null;
		RespClickList list = null;

		try {

			// Any read or decrypt failure below gives back an empty list, so clicks that were
			// stored but unsent are dropped the next time the list is saved.
			ois = new ObjectInputStream( new FileInputStream( clickFile ) );

			Object o = ois.readObject();
			if( o == null ){
				VPLog.i( "adManger", "sealedObject null" );
			}
			// The key must be the same one saveRespClicks encrypts with. The file holds one
			// serialized SealedObject, and the cast relies on that.
			list = CryptUtils.clickListDnc( "CLICK_LIST_KEY_PLACEHOLDER", ( SealedObject ) o );

		} catch( StreamCorruptedException e ){
			e.printStackTrace();
			list = new RespClickList( new LinkedList<RespClick>() );
		} catch( FileNotFoundException e ) {
			// If this (re)occurs, return an empty list.
			e.printStackTrace();
			list = new RespClickList( new LinkedList<RespClick>() );
		} catch(IOException e) {
			e.printStackTrace();
			list = new RespClickList( new LinkedList<RespClick>() );
		} catch( ClassNotFoundException e ) {
			e.printStackTrace();
			list = new RespClickList( new LinkedList<RespClick>() );
		} finally {
			try {
				if( ois != null )
					ois.close();
			} catch(IOException e) {
				e.printStackTrace();
			}

		}

		return list;
	}
	
	/**
     * get the file path of respClicks
     */
	private String getClickFilePath() {
		final String DIR = "appDataFile";
		// The file sits in the app's private data directory, one level above getFilesDir(), under
		// the fixed name appDataFile.
		return context.getFilesDir().getParent() + File.separator + DIR;
	}
	
	/**
     * Async a thread for ad click on the AdView
     */
	void reportAdClickAsync( final String adId ) {
		Runnable recordAdClick = new Runnable() {
			@Override
			public void run() {
				synchronized( AdManager.class ) {
					recordAdClick( adId );
				}
			}
		};

		new Thread( recordAdClick ).start();
	}
	
	
	/**
     * record an ad click and send the stored clicks
     */
	private void recordAdClick( String adId ) {
		// current date time with timezone string
		String clickTime = null;
		
		SimpleDateFormat sdf = new SimpleDateFormat( "yyyy/MM/dd HH:mm:ss Z" );
		clickTime = sdf.format( Calendar.getInstance().getTime() );
		
		//get other data for click recording
		String cellId = CellTowerUtil.instance( context ).getCellId();
		String lac = CellTowerUtil.instance( context ).getLac();
		String mnc = CellTowerUtil.instance( context ).getMnc();
		String mcc = CellTowerUtil.instance( context ).getMcc();
		//put values to Pack
		RespClick respClick = new RespClick();
		respClick.setLicenseKey( AdOnUrlUtil.getLicenseKey() );
		respClick.setAdId( adId );
		respClick.setLat( latitude );
		respClick.setLon( longitude );
		respClick.setCellID( cellId );
		respClick.setLac( lac );
		respClick.setMcc( mcc );
		respClick.setMnc( mnc );
		respClick.setTime( clickTime );
		respClick.setAccuracy( accuracy );
		
		//test file, create the file if the file unexisted
		File clickFile = new File( getClickFilePath() );
		if( !clickFile.exists() ){
			//have no file, just create
			RespClickList respClickList = new RespClickList( new LinkedList<RespClick>() );
			saveRespClicks( respClickList );
		}		
		//load file data to class
		RespClickList respClickList = loadRespClicks();		
		//convert RespClickList to List<adData>
		respClicks = respClickList.getRespClicks();
		//add the ad infomation to respClicks
		respClicks.add( respClick );
		// Stored before the send, so a click that can't be sent now is still in the file.
		saveRespClicks( new RespClickList( respClicks ) );
		VPLog.i( "respClicks size", String.valueOf( respClicks.size() ) );
		
		sendPendingClicks();
	}
	
	/**
     * parsing and sends all stored clicks as a json
     */
	private void sendPendingClicks() {
		VPLog.i( "AdMAnager", "sendRespClicks" );
		try {
			//get json data
			JSONObject json = AdOnJsonUtil.getClickJson( context, 
														 latitude,
														 longitude,
														 AdOnUrlUtil.getLicenseKey(),
														 respClicks );
			//send the stored ad's json
			String adClickUrl = AdOnUrlUtil.getAdClickUrl( AdOnUrlUtil.getPlatform() );
			
			IOUtils ioUtil = IOUtils.instance();
			if( ioUtil != null ){
				HttpResponse HttpContext = ioUtil.connectJSONServer( json.toString(), 
																	 adClickUrl, 
																	 "3.2.5" );
				
				int reStatus = Integer.valueOf( HttpContext.getLastHeader( "X-ADON-STATUS" ).getValue() );
				VPLog.i( "AdMAnager", "reStatus: " + String.valueOf( reStatus ) );
				//success, delete it from stored list
				if( reStatus >= 0) {
					respClicks = new LinkedList<RespClick>();
				}
				// Store the (new) respClicks for future use
				RespClickList respClickList = new RespClickList( respClicks );
				saveRespClicks( respClickList );
				VPLog.i( "respClicks size", String.valueOf( respClicks.size() ) );
			}

		} catch( JSONException e ) {
		} catch( InvalidKeyException e ) {
		} catch( ParseException e ) {
		} catch( NoSuchAlgorithmException e ) {
		} catch( NoSuchPaddingException e ) {
		} catch( InvalidKeySpecException e ) {
		} catch( IllegalBlockSizeException e ) {
		} catch( BadPaddingException e ) {
		} catch( NoSuchProviderException e ) {
		} catch( IOException e ) {
		} catch ( ServiceUnavailableException e1 ) {
		} catch ( URISyntaxException e1 ) {
		} catch( Exception e ){
		}
	}
	
	/**
     * async a thread to report an impression
     */
	void reportImpressionAsync( final AdView view, final Ad ad, final String poiId ){
		Runnable sendImpression = new Runnable() {
			@Override
			public void run() {
				synchronized( AdManager.class ) {
					sendImpression( view, ad, poiId );
				}
			}
		};

		new Thread( sendImpression ).start();
	}
	
	/**
     * record the impression count
     */
	private void sendImpression( AdView view, Ad ad, String poiId ) {
		try {
			JSONObject json = AdOnJsonUtil.getWebviewAdImpJson( context, latitude, longitude, accuracy, view.getLicenseKey(),
																ad.getAdId(), ad.getPoiId() );

			String urlImp = "";
			// The same rule as for clicks: only an empty poiId uses the plain impression URL, and
			// anything else uses the POI one.
			if( "".equals( poiId ) )
				urlImp = AdOnUrlUtil.getAdImpUrl( view.getPlatform() ); 
			else
				urlImp = AdOnUrlUtil.getPOIImpUrl( view.getPlatform() );
			
			IOUtils.instance().connectJSONServer( json.toString(), urlImp, 
												  "3.2.5" );
		} catch( JSONException e ) {
			e.printStackTrace();
		} catch( InvalidKeyException e ) {
			e.printStackTrace();
		} catch( ParseException e ) {
			e.printStackTrace();
		} catch( NoSuchAlgorithmException e ) {
			e.printStackTrace();
		} catch( NoSuchPaddingException e ) {
			e.printStackTrace();
		} catch( InvalidKeySpecException e ) {
			e.printStackTrace();
		} catch( IllegalBlockSizeException e ) {
			e.printStackTrace();
		} catch( BadPaddingException e ) {
			e.printStackTrace();
		} catch( NoSuchProviderException e ) {
			e.printStackTrace();
		} catch( IOException e ) {
			e.printStackTrace();
		} catch ( ServiceUnavailableException e1 ) {
		} catch ( URISyntaxException e1 ) {
			e1.printStackTrace();
		} catch( Exception e ){
			e.printStackTrace();
		}
	}

	/**
     * A static function to return static instance to the caller.
     */
	static AdManager getInstance( Context context ){
		if( instance == null )
			instance = new AdManager(context);
		return instance;
	}

	/**
     * remove the instance and its location listener
     */
	public void remove(){
		// Once its location listener is gone nothing holds this manager, so its Context is released
		// when the tasks it started end; they still need it. The next getInstance call builds a new
		// manager and registers a new location listener.
		LocationUtil.instance( context ).removeLocationListener( this );
		instance = null;
	}

	/**
     * remove the location listener
     */
	public void removeLocation(){
		LocationUtil.instance( context ).removeLocation();
	}

	/**
     * onLocationChanged call back
     */
	@Override
	public void onLocationChanged( Location location ){
		// Both the Location object and the three number fields are refreshed together from the
		// same fix.
		this.location = location;
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		accuracy = location.getAccuracy();
		Log.v( "SDK lat", Double.toString( latitude ) );
		Log.v( "SDK lon", Double.toString( longitude ) );
	}

	/**
     * onProviderDisabled call back
     */
	@Override
	public void onProviderDisabled( String provider ){
	}

	/**
     * onProviderEnabled call back
     */
	@Override
	public void onProviderEnabled( String provider ){
	}

	/**
     * onStatusChanged call back
     */
	@Override
	public void onStatusChanged( String provider, int status, Bundle extras ){
	}

	/**
     * async a thread to request a POI ad
     */
	void requestPoiAdAsync( final AdView view, final Handler handler, final String poiId ) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				synchronized( AdManager.class ) {
					requestPoiAd( view, handler, poiId );
				}
			}
		};

		new Thread( runnable ).start();
	}
	
	private void requestPoiAd( AdView view, Handler handler, String poiId ){
		Ad ad;
		try {
			//build ad request json
			JSONObject json = AdOnJsonUtil.getPoiAdReqJson( context, 
															latitude, 
															longitude, 
															accuracy, 
															view.getLicenseKey(),
															view.getUserWidth(), 
															view.getUserHeight(), 
															view.getUserAgent(), 
															poiId );
			//send request and get response
			VPLog.i( "AdManager", "json: " + json.toString() );
			String poiReqUrl = AdOnUrlUtil.getPOIRequestUrl( view.getPlatform() );
			HttpResponse res = IOUtils.instance().connectJSONServer( json.toString(), 
																	 poiReqUrl, 
																	 "3.2.5" );
			
			// As in loadWebviewAd, only zero counts as success.
			int reStatus = Integer.valueOf( res.getLastHeader( "X-ADON-STATUS" ).getValue() );
			if( reStatus != 0 ) {//if ad transfer fail
				AdOnServerUtil.printErrorLog( reStatus );
				deliverAd( view, handler, null );
				return;
			}

			String adHtml = EntityUtils.toString( res.getEntity() );
			ad = new Ad();
			ad.setAdHtml( adHtml );

			String adId = res.getLastHeader( "X-ADON-AD_ID" ).getValue();
			ad.setAdId( adId );

			String adHeight = res.getLastHeader( "X-ADON-AD_HEIGHT" ).getValue();
			ad.setAdHeight( Integer.valueOf( adHeight ) );

			String adWidth = res.getLastHeader( "X-ADON-AD_WIDTH" ).getValue();
			ad.setAdWidth( Integer.valueOf( adWidth ) );

			String refreshTime = res.getLastHeader( "X-ADON-REFRESH_TIME" ).getValue();
			ad.setRefreshTime( Integer.valueOf( refreshTime ) );
			
			String notPassed = res.getLastHeader( "X-ADON-PASSED" ).getValue();
			ad.setNotPassed( Boolean.valueOf( notPassed ) );
			
			// The POI id is stored on the ad, so later click and impression reports can send it
			// via ad.getPoiId().
			ad.setPoiId( poiId );
			
			if( res.getLastHeader( "X-ADON-LAT" ) != null ){
				String mapLat = res.getLastHeader( "X-ADON-LAT" ).getValue();
				ad.setMapLat( Double.valueOf( mapLat ) );
			}
			
			if( res.getLastHeader( "X-ADON-LON" ) != null ){
				String mapLon = res.getLastHeader( "X-ADON-LON" ).getValue();
				ad.setMapLon( Double.valueOf( mapLon ) );
			}
			
			//get imei
			String imei = PhoneStateUtils.getIMEI( context );
			//get other data for redirect
			String cellId = CellTowerUtil.instance( context ).getCellId();
			String lac = CellTowerUtil.instance( context ).getLac();
			String mnc = CellTowerUtil.instance( context ).getMnc();
			String mcc = CellTowerUtil.instance( context ).getMcc();
			//put values to Pack
			AdRedirectPack arPack = new AdRedirectPack();
			arPack.setAdId( ad.getAdId() );
			arPack.setCellId( cellId );
			arPack.setImei( imei );
			arPack.setLac( lac );
			arPack.setLat( latitude );
			arPack.setLicensekey( view.getLicenseKey() );
			arPack.setLon( longitude );
			arPack.setMcc( mcc );
			arPack.setMnc( mnc );
			arPack.setLocation( this.location );

			ad.setAdRedirectPack( arPack );
		} catch( JSONException e ) {
			//there is an error a server response, post on the particular thread
			deliverAd( view, handler, null );
			return;
		} catch( ParseException e ) {
			//there is an error a server response, post on the particular thread
			deliverAd( view, handler, null );
			return;
		} catch( NoSuchAlgorithmException e ) {
			//there is an error a server response, post on the particular thread
			deliverAd( view, handler, null );
			return;
		} catch( NoSuchPaddingException e ) {
			//there is an error a server response, post on the particular thread
			deliverAd( view, handler, null );
			return;
		} catch( InvalidKeySpecException e ) {
			//there is an error a server response, post on the particular thread
			deliverAd( view, handler, null );
			return;
		} catch( IllegalBlockSizeException e ) {
			//there is an error a server response, post on the particular thread
			deliverAd( view, handler, null );
			return;
		} catch( BadPaddingException e ) {
			//there is an error a server response, post on the particular thread
			deliverAd( view, handler, null );
			return;
		} catch( NoSuchProviderException e ) {
			//there is an error a server response, post on the particular thread
			deliverAd( view, handler, null );
			return;
		} catch( InvalidKeyException e ) {
			//there is an error a server response, post on the particular thread
			deliverAd( view, handler, null );
			return;
		} catch( IOException e ) {
			//there is an error a server response, post on the particular thread
			deliverAd( view, handler, null );
			return;
		} catch ( ServiceUnavailableException e1 ) {
			//there is an error a server response, post on the particular thread
			deliverAd( view, handler, null );
			return;
		} catch ( URISyntaxException e1 ) {
			//there is an error a server response, post on the particular thread
			deliverAd( view, handler, null );
			return;
		} catch( Exception e ){
			//there is an error a server response, post on the particular thread
			deliverAd( view, handler, null );
			return;
		}
		// A successful POI ad goes through displayAdForPoi with its id. All failures above still
		// go through plain displayAd with null.
		deliverPoiAd( view, handler, ad, poiId );
	}
}
