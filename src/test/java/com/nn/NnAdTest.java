/*
 * Drives the SDK's banner, click, point-of-interest and location code inside Robolectric against a
 * local HTTP server that answers each path with set headers and body and records the requests.
 * Each test starts from fresh SDK singletons and a new activity, then attaches an AdView or a
 * PoiAdLocation. It then polls with await, which also idles the main looper, until background work
 * shows up as a recorded request, a listener event or a stored file. The next display read by
 * loading, and the full-progress callback that pageLoaded sends to it, play the part of a page
 * that has finished loading.
 */
package com.nn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.nn.entity.RespClickList;
import com.nn.utils.AdOnUrlUtil;
import com.nn.utils.CryptUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.crypto.SealedObject;

import org.json.JSONArray;
import org.json.JSONObject;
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

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NnAdTest {
	/**
	 * Short license key. The POI location test relies on the SDK refusing it before any request is
	 * sent.
	 */
	static final String KEY = "test-key";
	private StandInServer server;
	private ActivityController<Activity> controller;
	private Activity activity;
	/**
	 * Filled by the banner listener in call order and read by index or compared whole, so an
	 * unexpected extra event shows up.
	 */
	private final List<String> events = new ArrayList<>();

	/** A new process pointed at the stand-in server. */
	static StandInServer startServer() throws Exception {
		// Clearing each static instance field makes the next getInstance build a new singleton, so
		// nothing carries over from an earlier test.
		for (Class<?> singleton : new Class<?>[] { AdManager.class, com.nn.utils.LocationUtil.class }) {
			Field instance = singleton.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		StandInServer server = new StandInServer();
		// SDK requests built on AdOnUrlUtil.server now go to this recording server.
		AdOnUrlUtil.server = server.url("");
		return server;
	}

	/**
	 * Builds the headers the SDK reads from a banner answer. In these tests status "0" is a served
	 * ad and "-1" a failure, the size is fixed at 320 by 50, the refresh is in seconds, and passed
	 * "false" makes the SDK send its own impression while "true" does not.
	 */
	static Map<String, String> adHeaders(String status, String adId, String refresh, String passed) {
		Map<String, String> headers = new HashMap<>();
		headers.put("X-ADON-STATUS", status);
		headers.put("X-ADON-AD_ID", adId);
		headers.put("X-ADON-AD_WIDTH", "320");
		headers.put("X-ADON-AD_HEIGHT", "50");
		headers.put("X-ADON-REFRESH_TIME", refresh);
		headers.put("X-ADON-PASSED", passed);
		return headers;
	}

	static void await(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 500 times with a 20 ms sleep, about 10 seconds in all. Each round runs
		// queued main-thread work so that results posted back from background threads get
		// delivered. The final assert fails the test if the condition never held.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}

	@Before
	public void setUp() throws Exception {
		server = startServer();
		controller = Robolectric.buildActivity(Activity.class).create();
		activity = controller.get();
	}

	@After
	public void tearDown() {
		// Takes the activity through the rest of its lifecycle, then clears the base URL set in
		// startServer and stops the server.
		controller.pause().stop().destroy();
		AdOnUrlUtil.server = null;
		server.stop();
	}

	private AdView banner(int width, int height) {
		AdView adView = new AdView(activity, width, height);
		activity.setContentView(adView);
		// The view is attached and the activity made visible before the listener is set. The
		// listener tags each received event with the id of the ad now shown.
		controller.start().resume().visible();
		adView.setAdListener(new AdListener() {
			public void onFailedToRecevieAd(AdView view) {
				events.add("failed");
			}

			public void onRecevieAd(AdView view) {
				events.add("received " + view.shownAd.getAdId());
			}
		});
		return adView;
	}

	/** The web view that loads the next ad out of sight. */
	static AdDisplay loading(AdView adView) {
		try {
			// The field is read by reflection, and a lookup failure becomes an AssertionError, so
			// the test fails rather than going on with null.
			Field next = AdView.class.getDeclaredField("nextDisplay");
			next.setAccessible(true);
			return (AdDisplay) next.get(adView);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** What the phone's web view does once the ad page has loaded. */
	static void pageLoaded(AdView adView) {
		AdDisplay display = loading(adView);
		// Progress 100 through the display's chrome client is what the test uses to make the SDK
		// treat the page as loaded and show it.
		shadowOf(display).getWebChromeClient().onProgressChanged(display, 100);
	}

	@Test
	public void bannerShowsTheAdReportsItAndRefreshes() throws Exception {
		// First answer: refresh after 2 seconds and passed false, so after showing ad-1 the SDK
		// must post an impression itself.
		server.answer("/api/webviewAdReq", 200, adHeaders("0", "ad-1", "2", "false"), "<html>ad one</html>".getBytes());
		AdView adView = banner(320, 50);
		adView.setLicenseKey(KEY, AdOnPlatform.TW, true);
		await(() -> loading(adView) != null);
		assertEquals("<html>ad one</html>", shadowOf(loading(adView)).getLastLoadDataWithBaseURL().data);
		pageLoaded(adView);
		assertEquals(List.of("received ad-1"), events);
		// The loaded display is now the visible child, while the field still points at it.
		assertEquals(loading(adView), adView.getChildAt(0));
		await(() -> server.find("POST /api/webviewAdImp") != null);
		// A recorded request reads as method, path and body separated by spaces. The limit of 3
		// keeps any spaces inside the JSON body.
		JSONObject impression = new JSONObject(server.find("POST /api/webviewAdImp").split(" ", 3)[2]);
		assertEquals("ad-1", impression.getString("adId"));
		assertEquals(KEY, impression.getString("licensekey"));
		server.answer("/api/webviewAdReq", 200, adHeaders("0", "ad-2", "30", "true"), "<html>ad two</html>".getBytes());
		// Idling 3 seconds passes the 2-second refresh time, so the SDK asks again and gets ad-2
		// with passed true.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		await(() -> "<html>ad two</html>".equals(shadowOf(loading(adView)).getLastLoadDataWithBaseURL().data));
		// Clearing first means the check below sees only what follows ad-2. The short sleep gives
		// a background impression post time to arrive before asserting there is none.
		server.requests.clear();
		pageLoaded(adView);
		assertEquals("received ad-2", events.get(1));
		Thread.sleep(200);
		assertNull(server.find("POST /api/webviewAdImp"));
	}

	@Test
	public void bannerOutsideTheSizeRulesRequestsNothing() throws Exception {
		// Neither a 300 by 250 banner attached to the activity nor a 320 by 5000 one that was
		// never attached may send a request or fire an event. The idle and the sleep give any
		// request that was started anyway time to show.
		banner(300, 250).setLicenseKey(KEY, AdOnPlatform.TW, true);
		AdView large = new AdView(activity, 320, 5000);
		large.setLicenseKey(KEY, AdOnPlatform.TW, true);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Thread.sleep(300);
		assertTrue(server.requests.isEmpty());
		assertTrue(events.isEmpty());
	}

	@Test
	public void failuresBackOffOneTwoFourSeconds() throws Exception {
		// Status -1 with refresh 0 makes every answer a failure, so the retry delay is left to the
		// SDK.
		server.answer("/api/webviewAdReq", 200, adHeaders("-1", "", "0", "false"), new byte[0]);
		AdView adView = banner(320, 50);
		adView.setLicenseKey(KEY, AdOnPlatform.TW, true);
		// Each round waits for one more failure, checks the shown ad's refresh time, then idles
		// exactly that long to trigger the retry. The delay doubles after each failure: 1, then 2,
		// then 4 seconds.
		for (int delay : new int[] { 1, 2, 4 }) {
			// Copied into a local because the lambda needs an effectively final value.
			int failures = events.size() + 1;
			await(() -> events.size() == failures);
			assertEquals(delay, adView.shownAd.getRefreshTime());
			ShadowLooper.idleMainLooper(delay, TimeUnit.SECONDS);
		}
		// The retry after 4 s may already have failed too: only the first three are checked.
		assertEquals(List.of("failed", "failed", "failed"), events.subList(0, 3));
	}

	static RespClickList storedClicks(Context context) throws Exception {
		// The click store is a serialized SealedObject named appDataFile in the parent of the
		// files directory. CryptUtils.clickListDnc opens it with the SDK's key.
		File file = new File(context.getFilesDir().getParent(), "appDataFile");
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			return CryptUtils.clickListDnc("CLICK_LIST_KEY_PLACEHOLDER", (SealedObject) in.readObject());
		}
	}

	private AdView shown(String adId) throws Exception {
		// Answers each ad request with one linked page, waits for it to load and show, and returns
		// the view for a click test.
		server.answer("/api/webviewAdReq", 200, adHeaders("0", adId, "0", "false"), "<a href='x'>ad</a>".getBytes());
		AdView adView = banner(320, 50);
		adView.setLicenseKey(KEY, AdOnPlatform.TW, false);
		await(() -> loading(adView) != null);
		pageLoaded(adView);
		return adView;
	}

	@Test
	public void clickIsKeptSealedUntilTheServerAcceptsIt() throws Exception {
		// Phase one: the server rejects clicks with status -1, so the tel click is both opened in
		// the dialer and kept in the store.
		server.answer("/api/webviewAdClick", 200, Map.of("X-ADON-STATUS", "-1"), new byte[0]);
		AdView adView = shown("ad-1");
		AdDisplay display = loading(adView);
		assertTrue(shadowOf(display).getWebViewClient().shouldOverrideUrlLoading(display, "tel:0912345678"));
		assertEquals("tel:0912345678", shadowOf(activity).getNextStartedActivity().getDataString());
		await(() -> server.find("POST /api/webviewAdClick") != null);
		synchronized (AdManager.class) { } // the click's thread holds this lock until its send is done
		assertEquals("ad-1", storedClicks(activity).getRespClicks().get(0).getAdId());

		// Phase two: refreshAd brings a new display. With the base URL on an unreachable port, its
		// click is stored next to the first, two in all.
		server.answer("/api/webviewAdReq", 200, adHeaders("0", "ad-2", "0", "false"), "<a href='x'>ad</a>".getBytes());
		adView.refreshAd();
		await(() -> loading(adView) != display);
		AdDisplay second = loading(adView);
		AdOnUrlUtil.server = "http://127.0.0.1:1"; // the network is down for this click
		shadowOf(second).getWebViewClient().shouldOverrideUrlLoading(second, "http://127.0.0.1/landing");
		await(() -> storedCount(activity) == 2);
		synchronized (AdManager.class) { } // its send fails before the network is back
		AdOnUrlUtil.server = server.url("");

		// Phase three: the server now accepts clicks. Clearing the requests drops the rejected
		// post, so the check finds the new one. That post must carry all three stored clicks,
		// after which the store empties.
		server.answer("/api/webviewAdClick", 200, Map.of("X-ADON-STATUS", "0"), new byte[0]);
		server.answer("/api/webviewAdReq", 200, adHeaders("0", "ad-3", "0", "false"), "<a href='x'>ad</a>".getBytes());
		server.requests.clear();
		adView.refreshAd();
		await(() -> loading(adView) != second);
		AdDisplay third = loading(adView);
		shadowOf(third).getWebViewClient().shouldOverrideUrlLoading(third, "http://127.0.0.1/landing");
		await(() -> server.find("POST /api/webviewAdClick") != null);
		JSONArray sent = new JSONObject(server.find("POST /api/webviewAdClick").split(" ", 3)[2]).getJSONArray("adClickItemList");
		assertEquals(3, sent.length());
		await(() -> storedCount(activity) == 0);
			}

		/**
		 * Returns -1 while the file is missing or unreadable, so await keeps polling instead of
		 * the test throwing.
		 */
		static int storedCount(Context context) {
			try {
				return storedClicks(context).getRespClicks().size();
			} catch (Exception e) {
				return -1;
			}
		}

	@Test
	public void poiBannerReportsItsImpressionAndClickWithThePoi() throws Exception {
		// The POI banner uses the poi_ad paths. Its request, impression and click must each carry
		// the POI id given to requestPoiAd, and the click item has no latitude field.
		server.answer("/poi_ad/webviewPoiAdReq", 200, adHeaders("0", "poi-ad", "0", "false"), "<a href='x'>poi</a>".getBytes());
		server.answer("/poi_ad/webviewAdClick", 200, Map.of("X-ADON-STATUS", "0"), new byte[0]);
		AdView adView = banner(320, 50);
		adView.requestPoiAd(KEY, "poi-7", AdOnPlatform.TW, false);
		await(() -> loading(adView) != null);
		assertEquals("poi-7", new JSONObject(server.find("POST /poi_ad/webviewPoiAdReq").split(" ", 3)[2]).getString("poiId"));
		pageLoaded(adView);
		await(() -> server.find("POST /poi_ad/webviewAdImp") != null);
		assertEquals("poi-7", new JSONObject(server.find("POST /poi_ad/webviewAdImp").split(" ", 3)[2]).getString("poiId"));
		AdDisplay display = loading(adView);
		shadowOf(display).getWebViewClient().shouldOverrideUrlLoading(display, "http://127.0.0.1/landing");
		await(() -> server.find("POST /poi_ad/webviewAdClick") != null);
		JSONObject click = new JSONObject(server.find("POST /poi_ad/webviewAdClick").split(" ", 3)[2])
				.getJSONArray("adClickItemList").getJSONObject(0);
		assertEquals("poi-7", click.getString("poiId"));
		assertTrue(!click.has("lat"));
	}

	/**
	 * Builds one POI entry as the server lists it: an id, three logo sizes and a coordinate.
	 */
	private static String poi(String id) {
		return "{\"poiId\":\"" + id + "\",\"logo45x45\":\"a\",\"logo60x60\":\"b\",\"logo90x90\":\"c\","
				+ "\"location\":{\"latitude\":25.03,\"longitude\":121.56}}";
	}

	@Test
	public void poiLocationsRefuseAShortKeyAndReportAddedAndRemovedBehindIt() throws Exception {
		List<String> seen = new ArrayList<>();
		PoiAdLocation locations = new PoiAdLocation(activity);
		locations.setPoiListener(new PoiLocationListener() {
			public void onAddLocation(JSONArray list) {
				seen.add("added " + ids(list));
			}

			public void onRemoveLocation(JSONArray list) {
				seen.add("removed " + ids(list));
			}

			public void onFailToReceiveLocation(PoiAdLocation location) {
				seen.add("failed");
			}
		});
		List<String> details = new ArrayList<>();
		locations.setPoiDetailListener(new PoiDetailListener() {
			public void onReceiveDetail(JSONObject detail) {
				details.add(detail.optString("name"));
			}

			public void onFailToReceiveDetail() {
				details.add("failed");
			}
		});
		// The short KEY is refused: no request reaches the server and no listener fires.
		locations.requestPoiAdLocation(KEY, AdOnPlatform.TW, 25.0, 121.5, 500);
		ShadowLooper.idleMainLooper();
		assertTrue(server.requests.isEmpty());
		assertTrue(seen.isEmpty());

		// Behind the key check: the server's lists as the request hands them on.
		locations.processPoiList(new JSONArray("[" + poi("A") + "," + poi("B") + "]"));
		// The second list drops A and adds C, so the listener gets C as added and A as removed;
		// each callback carries only the difference.
		locations.processPoiList(new JSONArray("[" + poi("B") + "," + poi("C") + "]"));
		locations.fetchPoiLocations(); // no request was let through, so there is nothing to ask
		// B and C remain after the two lists.
		assertEquals(2, locations.getLocationList().length());
		locations.requestPoiDetail("A");
		locations.requestPoiDetail("C");
		assertTrue(details.isEmpty()); // the request has left the calling thread; its answer comes back to it
		locations.processPoiList(new JSONArray());
		// Once the empty list removes B and C, await runs the looper until the single detail
		// answer, a failure, arrives.
		await(() -> details.size() == 1);
		assertEquals(List.of("added [A, B]", "added [C]", "removed [A]", "failed", "removed [B, C]"), seen);
		assertEquals(List.of("failed"), details);
		assertTrue(server.requests.isEmpty());
	}

	/**
	 * Sorted so the assertion does not depend on the order in which the SDK builds each list.
	 */
	private static List<String> ids(JSONArray list) {
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < list.length(); i++)
			ids.add(list.optJSONObject(i).optString("poiId"));
		java.util.Collections.sort(ids);
		return ids;
	}

	@Test
	public void locationFixReachesThePageAndDestroyReleasesTheManager() throws Exception {
		LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// GPS is enabled on the shadow manager so the SDK can receive fixes. X-ADON-LAT and
		// X-ADON-LON give the ad's point.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Map<String, String> headers = new HashMap<>(adHeaders("0", "map-ad", "0", "false"));
		headers.put("X-ADON-LAT", "25.0");
		headers.put("X-ADON-LON", "121.0");
		server.answer("/api/webviewAdReq", 200, headers, "<html>map</html>".getBytes());
		AdView adView = banner(320, 50);
		adView.setLicenseKey(KEY, AdOnPlatform.CN, false);
		await(() -> loading(adView) != null);
		AdDisplay display = loading(adView);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(26.0);
		fix.setLongitude(121.0);
		// The fix is one degree of latitude north of the ad's point. The page receives the
		// distance between them, 111194 whole metres, through a javascript call.
		shadowOf(locations).simulateLocation(fix);
		ShadowLooper.idleMainLooper();
		assertEquals("javascript:getDistance('111194')", shadowOf(display).getLastLoadedUrl());

		// requestAdWithId with this text reports an SDK error tagged with the license key.
		adView.requestAdWithId("page failed");
		await(() -> server.find("POST /api/webviewSdkError") != null);
		assertTrue(server.find("POST /api/webviewSdkError").contains(KEY + " generate error: page failed"));

		// The manager is taken before VponDestroy.remove. The test expects a report queued on it
		// to still be sent, and getInstance afterwards to build a different manager.
		AdManager manager = AdManager.getInstance(activity);
		VponDestroy.remove(activity);
		manager.reportErrorAsync(adView, "late"); // a task of the removed manager that had not run yet
		await(() -> server.find("POST /api/webviewSdkError") != null
				&& server.requests.stream().anyMatch(r -> r.contains("generate error: late")));
		assertTrue(manager != AdManager.getInstance(activity));
	}
}
