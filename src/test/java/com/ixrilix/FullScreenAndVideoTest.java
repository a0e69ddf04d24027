/*
 * Robolectric tests of the full-screen and video ads, using BannerTest's server setup and its
 * await, png and awaitLogged helpers. Most tests answer /a.htm with a full-screen or video ad and
 * start it through the AdEngine made in setUp. They then wait for the listener event, call the
 * show or play method, and take the intent that call started to build the activity by hand, since
 * Robolectric does not launch it. Checks cover the shown views, the report codes and track URLs
 * the server receives, and the finish event, which gets the argument given to showFullScreenAd or
 * playVideo.
 */
package com.ixrilix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cc.views.AdVideoPlayerActivity;
import com.cc.views.AdWebView;
import com.cc.views.CcBrowserView;
import com.cc.views.FullScreenAdActivity;
import com.cc.views.GifImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FullScreenAndVideoTest {
	private StandInServer server;
	private ActivityController<Activity> controller;
	private Activity activity;
	/**
	 * Made by initAdEngine in setUp after startServer reset the singletons; tearDown stops both of
	 * its ad kinds.
	 */
	private AdEngine engine;
	private final List<String> events = new ArrayList<>();
	/**
	 * Arguments passed to the full-screen and video finish events.
	 */
	private final List<Object> finished = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		server = BannerTest.startServer();
		controller = Robolectric.buildActivity(Activity.class).setup();
		activity = controller.get();
		AdEngine.setAdListener(new RecordingListener(events));
		engine = AdEngine.initAdEngine(activity);
	}

	@After
	public void tearDown() {
		// Both ads are stopped before the activity is destroyed and the server stops.
		engine.stopFullScreenAd();
		engine.stopVideoAd();
		controller.pause().stop().destroy();
		server.stop();
	}

	/**
	 * Depth-first search that returns the first view of the type, the root included, or null if
	 * there is none.
	 */
	private <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root))
			return type.cast(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	/**
	 * refresh becomes the rt field, which the countdown label starts from: "15" shows 15 seconds.
	 */
	private FullScreenAdActivity showFullScreen(String refresh) throws Exception {
		AdManager.setFullScreenAdspaceId("fs1");
		server.answer("/a.htm", "{\"type\":\"fs\",\"imgt\":\"png\",\"imgu\":\"" + server.url("/fs.png")
				+ "\",\"cu\":\"" + server.url("/land").replace(":", "%3A").replace("/", "%2F")
				+ "\",\"rbu\":\"" + server.url("/r?c=") + "\",\"itu\":\"" + server.url("/fsimp") + "\",\"rt\":\""
				+ refresh + "\"}");
		server.answer("/fs.png", BannerTest.png(Color.MAGENTA));
		engine.setFullScreenFinishEvent((context, arg) -> finished.add(arg));
		engine.startFullScreenAd();
		BannerTest.await(() -> events.contains("receiveFullScreen"));
		// Showing only starts an intent; the activity is built from it by hand just below.
		engine.showFullScreenAd("level-1");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(FullScreenAdActivity.class.getName(), intent.getComponent().getClassName());
		FullScreenAdActivity shown = Robolectric.buildActivity(FullScreenAdActivity.class, intent).setup().get();
		BannerTest.await(() -> events.contains("displayFullScreen"));
		return shown;
	}

	@Test
	public void fullScreenAdShowsReportsAndClosesWithItsButton() throws Exception {
		AdManager.setLogMode(true); // the click's job writes its steps to the debug file
		FullScreenAdActivity shown = showFullScreen("15");
		// The full-screen activity has no action bar.
		assertNull(shown.getActionBar());
		View root = shown.getWindow().getDecorView();
		GifImageView image = find(root, GifImageView.class);
		assertEquals(Color.MAGENTA, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(5, 5));
		// The countdown label starts at the rt value, 15 seconds, on a white background.
		assertEquals("广告剩余15秒", find(root, TextView.class).getText().toString());
		assertEquals(Color.WHITE, ((ColorDrawable) find(root, TextView.class).getBackground()).getColor());
		// On display the server gets the codes 210 and 2 and the itu track /fsimp.
		BannerTest.await(() -> server.find("GET /r?c=210,0,0,0") != null && server.find("GET /r?c=2,0,0,0") != null
				&& server.find("GET /fsimp") != null);
		// A tap on the image opens the browser and sends code 1.
		image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals(CcBrowserView.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		BannerTest.await(() -> server.find("GET /r?c=1,0,0,0") != null);
		BannerTest.awaitLogged("ZentroOutput_fs1.txt", "onSendFullScreenThdClkTrack, Size of list is 0"); // the click's job is idle
		// The close button finishes the activity, calls the finish event with level-1 and sends
		// code 211.
		find(root, Button.class).performClick();
		assertTrue(shown.isFinishing());
		BannerTest.await(() -> finished.contains("level-1"));
		BannerTest.await(() -> server.find("GET /r?c=211,0,0,0") != null);
	}

	@Test
	public void fullScreenCountdownEndsTheAd() throws Exception {
		FullScreenAdActivity shown = showFullScreen("2");
		TextView label = find(shown.getWindow().getDecorView(), TextView.class);
		List<String> written = new ArrayList<>();
		// Registered after the label already shows 2 seconds, so it records only later text.
		label.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void afterTextChanged(Editable s) { written.add(s.toString()); }
		});
		BannerTest.await(() -> label.getText().toString().equals("广告剩余1秒"));
		BannerTest.await(() -> finished.contains("level-1"));
		assertFalse(written.contains("广告剩余2秒")); // the first tick leaves 1 second, the second ends the ad
		assertTrue(shown.isFinishing());
		// Ending by countdown sends code 212, not the 211 the close button sends.
		BannerTest.await(() -> server.find("GET /r?c=212,0,0,0") != null);
	}

	@Test
	public void fullScreenPageIsShownAndFedSensorDataOnceLoaded() throws Exception {
		AdManager.setFullScreenAdspaceId("fs1");
		server.answer("/a.htm", "{\"type\":\"html5\",\"imgt\":\"html5\",\"imgu\":\"" + server.url("/fs.html")
				+ "\",\"rbu\":\"" + server.url("/r?c=") + "\",\"rt\":\"15\"}");
		server.answer("/fs.html", "<html><body>full</body></html>");
		engine.startFullScreenAd();
		BannerTest.await(() -> events.contains("receiveFullScreen"));
		// A null argument is accepted here.
		engine.showFullScreenAd(null);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The magnetic sensor is added before the activity is built, so the activity can find it
		// when it starts.
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
		Sensor magnetic = sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		FullScreenAdActivity shown = Robolectric.buildActivity(FullScreenAdActivity.class, intent).setup().get();
		AdWebView page = find(shown.getWindow().getDecorView(), AdWebView.class);
		assertEquals(server.url("/fs.html?1=1&sensor=1&display=android"), shadowOf(page).getLastLoadedUrl());
		// Robolectric never finishes a page load by itself, so the test calls onPageFinished,
		// which marks the page loaded.
		shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
		assertTrue(page.isLoaded());
		// A sensor event reaches the page as a script load calling
		// sdkDeviceInfo.fireEvent('deviceorientation'.
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(magnetic).setValues(new float[] { 20, 0, -40 }).build(), magnetic);
		assertTrue(shadowOf(page).getLastLoadedUrl().contains("sdkDeviceInfo.fireEvent('deviceorientation'"));
		BannerTest.await(() -> events.contains("displayFullScreen") && server.find("GET /r?c=210,0,0,0") != null);
		find(shown.getWindow().getDecorView(), Button.class).performClick(); // its countdown ends here
	}

	@Test
	public void fullScreenWithoutAnAdStillCallsTheListener() throws Exception {
		// With no ad received, the finish event still fires with its argument and no activity
		// starts.
		engine.setFullScreenFinishEvent((context, arg) -> finished.add(arg));
		engine.showFullScreenAd("level-2");
		BannerTest.await(() -> finished.contains("level-2"));
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	private AdVideoPlayerActivity playVideo(ShadowMediaPlayer.MediaInfo media) throws Exception {
		AdManager.setVideoAdspaceId("v1");
		// Video ad JSON: vdu is the file, and st, et and ct are the start, end and close tracks,
		// which the tests expect as /vstart, /vend and /vclose.
		server.answer("/a.htm", "{\"type\":\"video\",\"vdu\":\"" + server.url("/ad.mp4") + "\",\"rbu\":\""
				+ server.url("/r?c=") + "\",\"st\":\"" + server.url("/vstart") + "\",\"et\":\""
				+ server.url("/vend") + "\",\"ct\":\"" + server.url("/vclose") + "\",\"rt\":\"30\"}");
		server.answer("/ad.mp4", "a small video".getBytes());
		engine.setVideoFinishEvent((context, arg) -> finished.add(arg));
		engine.startVideoAd();
		BannerTest.await(() -> events.contains("receiveVideo"));
		// The index file maps the video URL to its local copy as url|||path; playVideo is called
		// only once it exists.
		BannerTest.await(() -> activity.getFileStreamPath("ixrilixVideos.fc").exists());
		engine.playVideo("clip-1");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The intent carries the local copy's path, which lies inside AdConstants.videoDir.
		String local = intent.getStringExtra("ADUrl");
		assertEquals(AdConstants.videoDir, new File(local).getParent());
		assertEquals("a small video", new String(java.nio.file.Files.readAllBytes(new File(local).toPath())));
		assertTrue(new String(java.nio.file.Files.readAllBytes(activity.getFileStreamPath("ixrilixVideos.fc").toPath()))
				.startsWith(server.url("/ad.mp4") + "|||" + local));
		// Registers a duration and preparation delay for the local path, which ShadowMediaPlayer
		// needs before it can play that source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local), media);
		AdVideoPlayerActivity player = Robolectric.buildActivity(AdVideoPlayerActivity.class, intent).setup().get();
		SurfaceView surface = find(player.getWindow().getDecorView(), SurfaceView.class);
		SurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		// Robolectric's fake holder never creates a surface, so each callback is told by hand; the
		// loop walks a copy of the list in case a callback changes it.
		for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks()))
			callback.surfaceCreated(holder);
		// Idling runs the player's prepare and start.
		ShadowLooper.idleMainLooper();
		return player;
	}

	@Test
	public void videoIsDownloadedPlayedAndReportedToItsEnd() throws Exception {
		AdManager.setLogMode(true); // the report job writes its steps to the log file
		// A 1 s video with no preparation delay.
		AdVideoPlayerActivity player = playVideo(new ShadowMediaPlayer.MediaInfo(1000, 0));
		assertNull(player.getActionBar());
		BannerTest.await(() -> events.contains("playVideo"));
		BannerTest.await(() -> server.find("GET /r?c=207,0,0,0") != null && server.find("GET /vstart") != null);
		BannerTest.awaitLogged("Zentro_v1.txt", "onSendVideoStartedThdImpTrack, Size of list is 0"); // the job is idle
		// Advancing 2 s of looper time plays past the end, which finishes the activity.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(player.isFinishing());
		BannerTest.await(() -> finished.contains("clip-1"));
		// A complete play sends code 208 and the et track.
		BannerTest.await(() -> server.find("GET /r?c=208,0,0,0") != null && server.find("GET /vend") != null);
	}

	@Test
	public void videoClosedWithBackIsReported() throws Exception {
		// A 60 s video, so only the back key can end it during the test.
		AdVideoPlayerActivity player = playVideo(new ShadowMediaPlayer.MediaInfo(60000, 0));
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(player.isFinishing());
		BannerTest.await(() -> finished.contains("clip-1"));
		// Closing early sends code 209 and the ct track.
		BannerTest.await(() -> server.find("GET /r?c=209,0,0,0") != null && server.find("GET /vclose") != null);
	}

	@Test
	public void videoPlayFailureReachesTheListener() throws Exception {
		ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(60000, 0);
		// Schedules a player error 100 ms in, with what 1 and extra 0; idling 1 s below reaches
		// it.
		broken.scheduleErrorAtOffset(100, 1, 0);
		AdVideoPlayerActivity player = playVideo(broken);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		BannerTest.await(() -> events.contains("failedToPlayVideo"));
		assertTrue(player.isFinishing());
		BannerTest.await(() -> finished.contains("clip-1"));
		Thread.sleep(300);
		assertNull(server.find("GET /r?c=208,")); // a failure is no play to its end
		assertNull(server.find("GET /vend"));
	}
}
