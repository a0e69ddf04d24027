/*
 * Checks how the SDK routes links clicked inside an ad page. WebClientHandlerFactory picks a
 * handler from the link's scheme and host, and the test reads the activity that handler starts.
 * Beyond plain links it runs the in-app browser, the crazy ad flow from preload to stop, QR
 * scanning and generating, photo taking and upload, and a custom map handler. Values set in setUp
 * on AdOnUrlUtil, and a fixed Ad with a redirect pack, take the place of what an AdView would
 * provide.
 */
package com.nn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.client.android.CaptureActivity;
import com.nn.entity.Ad;
import com.nn.entity.AdRedirectPack;
import com.nn.map.handler.MapHandler;
import com.nn.map.handler.MapHandlerFactory;
import com.nn.utils.AdOnUrlUtil;
import com.nn.utils.IOUtils;
import com.nn.webClientHandler.QRActivity;
import com.nn.webClientHandler.ShootActivity;
import com.nn.webClientHandler.WebClientHandlerFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NnLinksTest {
	private StandInServer server;
	private Activity activity;
	private WebView page;
	private Ad ad;

	@Before
	public void setUp() throws Exception {
		server = NnAdTest.startServer();
		// No AdView sets the platform and key here, so they are set directly. The redirect pack's
		// ad id and key are what redir links seal into their data parameter.
		AdOnUrlUtil.setPlatform(AdOnPlatform.TW);
		AdOnUrlUtil.setLicensekey(NnAdTest.KEY);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A bare web view acting as the ad page that handlers send callbacks to.
		page = new WebView(activity);
		ad = new Ad();
		ad.setAdId("ad-9");
		ad.setAdWidth(320);
		AdRedirectPack pack = new AdRedirectPack();
		pack.setAdId("ad-9");
		pack.setLicensekey(NnAdTest.KEY);
		ad.setAdRedirectPack(pack);
	}

	@After
	public void tearDown() {
		AdOnUrlUtil.server = null;
		server.stop();
	}

	private Intent follow(String link) throws Exception {
		// The handler must report the link as handled. The activity it started is returned, or
		// null if it started none.
		Uri uri = Uri.parse(link);
		assertTrue(WebClientHandlerFactory.createWebClientHandler(uri, AdDisplayWebChromeClient.class)
				.handle(activity, ad, uri, page));
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void adLinksGoToTheirHandlers() throws Exception {
		// A tel link with a host becomes a dial action with the number as tel data.
		Intent dial = follow("tel://10086");
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:10086", dial.getDataString());
		// A text-message link becomes smsto, with the body moved into the sms_body extra.
		Intent sms = follow("sms://10010?body=hello");
		assertEquals("smsto:10010", sms.getDataString());
		assertEquals("hello", sms.getStringExtra("sms_body"));
		assertEquals("mailto:me@mail.example", follow("mailto:me@mail.example").getDataString());
		// The download link's url parameter is decoded and opened as a store link.
		assertEquals("market://details?id=com.game",
				follow("vponappdl://dl?url=market%3A%2F%2Fdetails%3Fid%3Dcom.game").getDataString());
		assertEquals("http://maps.google.com/?q=taipei", follow("http://maps.google.com/?q=taipei").getDataString());
		assertEquals("http://www.youtube.com/watch?v=7", follow("http://www.youtube.com/watch?v=7").getDataString());
		// Other web links open in WebInApp with the url as an extra, while t=o in the query sends
		// them outside through ACTION_VIEW.
		Intent inApp = follow("http://127.0.0.1/landing");
		assertEquals(WebInApp.class.getName(), inApp.getComponent().getClassName());
		assertEquals("http://127.0.0.1/landing", inApp.getStringExtra("url"));
		assertEquals(Intent.ACTION_VIEW, follow("http://127.0.0.1/landing?t=o").getAction());
		Uri plain = Uri.parse("http://127.0.0.1/landing");
		// The crazy ad's own client leaves a plain web link to its web view.
		assertFalse(WebClientHandlerFactory.createWebClientHandler(plain, CrazyAdWebViewClient.class)
				.handle(activity, ad, plain, page));
		Uri geo = Uri.parse("geo:25.03,121.56"); // no host: the page's web view keeps it
		assertFalse(WebClientHandlerFactory.createWebClientHandler(geo, AdDisplayWebChromeClient.class)
				.handle(activity, ad, geo, page));

		// redir links become http links with the sealed redirect pack appended as data, plus p=01.
		// With t=o they open outside; otherwise they open in WebInApp, carrying the ad's width.
		String sealed = IOUtils.instance().getRedirectPackCryptoString(ad.getAdRedirectPack().toString());
		Intent outside = follow("redir://go.example/r?t=o");
		assertEquals("http://go.example/r?t=o&data=" + sealed + "&p=01", outside.getDataString());
		Intent redirected = follow("redir://go.example/r");
		assertEquals("http://go.example/r?data=" + sealed + "&p=01", redirected.getStringExtra("url"));
		assertEquals(320, redirected.getIntExtra("adWidth", 0));
	}

	@Test
	public void webInAppBrowsesAndOpensOutside() {
		Intent intent = new Intent(activity, WebInApp.class).putExtra("url", "http://127.0.0.1/landing").putExtra("adWidth", 320);
		WebInApp browser = Robolectric.buildActivity(WebInApp.class, intent).setup().get();
		// The controls are found by ids 991 to 994: close, back, forward and open outside. The web
		// view is the first child of the close button's grandparent.
		WebView view = (WebView) ((ViewGroup) browser.findViewById(991).getParent().getParent()).getChildAt(0);
		assertEquals("http://127.0.0.1/landing", shadowOf(view).getLastLoadedUrl());
		// Two history entries let both back and forward act.
		shadowOf(view).pushEntryToHistory("http://127.0.0.1/one");
		shadowOf(view).pushEntryToHistory("http://127.0.0.1/two");
		browser.findViewById(992).performClick();
		assertEquals(1, shadowOf(view).getGoBackInvocations());
		browser.findViewById(993).performClick();
		assertEquals(1, shadowOf(view).getGoForwardInvocations());
		browser.findViewById(994).performClick();
		Intent outside = shadowOf(browser).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		View video = new View(browser); // a full-screen video, until the engine hides it again
		// Showing a custom view hides the page. Hiding it makes the page visible again and
		// detaches the video.
		shadowOf(view).getWebChromeClient().onShowCustomView(video, () -> { });
		assertEquals(View.INVISIBLE, view.getVisibility());
		shadowOf(view).getWebChromeClient().onHideCustomView();
		assertEquals(View.VISIBLE, view.getVisibility());
		assertNull(video.getParent());
		browser.findViewById(991).performClick();
		assertTrue(browser.isFinishing());
	}

	@Test
	public void crazyAdPreloadsOpensRecordsItsClickAndStops() throws Exception {
		// The click endpoint accepts, so sends succeed once the network is back.
		server.answer("/api/webviewAdClick", 200, Map.of("X-ADON-STATUS", "0"), new byte[0]);
		Uri start = Uri.parse("vponcadstart://play?url=http%3A%2F%2F127.0.0.1%2Fcrazy");
		com.nn.webClientHandler.WebClientHandler handler = WebClientHandlerFactory.createWebClientHandler(start,
				AdDisplayWebChromeClient.class);
		long began = System.nanoTime();
		handler.handle(activity, ad, start, page);
		assertTrue(System.nanoTime() - began < 1000_000_000L); // the UI thread is not held up
		// The preloading web view is read from the handler's webView field.
		Field preload = handler.getClass().getDeclaredField("webView");
		preload.setAccessible(true);
		WebView preloading = (WebView) preload.get(handler);
		// Three idle seconds let the preload start loading the decoded url.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals("http://127.0.0.1/crazy", shadowOf(preloading).getLastLoadedUrl());
		// Two full-progress callbacks, as after a redirect, must still start CrazyAdRun only once.
		shadowOf(preloading).getWebChromeClient().onProgressChanged(preloading, 100);
		shadowOf(preloading).getWebChromeClient().onProgressChanged(preloading, 100); // after a redirect
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Intent run = shadowOf(activity).getNextStartedActivity();
		assertEquals(CrazyAdRun.class.getName(), run.getComponent().getClassName());
		assertNull(shadowOf(activity).getNextStartedActivity());

		CrazyAdRun crazy = Robolectric.buildActivity(CrazyAdRun.class, run).setup().get();
		WebView crazyPage = page(crazy);
		assertEquals("http://127.0.0.1/crazy", shadowOf(crazyPage).getLastLoadedUrl());
		AdOnUrlUtil.server = "http://127.0.0.1:1"; // the network is down for this click
		shadowOf(crazyPage).getWebViewClient().shouldOverrideUrlLoading(crazyPage, "mailto:club@shop.example");
		// The failed click is kept in the same store that NnAdTest reads.
		NnAdTest.await(() -> NnAdTest.storedCount(activity) == 1);
		synchronized (AdManager.class) { } // the click's thread holds this lock until its send has failed
		AdOnUrlUtil.server = server.url("");
		// A second CrazyAdRun from the same intent sends its click along with the stored one: two
		// items for ad-9.
		crazyPage = page(Robolectric.buildActivity(CrazyAdRun.class, run).setup().get()); // the next crazy ad
		shadowOf(crazyPage).getWebViewClient().shouldOverrideUrlLoading(crazyPage, "mailto:club@shop.example");
		NnAdTest.await(() -> server.find("POST /api/webviewAdClick") != null);
		assertTrue(server.find("POST /api/webviewAdClick").contains("\"adId\":\"ad-9\""));
		assertEquals(2, new JSONObject(server.find("POST /api/webviewAdClick").split(" ", 3)[2])
				.getJSONArray("adClickItemList").length());
		// The stop link ends the crazy ad activity.
		shadowOf(crazyPage).getWebViewClient().shouldOverrideUrlLoading(crazyPage, "vponcadstop://stop");
		ShadowLooper.idleMainLooper();
		assertTrue(crazy.isFinishing());
	}

	private static WebView page(CrazyAdRun crazy) {
		// The crazy ad's web view is the first child of the first view inside the content frame.
		return (WebView) ((ViewGroup) ((ViewGroup) crazy.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
	}

	private QRActivity scan(Bitmap frame) throws Exception {
		// Saves the frame as camera_frame.png in the files directory and follows the decode link
		// to QRActivity. It then runs the SCAN intent that QRActivity starts in a CaptureActivity
		// and hands that activity's result back.
		try (FileOutputStream out = new FileOutputStream(new File(activity.getFilesDir(), "camera_frame.png"))) {
			frame.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		follow("vponqrcode://decode");
		Intent open = shadowOf(activity).getNextStartedActivity();
		QRActivity qr = Robolectric.buildActivity(QRActivity.class, open).setup().get();
		Intent scan = shadowOf(qr).getNextStartedActivityForResult().intent;
		assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
		CaptureActivity camera = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
		shadowOf(qr).receiveResult(scan, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
		ShadowLooper.idleMainLooper();
		return qr;
	}

	@Test
	public void qrCodeIsScannedAndSentBackToThePage() throws Exception {
		BitMatrix code = new QRCodeWriter().encode("WIN 42", BarcodeFormat.QR_CODE, 200, 200);
		Bitmap frame = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		// Draws the encoded text as black and white pixels so the scan has a real code to read.
		for (int x = 0; x < 200; x++)
			for (int y = 0; y < 200; y++)
				frame.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
		QRActivity qr = scan(frame);
		assertTrue(qr.isFinishing());
		assertEquals("javascript:qrcodeDecodeCallback('WIN\\u002042')", shadowOf(page).getLastLoadedUrl());
		assertEquals("Scan Result is WIN 42", ShadowToast.getTextOfLatestToast());

		// A blank frame holds no code, so the scan ends in the cancel toast.
		Bitmap blank = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
		blank.eraseColor(Color.WHITE);
		scan(blank);
		assertEquals("QRcode canceled", ShadowToast.getTextOfLatestToast());

		// The generate link's url parameter is decoded and opened with http in front.
		assertEquals("http://chart.example/qr?d=1", follow("vponqrcode://generate?url=chart.example%2Fqr%3Fd%3D1").getDataString());
	}

	private ShootActivity shoot(int status) throws Exception {
		// The upload endpoint answers with the given status, and the shoot link carries a cookie.
		server.answer("/xpon/upload/save_picture.action", status, Map.of(), new byte[0]);
		follow("vponpictake://shoot?cookie=session%3D7");
		Intent open = shadowOf(activity).getNextStartedActivity();
		ShootActivity shoot = Robolectric.buildActivity(ShootActivity.class, open).setup().get();
		Intent camera = shadowOf(shoot).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The test writes a 1280 by 960 JPEG to the camera's output path before reporting
		// RESULT_OK.
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap picture = Bitmap.createBitmap(1280, 960, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.GREEN);
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(shoot).receiveResult(camera, Activity.RESULT_OK, new Intent());
		return shoot;
	}

	@Test
	public void shotIsScaledUploadedAndToasted() throws Exception {
		ShootActivity shoot = shoot(200);
		assertEquals("uploading photo now, please wait", ShadowToast.getTextOfLatestToast()); // not sent from here
		NnAdTest.await(() -> "success, thanks for your patience ".equals(ShadowToast.getTextOfLatestToast()));
		// scaleBitmap, called by reflection, brings the longer side to 640 and keeps the ratio:
		// 1280 by 960 halves to 640 by 480, and 1200 square becomes 640 square.
		java.lang.reflect.Method scale = ShootActivity.class.getDeclaredMethod("scaleBitmap", Bitmap.class);
		scale.setAccessible(true);
		Bitmap scaled = (Bitmap) scale.invoke(shoot, Bitmap.createBitmap(1280, 960, Bitmap.Config.ARGB_8888));
		assertEquals(640, scaled.getWidth());
		assertEquals(480, scaled.getHeight());
		Bitmap square = (Bitmap) scale.invoke(shoot, Bitmap.createBitmap(1200, 1200, Bitmap.Config.ARGB_8888));
		assertEquals(640, square.getWidth());
		assertEquals(640, square.getHeight());
		// The upload is a form post with the picture in a pictureFile part.
		String upload = server.find("POST /xpon/upload/save_picture.action");
		assertTrue(upload.contains("name=\"pictureFile\""));
		// A 500 answer ends in the fail toast.
		shoot(500);
		NnAdTest.await(() -> "fail, please try again".equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Records the last map location it gets and reports it as handled, so the test can see whether
	 * the factory used it.
	 */
	public static class AppMapHandler implements MapHandler {
		static String opened;

		public boolean execute(Context context, String mapLoc) {
			opened = mapLoc;
			return true;
		}
	}

	@Test
	public void appMapHandlerReplacesTheDefaultOnce() throws Exception {
		// The factory's static handler is cleared before and after the test so other tests see the
		// default map handling.
		Field handler = MapHandlerFactory.class.getDeclaredField("handler");
		handler.setAccessible(true);
		handler.set(null, null);
		// Without a custom handler, a map link opens as a plain view intent.
		assertEquals("http://maps.google.com/?q=a", follow("http://maps.google.com/?q=a").getDataString());
		MapHandlerFactory.registCustomMapHandler(AppMapHandler.class);
		follow("http://maps.google.com/?q=b");
		assertEquals("http://maps.google.com/?q=b", AppMapHandler.opened);
		// A second registration must throw IllegalStateException; assertTrue(false) fails the test
		// if it does not.
		try {
			MapHandlerFactory.registCustomMapHandler(AppMapHandler.class);
			assertTrue(false);
		} catch (IllegalStateException expected) {
		}
		handler.set(null, null);
	}
}
