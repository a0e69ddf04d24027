/*
 * Robolectric tests of the in-app browser CcBrowserView and the ad page AdWebView. They cover page
 * loading, the sliding toolbar drawer, toolbar and hardware-back navigation, links and downloads
 * handed to other apps, rotation, shake and sensor events turned into JavaScript, the adchinasdk
 * bridge, alerts, and two banners at once. Each test builds its activity from an Intent carrying
 * browserurl, drives it through views and shadows, and reads the result off the WebView shadow or
 * the next started activity.
 */
package com.cc.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;

import com.ixrilix.AdManager;
import com.ixrilix.ShakeDetector;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowserTest {
	/**
	 * The application's sensor manager. It is filled in device() and used by shake() and send() to
	 * deliver events.
	 */
	private SensorManager sensors;

	@Before
	public void device() {
		sensors = (SensorManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		// Adds accelerometer, magnetic field, gyroscope and linear acceleration sensors, so that
		// getDefaultSensor finds them when the views register.
		for (int type : new int[] { Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD,
				Sensor.TYPE_GYROSCOPE, Sensor.TYPE_LINEAR_ACCELERATION })
			shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
	}

	private ActivityController<CcBrowserView> open(String url) {
		Intent intent = new Intent().putExtra("browserurl", url);
		// setup() takes the activity through create, start, resume and visible, so the page load
		// and sensor registration have already happened when the test gets it.
		return Robolectric.buildActivity(CcBrowserView.class, intent).setup();
	}

	private static void tap(View button) {
		// A down and then an up at (1,1) make a full tap for buttons that act on touch events
		// rather than on clicks.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	private static int centre(android.widget.ImageView view) {
		// Compares images by the RGB of the centre pixel, with alpha masked off. Two button states
		// must differ at that pixel for assertNotEquals to pass.
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) & 0xffffff;
	}

	private static void shake(SensorManager sensors, float[]... samples) throws InterruptedException {
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		for (float[] sample : samples) {
			shadowOf(sensors).sendSensorEventToListeners(
					SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(sample).build());
			// Waits 150 ms of real time after each sample, so consecutive readings reach the
			// detector with time between them.
			Thread.sleep(150);
		}
	}

	@Test
	public void loadsThePageWithTheLoadingAnimationUntilLoaded() {
		CcBrowserView browser = open("http://127.0.0.1/page").get();
		assertEquals("http://127.0.0.1/page", shadowOf(browser.mWebview).getLastLoadedUrl());
		assertEquals(View.VISIBLE, browser.mWaitingImg.getVisibility());
		// The loading animation must already have a frame while the page is loading.
		assertNotNull(browser.mWaitingImg.getBitmap());
		// Calls the client's onPageFinished directly, since no real page loads here. That call is
		// what hides the animation.
		shadowOf(browser.mWebview).getWebViewClient().onPageFinished(browser.mWebview, "http://127.0.0.1/page");
		assertEquals(View.GONE, browser.mWaitingImg.getVisibility());
	}

	@Test
	public void drawerHandleClosesAndOpensTheToolbar() {
		CcBrowserView browser = open("http://127.0.0.1/page").get();
		// While the drawer is open, the toolbar's left edge is at 0.
		assertEquals(0, browser.slidingLayout.getLeft());
		int openImage = centre(browser.buttonHandle);
		browser.buttonHandle.performClick();
		// Advances the main looper by a second, long enough for any step-by-step slide to finish.
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		// When closed, the toolbar has slid fully off to the left, with its right edge at 0 and
		// the handle at the left edge.
		assertEquals(0, browser.slidingLayout.getRight());
		assertEquals(0, browser.buttonHandle.getLeft());
		// The handle shows a different image while the drawer is closed.
		assertNotEquals(openImage, centre(browser.buttonHandle));
		browser.buttonHandle.performClick();
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		// Reopening restores both the toolbar position and the first handle image.
		assertEquals(0, browser.slidingLayout.getLeft());
		assertEquals(openImage, centre(browser.buttonHandle));
	}

	@Test
	public void toolbarGoesBackForwardRefreshesStopsAndCloses() {
		CcBrowserView browser = open("http://127.0.0.1/page").get();
		// Two history entries give the WebView somewhere to go back and forward to.
		shadowOf(browser.mWebview).pushEntryToHistory("http://127.0.0.1/one");
		shadowOf(browser.mWebview).pushEntryToHistory("http://127.0.0.1/two");
		tap(browser.buttonBack);
		assertEquals(1, shadowOf(browser.mWebview).getGoBackInvocations());
		tap(browser.buttonGo);
		assertEquals(1, shadowOf(browser.mWebview).getGoForwardInvocations());
		// The refresh button toggles: the first tap reloads and changes the image, and the second
		// tap puts the first image back.
		int refreshImage = centre(browser.buttonRefresh);
		tap(browser.buttonRefresh);
		assertEquals(1, shadowOf(browser.mWebview).getReloadInvocations());
		assertNotEquals(refreshImage, centre(browser.buttonRefresh));
		tap(browser.buttonRefresh);
		assertEquals(refreshImage, centre(browser.buttonRefresh));
		tap(browser.buttonClose);
		assertTrue(browser.isFinishing());
	}

	@Test
	public void hardwareBackWalksTheHistoryThenCloses() {
		CcBrowserView browser = open("http://127.0.0.1/page").get();
		// While the page can go back, back walks the history. Once it cannot, a full down and up
		// finishes the activity.
		shadowOf(browser.mWebview).setCanGoBack(true);
		browser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(browser.mWebview).getGoBackInvocations());
		shadowOf(browser.mWebview).setCanGoBack(false);
		browser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		browser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(browser.isFinishing());
	}

	@Test
	public void otherSchemesAndDownloadsGoOut() {
		CcBrowserView browser = open("http://127.0.0.1/page").get();
		// A non-http scheme is taken over by the client, which returns true and starts an
		// ACTION_VIEW intent for the same URI.
		assertTrue(shadowOf(browser.mWebview).getWebViewClient().shouldOverrideUrlLoading(browser.mWebview, "tel:10086"));
		Intent call = shadowOf(browser).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, call.getAction());
		assertEquals("tel:10086", call.getDataString());
		// An http link stays inside the WebView.
		shadowOf(browser.mWebview).getWebViewClient().shouldOverrideUrlLoading(browser.mWebview, "http://127.0.0.1/next");
		assertEquals("http://127.0.0.1/next", shadowOf(browser.mWebview).getLastLoadedUrl());
		// A video download opens an outside viewer with the URL and its MIME type.
		shadowOf(browser.mWebview).getDownloadListener().onDownloadStart("http://127.0.0.1/v.mp4", "", "", "video/mp4", 10);
		Intent video = shadowOf(browser).getNextStartedActivity();
		assertEquals("video/mp4", video.getType());
		assertEquals("http://127.0.0.1/v.mp4", video.getDataString());
	}

	@Test
	public void rotationRebuildsTheDrawerAndKeepsAPageOpenedByTheAd() {
		// isopenweb marks the browser as opened from an ad page.
		Intent intent = new Intent().putExtra("browserurl", "http://127.0.0.1/page").putExtra("isopenweb", true);
		CcBrowserView browser = Robolectric.buildActivity(CcBrowserView.class, intent).setup().get();
		AdSlidingDrawer before = browser.slidingDrawer;
		// A configuration change swaps the drawer: the old one leaves mainLayout, a new one is
		// added, and the activity keeps running.
		browser.onConfigurationChanged(new Configuration());
		assertFalse(browser.isFinishing());
		assertNotEquals(before, browser.slidingDrawer);
		assertEquals(-1, browser.mainLayout.indexOfChild(before));
		assertTrue(browser.mainLayout.indexOfChild(browser.slidingDrawer) >= 0);
	}

	@Test
	public void shakeFiresTheMovingSensorEventWithItsDirection() throws InterruptedException {
		ActivityController<CcBrowserView> controller = open("http://127.0.0.1/page");
		CcBrowserView browser = controller.get();
		// While the activity is resumed, a ShakeDetector is among the sensor listeners.
		assertTrue(shadowOf(sensors).getListeners().stream().anyMatch(l -> l instanceof ShakeDetector));
		// Two nearly still samples around gravity don't count as a shake, so the loaded URL is
		// unchanged.
		shake(sensors, new float[] { 0, 0, 9.8f }, new float[] { 0, 0.2f, 9.6f });
		assertEquals("http://127.0.0.1/page", shadowOf(browser.mWebview).getLastLoadedUrl());
		// A sharp -15 on y fires the event. The script carries the previous sample, the new one,
		// and a speed with orientation 4.
		shake(sensors, new float[] { 0, -15, 0 });
		String js = shadowOf(browser.mWebview).getLastLoadedUrl();
		assertTrue(js, js.matches("javascript:ad\\.sensors\\.fireMovingSensor\\(\\{x:0\\.0,y:0\\.2,z:9\\.6\\},"
				+ "\\{x:0\\.0,y:-15\\.0,z:0\\.0\\},\\{speed:\\d+\\.\\d+,orientation:4\\}\\);"));
		// Pausing removes the detector from the sensor listeners.
		controller.pause();
		assertTrue(shadowOf(sensors).getListeners().stream().noneMatch(l -> l instanceof ShakeDetector));
	}

	@Test
	public void bridgeCallsAreOpenToPages() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdWebView page = new AdWebView(activity);
		// The page registers itself as the JavaScript interface named adchinasdk.
		assertEquals(page, shadowOf(page).getJavascriptInterface("adchinasdk"));

		// Bridge arguments arrive URL-encoded and are decoded before use. openweb starts
		// CcBrowserView with the decoded URL and isopenweb set to true.
		page.openweb("http%3A%2F%2F127.0.0.1%2Fmore");
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(CcBrowserView.class.getName(), web.getComponent().getClassName());
		assertEquals("http://127.0.0.1/more", web.getStringExtra("browserurl"));
		assertTrue(web.getBooleanExtra("isopenweb", false));

		// By default openvideo hands video/mp4 to an outside player.
		page.openvideo("http%3A%2F%2F127.0.0.1%2Fv.mp4");
		Intent player = shadowOf(activity).getNextStartedActivity();
		assertEquals("video/mp4", player.getType());
		assertEquals("http://127.0.0.1/v.mp4", player.getDataString());
		// With mVideoPlayer set to false, NomalVideoPlayActivity is started instead. The flag is
		// restored at once, so later tests see the default.
		AdManager.setmVideoPlayer(false);
		page.openvideo("http%3A%2F%2F127.0.0.1%2Fv.mp4");
		AdManager.setmVideoPlayer(true);
		Intent sdkPlayer = shadowOf(activity).getNextStartedActivity();
		assertEquals(NomalVideoPlayActivity.class.getName(), sdkPlayer.getComponent().getClassName());
		assertEquals("http://127.0.0.1/v.mp4", sdkPlayer.getStringExtra("video_url"));

		// closeweb finishes the browser that was opened through openweb.
		CcBrowserView opened = Robolectric.buildActivity(CcBrowserView.class, web).setup().get();
		page.closeweb("{}");
		assertTrue(opened.isFinishing());
	}

	@Test
	public void alertShowsADialogThatReleasesThePage() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdWebView page = new AdWebView(activity);
		boolean[] confirmed = { false };
		// The JsResult gets a receiver that records the confirmation.
		JsResult result = new JsResult(r -> confirmed[0] = true);
		// onJsAlert returns true, so the alert is handled by the app's own dialog, which is titled
		// with the message.
		assertTrue(shadowOf(page).getWebChromeClient().onJsAlert(page, "http://127.0.0.1/", "Hello", result));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Hello", shadowOf(dialog).getTitle().toString());
		// Pressing OK on the dialog confirms the result, which lets the page script go on.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs whatever the click posted to the main looper before checking.
		ShadowLooper.idleMainLooper();
		assertTrue(confirmed[0]);
	}

	@Test
	public void motionAndOrientationReachALoadedPage() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<String> scripts = new ArrayList<>();
		// Overriding loadUrl records each script the page would run.
		AdWebView page = new AdWebView(activity) {
			@Override
			public void loadUrl(String url) {
				scripts.add(url);
			}
		};
		page.registerSensor();
		send(Sensor.TYPE_LINEAR_ACCELERATION, 1, 2, 3);
		send(Sensor.TYPE_MAGNETIC_FIELD, 20, 0, -40);
		// Readings taken before the page is loaded send nothing.
		assertTrue(scripts.isEmpty());
		page.setLoaded(true);
		Locale device = Locale.getDefault();
		// Using a locale whose decimal separator is a comma, for one event, checks that the script
		// numbers are still written with a dot. The device locale is restored right after.
		Locale.setDefault(Locale.GERMANY); // a device whose decimal separator is a comma
		send(Sensor.TYPE_MAGNETIC_FIELD, 20, 0, -40);
		Locale.setDefault(device);
		// The single magnetic event after loading yields two scripts. The first is devicemotion
		// with the last linear acceleration in six decimals, and the second is deviceorientation.
		assertTrue(scripts.get(0), scripts.get(0).contains("'devicemotion', { type:'devicemotion', acceleration: { x: 1.000000, y: 2.000000, z: 3.000000 }"));
		assertTrue(scripts.get(1).contains("sdkDeviceInfo.fireEvent('deviceorientation'"));
		// After unregisterSensor, further events no longer reach the page.
		page.unregisterSensor();
		scripts.clear();
		send(Sensor.TYPE_MAGNETIC_FIELD, 20, 0, -40);
		assertTrue(scripts.isEmpty());
	}

	@Test
	public void twoBannersShowTheirPagesAtOnce() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Each AdView's first child is its ContentView, whose first child is the AdWebView.
		ContentView first = (ContentView) new AdView(activity).getChildAt(0);
		ContentView second = (ContentView) new AdView(activity).getChildAt(0);
		first.loadWebUrl("http://127.0.0.1/one");
		second.loadWebUrl("http://127.0.0.1/two");
		// Each banner loads its own URL with ?1=1&sensor=1&display=android appended, so loading
		// one banner doesn't overwrite the other.
		assertEquals("http://127.0.0.1/one?1=1&sensor=1&display=android",
				shadowOf((AdWebView) first.getChildAt(0)).getLastLoadedUrl());
		assertEquals("http://127.0.0.1/two?1=1&sensor=1&display=android",
				shadowOf((AdWebView) second.getChildAt(0)).getLastLoadedUrl());
	}

	private void send(int type, float... values) {
		Sensor sensor = sensors.getDefaultSensor(type);
		// Passing the sensor delivers the event only to listeners registered for that sensor type.
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build(), sensor);
	}
}
