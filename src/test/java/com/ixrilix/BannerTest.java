/*
 * Robolectric tests that run the ad SDK against a local StandInServer. startServer resets the
 * SDK's singletons and points its URLs at that server. Each test then answers the server's paths
 * with canned ad JSON, images or config text, builds a view or calls the engine, and polls with
 * await until the expected listener events or recorded requests appear. Requests are kept as text
 * in server.requests (method, path and, for POSTs, the body), so report codes, track hits and
 * query parameters are asserted by their text. startServer, png, await and awaitLogged are also
 * used by FullScreenAndVideoTest, and the last tests build GIF bytes by hand to check the decoder.
 */
package com.ixrilix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.cc.views.AdView;
import com.cc.views.AdWebView;
import com.cc.views.CcBrowserView;
import com.cc.views.ContentView;
import com.ixrilix.controllers.FullScreenAdController;
import com.ixrilix.controllers.VideoAdController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

/**
 * NATIVE graphics mode makes Bitmap encoding and getPixel work on real pixel data, which the
 * colour checks rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BannerTest {
	/**
	 * New for each test: setUp starts it and tearDown stops it.
	 */
	private StandInServer server;
	private ActivityController<Activity> controller;
	private Activity activity;
	/**
	 * Filled by RecordingListener with the names of listener callbacks, which tests poll for; some
	 * tests clear it between rounds.
	 */
	private final List<String> events = new ArrayList<>();
	/**
	 * Given to the engine in setUp; tests switch its smsConsent flag off to decline an SMS action.
	 */
	private final RecordingListener listener = new RecordingListener(events);

	/** A new process with debug mode, pointed at the stand-in server. */
	static StandInServer startServer() throws Exception {
		// Clears each singleton's static instance field by reflection, so every test gets new
		// engine and controller objects instead of state left by an earlier test in the same
		// process.
		for (Class<?> singleton : new Class<?>[] { AdEngine.class, FullScreenAdController.class, VideoAdController.class }) {
			Field instance = singleton.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		StandInServer server = new StandInServer();
		AdManager.setDebugMode(true);
		AdManager.setLogMode(false);
		AdManager.setUseLocalInterval(false);
		// A null location manager keeps GPS out of requests unless a test sets one, as
		// gpsFixGoesIntoTheRequestLatitudeAsLatitude does.
		AdManager.setLocationManager(null);
		// Points the ad request, the LBS lookup and the config fetch at the local server.
		AdConstants.serverUrl = server.url("/a.htm");
		AdConstants.debugLbsUrl = server.url("/lbs.htm");
		// The SDK appends its version to this config URL, as configWithoutTestAsksForNothingMore
		// sees.
		ConfigLoader.debugConfigUrl = server.url("/mst.htm?version=");
		// Default LBS answer; lbsAnswerGoesIntoTheNextRequest expects its lon and lat in the next
		// ad request as &lon=121.5&lat=31.25&.
		server.answer("/lbs.htm", "{\"et\":0,\"lon\":121.5,\"lat\":31.25,\"rt\":15}");
		return server;
	}

	@Before
	public void setUp() throws Exception {
		server = startServer();
		controller = Robolectric.buildActivity(Activity.class).setup();
		activity = controller.get();
		AdEngine.setAdListener(listener);
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
		server.stop();
	}

	/**
	 * A 64 by 10 PNG of one solid colour. PNG is lossless and ignores the quality argument, so
	 * every pixel, including the centre one (32, 5) that centerColor reads, has the colour given.
	 */
	static byte[] png(int color) {
		Bitmap bitmap = Bitmap.createBitmap(64, 10, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * Polls up to 500 times, about 10 s in all. Each pass idles the main looper so posted
	 * callbacks run, then sleeps 20 ms so background threads can progress. The final check fails
	 * the test if the condition never held, and a condition that is true at once costs no wait.
	 */
	static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Builds the ad JSON the server returns, where type and imgt share a value and rt is "1". cu
	 * is the landing URL with ':' and '/' percent-encoded, and
	 * tapOpensTheDecodedClickUrlInTheBrowser expects it decoded again. itu holds two impression
	 * URLs joined by '|||'. extra is pasted in raw after rt, so it must be empty or start with a
	 * comma.
	 */
	private String ad(String type, String material, String extra) {
		return "{\"type\":\"" + type + "\",\"imgt\":\"" + type + "\",\"imgu\":\"" + server.url(material)
				+ "\",\"cu\":\"" + server.url("/land").replace(":", "%3A").replace("/", "%2F")
				+ "\",\"rbu\":\"" + server.url("/r?c=") + "\",\"itu\":\"" + server.url("/imp3") + "|||"
				+ server.url("/imp4") + "\",\"ctu\":\"" + server.url("/clk3") + "\",\"rt\":\"1\"" + extra + "}";
	}

	/**
	 * Makes a new AdView for ad space space1 the whole content view, after which its ad request
	 * follows. With log set it writes Zentro_space1.txt and ZentroOutput_space1.txt, which
	 * logModeWritesTheLogAndDebugFiles and awaitLogged read.
	 */
	private AdView banner(boolean log) {
		AdView adView = new AdView(activity, "space1", true, log);
		activity.setContentView(adView);
		return adView;
	}

	/**
	 * Expects the ad view's first child to be a ViewGroup whose first child shows the picture; any
	 * other layout throws ClassCastException.
	 */
	private static ImageView image(AdView adView) {
		return (ImageView) ((ViewGroup) adView.getChildAt(0)).getChildAt(0);
	}

	/**
	 * Reads the pixel at the middle of the shown bitmap; for png's 64 by 10 image that is (32, 5).
	 */
	private static int centerColor(ImageView view) {
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	@Test
	public void pngBannerIsShownReportedAndRefreshed() throws Exception {
		server.answer("/a.htm", ad("png", "/ad.png", ""));
		server.answer("/ad.png", png(Color.RED));
		AdView adView = banner(false);
		// The image is checked only after the receive event, by which point it has been set.
		await(() -> events.contains("receive"));
		assertEquals(Color.RED, centerColor(image(adView)));
		await(() -> server.find("GET /r?c=2,0,0,0&ma=") != null);
		await(() -> server.find("GET /imp3") != null && server.find("GET /imp4") != null);
		// Both material paths now answer green, so the check after the refresh holds whichever
		// image the next ad shows.
		server.answer("/ad.png", png(Color.GREEN));
		server.answer("/a.htm", ad("png", "/ad2.png", ""));
		server.answer("/ad2.png", png(Color.GREEN));
		// With useLocalInterval off in startServer, the next request comes on its own and raises
		// the refresh event.
		await(() -> events.contains("refresh"));
		assertEquals(Color.GREEN, centerColor(image(adView)));
	}

	@Test
	public void gifBannerIsShown() throws Exception {
		server.answer("/a.htm", ad("gif", "/ad.gif", ""));
		// Real GIF bytes from the app assets, so the GIF view gets a decodable frame.
		server.answer("/ad.gif", activity.getAssets().open("loading.gif").readAllBytes());
		AdView adView = banner(false);
		await(() -> events.contains("receive"));
		// The cast checks that a gif ad puts a GifImageView where the PNG banner has its image.
		assertNotNull(((com.cc.views.GifImageView) image(adView)).getBitmap());
		await(() -> server.find("GET /r?c=2,0,0,0") != null);
	}

	@Test
	public void html5BannerLoadsThePageAndReportsOnceLoaded() throws Exception {
		server.answer("/a.htm", ad("html5", "/ad.html", ""));
		server.answer("/ad.html", "<html><body>ad</body></html>");
		AdView adView = banner(false);
		await(() -> events.contains("receive"));
		// For html5 the content view holds a shared WebView, which must also be its first child.
		WebView page = ((ContentView) adView.getChildAt(0)).sharedWebView;
		// The material URL gets ?1=1&sensor=1&display=android appended.
		assertEquals(server.url("/ad.html?1=1&sensor=1&display=android"), shadowOf(page).getLastLoadedUrl());
		assertEquals(page, ((ViewGroup) adView.getChildAt(0)).getChildAt(0));
		// This pause checks that no display report goes out before the page has finished loading.
		Thread.sleep(300);
		assertEquals(null, server.find("GET /r?c=2"));
		// Robolectric never finishes a page load by itself, so the test calls the client's
		// onPageFinished to release the report.
		shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
		await(() -> server.find("GET /r?c=2,0,0,0") != null);
	}

	@Test
	public void pageBridgeClicksOpenTheAdAndReport() throws Exception {
		// The btn object gives the page an SMS action to 10010 with the body hi.
		server.answer("/a.htm", ad("html5", "/ad.html", ",\"btn\":{\"type\":\"sms\",\"smsn\":\"10010\",\"smsc\":\"hi\"}"));
		server.answer("/ad.html", "<html><body>ad</body></html>");
		AdView adView = banner(true);
		await(() -> events.contains("receive"));
		// The object the SDK exposes to page scripts under the name adchinasdk; calling its
		// methods acts as the page's script would.
		AdWebView page = (AdWebView) shadowOf(((ContentView) adView.getChildAt(0)).sharedWebView)
				.getJavascriptInterface("adchinasdk");
		// A page click opens the decoded cu URL in the browser and hits the ctu track /clk3.
		page.adclick("{}");
		assertEquals(server.url("/land"), shadowOf(activity).getNextStartedActivity().getStringExtra("browserurl"));
		await(() -> server.find("GET /clk3") != null);
		awaitLogged("ZentroOutput_space1.txt", "onSendThdClkTrack, Size of list is 0"); // the click's job is idle: a tap now isn't lost
		page.actbtnclick("{}");
		assertEquals("smsto:10010", shadowOf(activity).getNextStartedActivity().getDataString());
		// The listener sees the SMS as the event text sms SMS:hi To:10010.
		assertTrue(events.contains("sms SMS:hi To:10010"));
		// With consent refused, the next SMS action starts no activity.
		listener.smsConsent = false;
		page.actbtnclick("{}");
		assertNull(shadowOf(activity).getNextStartedActivity());
		await(() -> server.find("GET /r?c=200,0,0,0") != null);
		// actevt passes a report code from the page; 205 goes out as c=205,0,0,0.
		page.actevt("205");
		await(() -> server.find("GET /r?c=205,0,0,0&ma=") != null);
	}

	/** Waits until the SDK's log or debug file of that name holds the text. */
	static void awaitLogged(String fileName, String text) throws InterruptedException {
		// The files live in the SDK's SD path. A read error, such as the file not being there yet,
		// counts as not found and the poll goes on.
		File file = new File(Utils.getSDPath(), fileName);
		await(() -> {
			try {
				return new String(Files.readAllBytes(file.toPath())).contains(text);
			} catch (IOException e) {
				return false;
			}
		});
	}

	/** What the window manager does when the activity leaves and comes back to the screen. */
	private void window(boolean visible) {
		// Idling afterwards runs anything the visibility change posted to the main looper.
		activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(visible);
		ShadowLooper.idleMainLooper();
	}

	private long adRequests() {
		// Counts the ad requests made so far, which are POSTs to /a.htm; GETs for material and
		// reports are not counted.
		return server.requests.stream().filter(r -> r.startsWith("POST /a.htm")).count();
	}

	@Test
	public void bannerPausesWhileHiddenAndStopsWhenItsLastViewGoes() throws Exception {
		server.answer("/a.htm", ad("png", "/ad.png", ""));
		server.answer("/ad.png", png(Color.RED));
		AdView adView = banner(false);
		await(() -> events.contains("receive"));
		// The lifecycle calls and window(false) together mimic the app leaving the screen, and the
		// banner turns INVISIBLE.
		controller.pause().stop();
		window(false);
		assertEquals(android.view.View.INVISIBLE, adView.getVisibility());
		// The first pause lets a request already in flight land; the count must then stay put for
		// the next 1.5 s while the banner is hidden.
		Thread.sleep(300);
		long whileHidden = adRequests();
		Thread.sleep(1500);
		assertEquals(whileHidden, adRequests());
		controller.restart().start().resume();
		window(true);
		assertEquals(android.view.View.VISIBLE, adView.getVisibility());
		// Coming back must start requests again.
		await(() -> adRequests() > whileHidden);
		// Replacing the content view takes the banner out of the window; after the same waits, no
		// further request may follow.
		activity.setContentView(new android.view.View(activity));
		Thread.sleep(300);
		long afterRemoval = adRequests();
		Thread.sleep(1500);
		assertEquals(afterRemoval, adRequests());
	}

	@Test
	public void failedRequestReachesTheListener() throws Exception {
		// A 500 status with no headers and an empty body.
		server.answer("/a.htm", 500, java.util.Map.of(), new byte[0]);
		banner(false);
		await(() -> events.contains("failedToReceive"));
	}

	@Test
	public void tapOpensTheDecodedClickUrlInTheBrowser() throws Exception {
		server.answer("/a.htm", ad("png", "/ad.png", ""));
		server.answer("/ad.png", png(Color.RED));
		AdView adView = banner(false);
		await(() -> events.contains("receive"));
		// A single ACTION_DOWN, with no UP, is enough to trigger the click.
		image(adView).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(CcBrowserView.class.getName(), browser.getComponent().getClassName());
		assertEquals(server.url("/land"), browser.getStringExtra("browserurl"));
		// The click report with code 1 and the ctu track both go out.
		await(() -> server.find("GET /clk3") != null && server.find("GET /r?c=1,0,0,0") != null);
		Thread.sleep(300);
		// After a further wait the track must have been hit once only.
		assertEquals(1, server.requests.stream().filter(r -> r.startsWith("GET /clk3")).count());
	}

	@Test
	public void actionButtonCallsSendsSmsAndDownloadsWithReports() throws Exception {
		// Each row holds the button type, its JSON fields, the expected intent action (null for
		// the download, which goes to the browser instead) and the expected data URI or browser
		// URL.
		String[][] buttons = { { "call", "\"call\":\"10086\"", "android.intent.action.DIAL", "tel:10086" },
				{ "sms", "\"smsn\":\"10010\",\"smsc\":\"hi\"", "android.intent.action.SENDTO", "smsto:10010" },
				{ "down", "\"down\":\"" + server.url("/app.apk") + "\"", null, server.url("/app.apk") } };
		for (String[] button : buttons) {
			// Requests and events are cleared each round, so the waits cannot match an earlier
			// button's hits.
			server.requests.clear();
			server.answer("/a.htm", ad("png", "/ad.png", ",\"btn\":{\"type\":\"" + button[0]
					+ "\",\"x\":\"0\",\"y\":\"0\",\"w\":\"100\",\"h\":\"100\",\"curl\":\"" + server.url("/btn3")
					+ "\"," + button[1] + "}"));
			server.answer("/ad.png", png(Color.BLUE));
			events.clear();
			AdView adView = banner(false);
			await(() -> events.contains("receive"));
			image(adView).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
					adView.getWidth() / 2, adView.getHeight() / 2, 0));
			Intent intent = shadowOf(activity).getNextStartedActivity();
			if (button[2] != null)
				assertEquals(button[2], intent.getAction());
			// For the download the URL is checked as the browser extra; for the others it is
			// checked as the intent data.
			assertEquals(button[3], button[2] != null ? intent.getDataString() : intent.getStringExtra("browserurl"));
			await(() -> server.find("GET /r?c=200,0,0,0") != null && server.find("GET /btn3") != null);
			// Only the sms row requires the listener's sms event.
			assertTrue(!button[0].equals("sms") || events.contains("sms SMS:hi To:10010"));
			if (button[0].equals("sms")) { // the app declines the next one: no message goes out
				listener.smsConsent = false;
				image(adView).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
						adView.getWidth() / 2, adView.getHeight() / 2, 0));
				assertNull(shadowOf(activity).getNextStartedActivity());
				listener.smsConsent = true;
			}
			// Removes this banner before the next round builds a new one.
			activity.setContentView(new android.view.View(activity));
		}
	}

	@Test
	public void lbsAnswerGoesIntoTheNextRequest() throws Exception {
		android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		android.net.wifi.ScanResult station = new android.net.wifi.ScanResult();
		station.BSSID = "00:11:22:33:44:55";
		station.level = -60;
		// One scanned Wi-Fi station, whose BSSID and signal level must show up in the LBS request
		// as mac and ss.
		shadowOf(wifi).setScanResults(List.of(station));
		server.answer("/a.htm", ad("png", "/ad.png", ""));
		server.answer("/ad.png", png(Color.RED));
		banner(false);
		// The LBS POST body is type=1&json=, with a cells list holding one empty object here,
		// followed by the wifis list.
		await(() -> server.find("POST /lbs.htm type=1&json={\"cells\":[{}],\"wifis\":[") != null);
		assertTrue(server.find("POST /lbs.htm type=1").contains("{\"mac\":\"00:11:22:33:44:55\",\"ss\":-60}"));
		// The LBS answer set in startServer then appears in an ad request.
		await(() -> server.find("POST /a.htm") != null && server.requests.stream()
				.anyMatch(r -> r.startsWith("POST /a.htm") && r.contains("&lon=121.5&lat=31.25&")));
	}

	@Test
	public void gpsFixGoesIntoTheRequestLatitudeAsLatitude() throws Exception {
		LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled("gps", true);
		Location fix = new Location("gps");
		fix.setLatitude(39.9);
		fix.setLongitude(116.4);
		shadowOf(locations).simulateLocation(fix);
		// A GPS fix of latitude 39.9 and longitude 116.4, handed to the SDK through
		// setLocationManager.
		AdManager.setLocationManager(locations);
		server.answer("/a.htm", ad("png", "/ad.png", ""));
		server.answer("/ad.png", png(Color.RED));
		banner(false);
		// The ad request carries lon first, then lat, each with its own value.
		await(() -> server.requests.stream()
				.anyMatch(r -> r.startsWith("POST /a.htm") && r.contains("&lon=116.4&lat=39.9&")));
			shadowOf((android.net.wifi.WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setScanResults(List.of());
			LocationCollector cells = new LocationCollector(activity); // what an LBS request sends
			cells.buildJson();
			// The fix is sent again on each poll, so the collector still gets one whenever it
			// starts listening.
			await(() -> {
				shadowOf(locations).simulateLocation(fix);
				return cells.cellJson.has("lct");
			});
			// The collector must put the latitude, not the longitude, under lat.
			assertEquals(39.9, cells.cellJson.getJSONObject("lct").getDouble("lat"), 0);
	}

	@Test
	public void configAsksForTheTimedTestRequestAndItsReport() throws Exception {
		// The config is plain key: value lines; with isdotest 1 the SDK requests requesturl and
		// then sends a report to reporturl.
		server.answer("/mst.htm", "isdotest: 1\nrequesturl: " + server.url("/probe") + "\nreporturl: "
				+ server.url("/report"));
		// initAdEngine fetches the config from debugConfigUrl.
		AdEngine.initAdEngine(activity);
		await(() -> server.find("GET /report?args=") != null);
		assertNotNull(server.find("GET /probe"));
		// The report args are fields joined by '|||', URL-encoded as %7C%7C%7C: digits, a word,
		// then text starting with android.
		assertTrue(server.find("GET /report?args=").matches("GET /report\\?args=\\d+%7C%7C%7C\\w+%7C%7C%7Candroid .*"));
	}

	@Test
	public void configWithoutTestAsksForNothingMore() throws Exception {
		server.answer("/mst.htm", "isdotest: 0\nrequesturl: " + server.url("/probe"));
		AdEngine.initAdEngine(activity);
		// Waits for the config fetch itself, then gives any probe time to go out before asserting
		// none did.
		await(() -> server.find("GET /mst.htm?version=2.5.2") != null);
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertEquals(null, server.find("GET /probe"));
	}

	@Test
	public void logModeWritesTheLogAndDebugFiles() throws Exception {
		server.answer("/a.htm", ad("png", "/ad.png", ""));
		server.answer("/ad.png", png(Color.RED));
		banner(true);
		await(() -> events.contains("receive"));
		File log = new File(Utils.getSDPath(), "Zentro_space1.txt");
		File debug = new File(Utils.getSDPath(), "ZentroOutput_space1.txt");
		// Each log line starts with a yyyy-MM-dd HH:mm:ss time and ' --- ', and a later line
		// carries FC:.
		assertTrue(new String(Files.readAllBytes(log.toPath())).matches("(?s)\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d --- .*\\n\\d{4}.* --- FC:.*"));
		// The debug file records callbacks with CRLF line ends.
		assertTrue(new String(Files.readAllBytes(debug.toPath())).contains("++ onReceiveAd\r\n"));
	}

	/** A GIF with a table of colour(0) .. colour(colours - 1). */
	private static ByteArrayOutputStream gif(int width, int height, int colours) {
		// Writes the GIF89a header, the width and height as little-endian 16-bit fields, and a
		// global colour table. colours must be a power of two, since the packed byte stores
		// log2(colours) - 1: 4 gives 1 and 32 gives 4. Entry i is red i*8, green 255 - i*8, blue
		// 0x40, so up to 32 colours fit in a byte.
		ByteArrayOutputStream gif = new ByteArrayOutputStream();
		gif.writeBytes(new byte[] { 'G', 'I', 'F', '8', '9', 'a', (byte) width, (byte) (width >> 8), (byte) height,
				(byte) (height >> 8), (byte) (0x80 | Integer.numberOfTrailingZeros(colours) - 1), 0, 0 });
		for (int i = 0; i < colours; i++)
			gif.writeBytes(new byte[] { (byte) (i * 8), (byte) (255 - i * 8), 0x40 });
		return gif;
	}

	private static int colour(int index) {
		// The opaque ARGB pixel the decoder must produce for table entry index; for example,
		// colour(1) is 0xFF08F740.
		return 0xFF000000 | index * 8 << 16 | 255 - index * 8 << 8 | 0x40;
	}

	/**
	 * A frame whose LZW data holds one root code a pixel and no clear code after the first (valid,
	 * if large), in sub-blocks of up to 255 bytes; with endApart the end code has a sub-block of its own.
	 */
	private static void frame(ByteArrayOutputStream gif, int width, int height, int minCodeSize, int[] pixels,
			boolean endApart) {
		// Image descriptor: separator ',', left and top 0, width and height little-endian, no
		// local table, then the LZW minimum code size.
		gif.writeBytes(new byte[] { ',', 0, 0, 0, 0, (byte) width, (byte) (width >> 8), (byte) height,
				(byte) (height >> 8), 0, (byte) minCodeSize });
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		// clear is 1 << minCodeSize and end is clear + 1. Codes start minCodeSize + 1 bits wide,
		// and next is the first free table slot; minCodeSize 2 gives clear 4, end 5, next 6 and
		// width 3.
		int clear = 1 << minCodeSize, size = minCodeSize + 1, next = clear + 2, bits = 0, pixelsEnd = 0;
		long buffer = 0;
		// Emits clear for i 0, pixels[i - 1] for i 1 to pixels.length, and end after that, packing
		// codes low bit first into buffer and writing out every full byte.
		for (int i = 0; i <= pixels.length + 1; i++) {
			int code = i == 0 ? clear : i > pixels.length ? clear + 1 : pixels[i - 1];
			buffer |= (long) code << bits;
			for (bits += size; bits >= 8; bits -= 8, buffer >>>= 8)
				data.write((int) buffer);
			// pixelsEnd counts the bytes that hold pixel codes, a partial byte included, for the
			// endApart split.
			if (i == pixels.length)
				pixelsEnd = data.size() + (bits > 0 ? 1 : 0);
			// An LZW decoder adds a table entry after each code except the first after clear, so
			// next rises from i 2 on. The width grows when next reaches 1 << size, and both stop
			// at 4096, the 12-bit limit, so later codes stay 12 bits.
			if (i >= 2 && next < 4096 && ++next >= 1 << size && next < 4096)
				size++;
		}
		// Flushes the last partial byte.
		if (bits > 0)
			data.write((int) buffer);
		byte[] bytes = data.toByteArray();
		int split = endApart ? pixelsEnd : bytes.length;
		// Writes each part as sub-blocks of at most 255 bytes, each behind its length byte; an
		// empty second part writes nothing, and the 0 after the loop ends the image data.
		for (int[] part : new int[][] { { 0, split }, { split, bytes.length } })
			for (int at = part[0]; at < part[1]; at += 255) {
				gif.write(Math.min(255, part[1] - at));
				gif.write(bytes, at, Math.min(255, part[1] - at));
			}
		gif.write(0);
	}

	@Test
	public void gifFramesDecodeWhole() {
		// A large frame whose codes go on after the 4096-entry table is full, without a clear code.
		int[] pixels = new int[100 * 50];
		for (int i = 0; i < pixels.length; i++)
			pixels[i] = (i * 7 + i / 3) % 4;
		ByteArrayOutputStream large = gif(100, 50, 4);
		frame(large, 100, 50, 2, pixels, false);
		large.write(';');
		Bitmap decoded = AnimatedImage.decode(large.toByteArray()).getCurrentFrame().getBitmap();
		// Pixel i sits at x = i % 100, y = i / 100.
		for (int i = 0; i < pixels.length; i++)
			assertEquals(colour(pixels[i]), decoded.getPixel(i % 100, i / 100));

		// Two frames: the first makes colour 1 transparent and has its end code in a sub-block of its
		// own; the second, with no control block, shows colour 1 as it is.
		int[] stripes = { 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0 };
		ByteArrayOutputStream two = gif(5, 3, 32);
		// Graphic control extension: block size 4, packed byte 1 turning transparency on, delay
		// 10, transparent index 1, then the block terminator. It applies only to the frame that
		// follows.
		two.writeBytes(new byte[] { '!', (byte) 0xF9, 4, 1, 10, 0, 1, 0 });
		frame(two, 5, 3, 5, stripes, true);
		frame(two, 5, 3, 5, stripes, true);
		two.write(';');
		AnimatedImage animation = AnimatedImage.decode(two.toByteArray());
		// Pixel (1, 0) is stripes[1], colour 1, so its alpha must be 0.
		assertEquals(0, animation.getCurrentFrame().getBitmap().getPixel(1, 0) >>> 24);
		animation.advance();
		assertEquals(colour(1), animation.getCurrentFrame().getBitmap().getPixel(1, 0));
	}

	@Test
	public void settingsFollowTheirRules() {
		// An interval of 10 leaves the local interval off, while 25 is kept as given.
		AdManager.setRefershinterval(10);
		assertFalse(AdManager.isUseLocalInterval());
		AdManager.setRefershinterval(25);
		assertEquals(25, AdManager.getRefershinterval());
		// noInterval reads back as -1 and turns the local interval on.
		AdManager.setRefershinterval(AdManager.noInterval);
		assertEquals(-1, AdManager.getRefershinterval());
		assertTrue(AdManager.isUseLocalInterval());

		DisplayMetrics metrics = new DisplayMetrics();
		metrics.widthPixels = 1280;
		metrics.heightPixels = 720;
		AdManager.setResolution(metrics);
		// By default, 1280 by 720 metrics give 720x1280; once screen rotation is related, the
		// order follows the metrics as width x height.
		assertEquals("720x1280", AdManager.getResolution());
		AdManager.setRelateScreenRotate(activity, true);
		AdManager.setResolution(metrics);
		assertEquals("1280x720", AdManager.getResolution());
		// Reset so later tests in the same process get the default order.
		AdManager.setRelateScreenRotate(activity, false);

		List<String> changes = new ArrayList<>();
		// The listener records the whole buffer at each change.
		LogUtil.setListener(() -> changes.add(LogUtil.getSb().toString()));
		AdManager.setmLogShow(false);
		LogUtil.addLog("dropped");
		AdManager.setmLogShow(true);
		LogUtil.clearLog();
		LogUtil.addLog("kept");
		// The second change holds only kept with its newline, so nothing from the line added while
		// logs were hidden remains.
		assertEquals("kept\n", changes.get(1));
		// Cleared so the static listener does not outlive this test.
		LogUtil.setListener(null);
	}

	@Test
	public void cachedMaterialTimesOutAfterADay() {
		// Cached file names start with a yyyyMMddHHmmss time. A current one is still fresh, an old
		// one has timed out, and a name without a time also counts as timed out.
		assertFalse(Utils.isCachedFileTimeout(Utils.getNowTime("yyyyMMddHHmmss") + "bnImg.tmp"));
		assertTrue(Utils.isCachedFileTimeout("20000101000000bnImg.tmp"));
		assertTrue(Utils.isCachedFileTimeout("bnImg.tmp"));
		LinkedList<String> tracks = new LinkedList<>();
		// splitTrackUrl splits on '|||', trims spaces and drops the empty piece after the last
		// separator.
		Utils.splitTrackUrl("http://a/1||| http://b/2 |||", tracks);
		assertEquals(List.of("http://a/1", "http://b/2"), tracks);
	}
}
