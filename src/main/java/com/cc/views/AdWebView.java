/*
 * A WebView for HTML5 ads. On API 17 and up it exposes its @JavascriptInterface methods to page
 * script as "adchinasdk", and it can feed device motion to the page. Construction runs initSetting
 * (JavaScript, cache-first loading, custom clients, several settings applied by reflection) and
 * then init, which looks up the accelerometer, gyroscope, linear-acceleration and magnetic-field
 * sensors. Page calls report clicks and events to the controller, close the in-app browser, or
 * open a video or page in another activity. The controller and the browser are static, so all
 * instances share the latest ones set. loadJs turns the current sensor arrays into devicemotion
 * and deviceorientation events.
 */
package com.cc.views;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ixrilix.AdManager;
import com.ixrilix.LogUtil;
import com.ixrilix.controllers.BaseController;

import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.Locale;

public class AdWebView extends WebView {
	public static CcBrowserView openWebPage; // 应用程序内让WebView打开 WebView的地址
	/**
	 * Static: setController on any instance replaces it for every AdWebView and for callbacks from
	 * any page.
	 */
	protected static BaseController controller; // 控制器
	protected final static String JSTOJAVA = "adchinasdk"; // 同 js 的命名空间保持一致
	/**
	 * Three values each. loadJs reads index 0 as alpha, 1 as beta and 2 as gamma for the rotation
	 * and orientation arrays.
	 */
	protected float[] orientation_values = new float[3];
	protected float[] accelerometer_values = new float[3];
	protected float[] magnetic_field_values = new float[3];
	protected float[] gyroscope_values = new float[3];
	protected float[] linear_acceleration_values = new float[3];
	protected float[] rotationMatrix = new float[9];
	protected Context context; // 上下文环境

	protected Sensor magnetic_field_vectorSensor;
	protected Sensor linear_accelerationSensor ;
	protected Sensor gyroscopeSensor ;
	protected Sensor accelerometerSensor ;
	
	protected boolean isUseSensor;
	protected boolean isLoaded;
	/**
	 * True while the listeners are registered; keeps registerSensor and unregisterSensor from
	 * acting twice.
	 */
	protected boolean isRegister;
	
	/**
	 * Stays 0 if the SDK string fails to parse, which turns off every API-gated step in
	 * initSetting.
	 */
	protected int sdkVersion;
	
	protected int type ;
	
	protected SensorManager sensorMgr;
	protected View actionButtonView; // WebView 的控制器 按钮
	/**
	 * Each listener is built with this view, before the constructor body runs.
	 */
	SensorEventListener linear_accelerationLsn = new LinearAccelerationListener(this);
	SensorEventListener accelerometerLsn = new AccelerometerListener(this);
	SensorEventListener gyroscopeLsn = new GyroscopeListener(this);
	SensorEventListener magnetic_field_vectorLsn = new MagneticFieldListener(this);

	/**
	 * Passes the browser the controller as it is now; a later setController does not reach an
	 * already-stored browser.
	 */
	public static void setOpenWebPage(CcBrowserView openWebPage) {
		AdWebView.openWebPage = openWebPage;
		if(AdWebView.openWebPage !=null)
			AdWebView.openWebPage.setController(controller);
	}

	@JavascriptInterface
	public void actbtnclick(String json) {
		LogUtil.addLog("网页上  actbtnclick");
		if(controller !=null)
			controller.onTouchEvent(actionButtonView);
	}

	@JavascriptInterface
	public void actevt(String json) {
		LogUtil.addLog("网页上  actevt");
		// The page's JSON is passed on unchanged.
		if(controller !=null)
			controller.onSendActevt(json);
	}

	@JavascriptInterface
	public void adclick(String json) {
		LogUtil.addLog("网页上  adclick");
		LogUtil.addLog("controller = null is " + (controller ==null));
		if(controller !=null)
			controller.onClickBackground();
	}

	@JavascriptInterface
	public void closeweb(String json) {
		LogUtil.addLog("网页上  closeweb");
		// Finishes only the browser stored by setOpenWebPage, if one is set.
		if (openWebPage !=null)
			openWebPage.finish();
	}

	public AdWebView(Context context) {
		super(context);
		this.context = context;
		initSetting();
		init();
	}
	
	public AdWebView(Context context,int type) {
		super(context);
		this.type = type;
		this.context = context;
		initSetting();
		init();
	}

	/**
	 * Looks up a public setter taking one boolean on the WebSettings class and calls it with true.
	 * If the platform lacks the method, the exception is printed and the setting is skipped.
	 */
	protected void excuteReflectMethod(String methodName) {
		// 反射调用 WebSettings 的布尔设置方法
		Method method;
		try {
			method = getSettings().getClass().getMethod(methodName,
					new Class[] { boolean.class });
			method.invoke(getSettings(), true);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public View getActionButtonView() {
		return actionButtonView;
	}

	public BaseController getController() {
		return controller;
	}
	
	public int getType() {
		return type;
	}
	
	protected void init(){
		sensorMgr = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		// getDefaultSensor returns null on devices without that sensor; registerSensor and
		// unregisterSensor skip nulls.
		accelerometerSensor = sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		gyroscopeSensor = sensorMgr.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
		linear_accelerationSensor = sensorMgr.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
		
		magnetic_field_vectorSensor = sensorMgr.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
	}

	protected void initSetting() {
		try {
			sdkVersion = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		getSettings().setJavaScriptEnabled(true);
		getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// Cached copies are used even when stale, and the network is used only on a cache miss.
		getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		getSettings().setDefaultTextEncodingName("utf-8");
		getSettings().setSupportZoom(false);

		// 不显示滚动条
		this.setScrollBarStyle(0);
		this.setHorizontalScrollBarEnabled(false);
		this.setVerticalScrollBarEnabled(false);
		// Below API 17 a page's script could reach every public method, reflection included.
		if (sdkVersion >= 17)
			addJavascriptInterface(this, JSTOJAVA);
		setWebViewClient(new AdWebViewClient(this));
		
		if (sdkVersion >= 7) {
			excuteReflectMethod("setUseWideViewPort"); // API level 7
			excuteReflectMethod("setLoadWithOverviewMode"); // API level 7
		}
		if (sdkVersion >= 5) {
			// setScrollbarFadingEnabled is reached by reflection on the view itself rather than on
			// WebSettings.
			Method method;
			try {
				method = this.getClass().getMethod("setScrollbarFadingEnabled",
						new Class[] { boolean.class });
				method.invoke(this, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		setWebChromeClient(new AdWebChromeClient(this));
		
	}
	
	public boolean isLoaded() {
		return isLoaded;
	}
	
	public boolean isRegister() {
		return isRegister;
	}
	
	public boolean isUseSensor() {
		return isUseSensor;
	}

	/**
	 * Each call issues two javascript: loads, and the typeof guard makes them no-ops on pages
	 * without sdkDeviceInfo. %f prints six decimals, so 9.81 becomes "9.810000". Rotation and
	 * orientation put index 1 as beta, 2 as gamma and 0 as alpha.
	 */
	protected void loadJs() {
		// Locale.US keeps the decimal point that script needs, whatever the device's language.
		loadUrl(String.format(Locale.US, "javascript: if (typeof sdkDeviceInfo != 'undefined') {"
						+ "sdkDeviceInfo.fireEvent('devicemotion', { type:'devicemotion',"
						+ " acceleration: { x: %f, y: %f, z: %f }, "
						+ "accelerationIncludingGravity: { x: %f, y: %f, z: %f }, "
						+ "rotationRate: { beta: %f, gamma: %f, alpha: %f } });"
						+ "}void(0);",
				linear_acceleration_values[0], linear_acceleration_values[1],
				linear_acceleration_values[2],// 除去重力影响的手机加速度数据
				accelerometer_values[0], accelerometer_values[1],
				accelerometer_values[2], // 包含重力影响的手机加速度数据
				gyroscope_values[1], gyroscope_values[2],
				gyroscope_values[0]));// （角速度）陀螺仪数据
		loadUrl(String
				.format(Locale.US, "javascript: if (typeof sdkDeviceInfo != 'undefined') {"
						+ "sdkDeviceInfo.fireEvent('deviceorientation', { type:'deviceorientation',beta: %f, gamma: %f, alpha: %f})"
						+ "}void(0);", orientation_values[1],
						orientation_values[2], orientation_values[0]));// 方向数据
	}

	@Override
	public void loadUrl(String url) {
		super.loadUrl(url);
	}



	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		LogUtil.addLog("webview onDetachedFromWindow");
		
	}

	@JavascriptInterface
	public void openvideo(String url) {
		LogUtil.addLog("网页上  openvideo");
		if (url.length() > 0) {
			if(AdManager.ismVideoPlayer()){
				try {
					Intent i = new Intent(Intent.ACTION_VIEW);  
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.setDataAndType(Uri.parse(URLDecoder.decode(url,"utf-8")), "video/mp4");          
					context.startActivity(i);
					}catch(Exception e) {
						e.printStackTrace();
				}
			}
           else{ 
        	 try {
        	   Intent intent = new Intent();
               intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(context,NomalVideoPlayActivity.class);
                intent.putExtra("video_url", URLDecoder.decode(url, "utf-8"));
			context.startActivity(intent);
        	 } catch (Exception e) {
        		 e.printStackTrace();
        	 }
				}
		}
}
	
	@JavascriptInterface
	public void openweb(String url) {
		try {
			LogUtil.addLog("网页上  openweb");
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("isopenweb", true);
			intent.putExtra("browserurl",
					URLDecoder.decode(url.toString(), "utf-8"));
			intent.setClass(context, CcBrowserView.class);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Registers each available sensor at SENSOR_DELAY_GAME rate. isRegister becomes true even if
	 * the device has none of them, so repeat calls do nothing until unregisterSensor runs.
	 */
	public void registerSensor(){
		if(!isRegister){
			if(linear_accelerationLsn !=null&& linear_accelerationSensor !=null)
				sensorMgr.registerListener(
					linear_accelerationLsn,
					linear_accelerationSensor,
					SensorManager.SENSOR_DELAY_GAME); // 除去重力影响的手机加速度数据 map_acceleration__gravity
			if(accelerometerLsn !=null && accelerometerSensor !=null)	
				sensorMgr.registerListener(accelerometerLsn,
					accelerometerSensor,
					SensorManager.SENSOR_DELAY_GAME); // 包含重力影响的手机加速度数据 map_acceleration
			if(gyroscopeLsn !=null && gyroscopeSensor !=null)
				sensorMgr.registerListener(gyroscopeLsn, gyroscopeSensor,
					SensorManager.SENSOR_DELAY_GAME);// 陀螺仪 map_gyroscope
			if(magnetic_field_vectorLsn !=null && magnetic_field_vectorSensor !=null)
				sensorMgr.registerListener(
					magnetic_field_vectorLsn,
					magnetic_field_vectorSensor,
					SensorManager.SENSOR_DELAY_GAME);
			isRegister = true;
		}	
	}
	
	public void setActionButtonView(View actionButtonView) {
		this.actionButtonView = actionButtonView;
	}

	public void setController(BaseController controller) {
		AdWebView.controller = controller;
	}

	public void setLoaded(boolean isLoaded) {
		this.isLoaded = isLoaded;
	}
	
	public void setRegister(boolean isRegister) {
		// Changes only the flag; the registration state in SensorManager is not touched, yet
		// registerSensor and unregisterSensor act on this value.
		this.isRegister = isRegister;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public void setUseSensor(boolean isUseSensor) {
		this.isUseSensor = isUseSensor;
	}
	
	public void unregisterSensor(){
		// Unregisters only the listener and sensor pairs that exist, then clears the flag so
		// registerSensor can run again.
		if(isRegister){
			if(linear_accelerationLsn !=null &&linear_accelerationSensor !=null)
				sensorMgr.unregisterListener(
					linear_accelerationLsn,
					linear_accelerationSensor);
			if(accelerometerLsn !=null&& accelerometerSensor !=null)
				sensorMgr.unregisterListener(
					accelerometerLsn,
					accelerometerSensor);
			if(gyroscopeLsn !=null && gyroscopeSensor !=null)
				sensorMgr.unregisterListener(gyroscopeLsn,
					gyroscopeSensor);
			if(magnetic_field_vectorLsn !=null&& magnetic_field_vectorSensor !=null)
				sensorMgr.unregisterListener(magnetic_field_vectorLsn,
					magnetic_field_vectorSensor);
			isRegister = false;
		}
		
	}
}
