/*
 * Robolectric tests that drive BackToEggs2Android through its lifecycle and its static entry
 * points, with the offer wall, analytics and engine classes replaced by stubs. Before each test
 * the device reports GLES 2.0, the wall balance is reset and the activity is set up; afterwards it
 * is destroyed unless the test already did that. A hidden banner shows up as a top padding of
 * 100000 on the ad layout, and a shown one as 0. Game money is read back from the system property
 * "game.money", so each check compares against the value read first, not against zero.
 */
package le.yang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.ViewGroup;

import com.adview.AdViewLayout;
import com.ss.AppConnect;
import com.umeng.analytics.MobclickAgent;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BackToEggs2AndroidTest {
	private ActivityController<BackToEggs2Android> controller;

	@Before
	public void start() {
		// This has to run before setup(): a device without GLES 2.0 makes the activity finish in
		// onCreate.
		GameHost.reportGles20();
		// The stub keeps the balance in a static field that outlives each test, so it is set back
		// to 0 here.
		AppConnect.setBalance(0);
		controller = Robolectric.buildActivity(BackToEggs2Android.class).setup();
	}

	@After
	public void destroy() {
		// Some tests destroy the activity themselves, and this check keeps it from being destroyed
		// a second time.
		if (!controller.get().isDestroyed())
			controller.pause().stop().destroy();
	}

	private ViewGroup adLayout() {
		return (ViewGroup) controller.get().findViewById(R.id.adLayout);
	}

	@Test
	public void startSetsGameViewAndHiddenBanner() {
		assertTrue(controller.get().findViewById(R.id.game_gl_surfaceview) instanceof Cocos2dxGLSurfaceView);
		assertTrue(adLayout().getChildAt(0) instanceof AdViewLayout);
		assertEquals(100000, adLayout().getPaddingTop());
	}

	@Test
	public void withoutGles20TheActivityFinishes() {
		// The first activity is torn down so that only the new one is built under the empty
		// configuration, whose reqGlEsVersion is 0.
		controller.pause().stop().destroy();
		shadowOf((android.app.ActivityManager) controller.get().getSystemService(Context.ACTIVITY_SERVICE))
				.setDeviceConfigurationInfo(new android.content.pm.ConfigurationInfo());
		BackToEggs2Android activity = Robolectric.buildActivity(BackToEggs2Android.class).create().get();
		assertTrue(activity.isFinishing());
		// The activity finishes before any content view is set, so the ad layout is never
		// inflated.
		assertNull(activity.findViewById(R.id.adLayout));
	}

	/** The native game calls the statics from its GL thread. */
	private static void fromGameThread(Runnable call) throws InterruptedException {
		// join() makes sure the call has finished, and idling then runs whatever it posted to the
		// main looper.
		Thread thread = new Thread(call);
		thread.start();
		thread.join();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void showAndHideAdFromAnotherThread() throws InterruptedException {
		fromGameThread(BackToEggs2Android::showAd);
		assertEquals(0, adLayout().getPaddingTop());
		// This is called on the test thread, but the change still only shows once the looper is
		// idled, so the hide is posted too.
		BackToEggs2Android.hideAd();
		ShadowLooper.idleMainLooper();
		assertEquals(100000, adLayout().getPaddingTop());
	}

	@Test
	public void showOffersAsksTheWallFromTheGameThread() throws InterruptedException {
		fromGameThread(BackToEggs2Android::showOffers);
		// The stub posts a toast reading "Offers" to the main thread in place of opening the wall.
		assertEquals("Offers", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void updatePointsMovesTheBalanceToTheGameAndSpendsIt() {
		float before = Float.parseFloat(System.getProperty("game.money", "0"));
		AppConnect.setBalance(30);
		// With a balance of 30, all 30 points go to the game and are then spent. The second log
		// line therefore reports a total of 0, and the next call finds nothing left to move.
		BackToEggs2Android.updatePoints();
		assertEquals(before + 30, Float.parseFloat(System.getProperty("game.money")), 0);
		assertTrue(ShadowLog.getLogsForTag("waps").get(1).msg.endsWith("total 0"));
		BackToEggs2Android.updatePoints();
		assertEquals(before + 30, Float.parseFloat(System.getProperty("game.money")), 0);
		// Two balance answers that came back before a spend: only the spend that goes through pays.
		AppConnect.setBalance(30);
		Cocos2dxWaps waps = new Cocos2dxWaps(controller.get());
		waps.getUpdatePoints("points", 30);
		waps.getUpdatePoints("points", 30);
		// The first spend of 30 succeeds and leaves 0, and the second fails in the stub because 30
		// is more than 0. So only 30 is added, taking the money from before + 30 to before + 60.
		assertEquals(before + 60, Float.parseFloat(System.getProperty("game.money")), 0);
	}

	@Test
	public void updatePointsFailureIsLogged() {
		// finalize() clears the stub's shared instance. The next getInstance(context) then builds
		// one with no app id, whose getPoints reports "not connected".
		AppConnect.getInstance(controller.get()).finalize();
		BackToEggs2Android.updatePoints();
		assertEquals("getUpdatePointsFailed(): not connected", ShadowLog.getLogsForTag("waps").get(0).msg);
	}

	@Test
	public void onlineValueComesFromAnalytics() {
		controller.get().getSharedPreferences(MobclickAgent.PREFS, 0).edit().putString("level", "7").commit();
		assertEquals("7", BackToEggs2Android.getOnlineValue("level"));
	}

	@Test
	public void channelAndVersionComeFromTheManifest() throws Exception {
		assertEquals("Default", BackToEggs2Android.getChannelName());
		assertEquals(1, BackToEggs2Android.getVersionCode());
		shadowOf(controller.get().getPackageManager()).getInternalMutablePackageInfo("le.yang")
				.applicationInfo.metaData.remove("UMENG_CHANNEL");
		// With the channel entry removed from the meta-data, the name comes back empty rather than
		// null.
		assertEquals("", BackToEggs2Android.getChannelName());
	}

	@Test
	public void pauseAndResumeTheAnalyticsSession() {
		controller.pause();
		assertEquals("paused", controller.get().getSharedPreferences(MobclickAgent.PREFS, 0).getString("session", ""));
		controller.resume();
		assertEquals("resumed", controller.get().getSharedPreferences(MobclickAgent.PREFS, 0).getString("session", ""));
	}

	@Test
	public void afterDestroyTheStaticsDoNothing() {
		// Once the activity is destroyed, every static entry point falls back to a default: no
		// banner change, empty strings, version 0, no money change and no "waps" log.
		controller.pause().stop().destroy();
		BackToEggs2Android.showAd();
		ShadowLooper.idleMainLooper();
		assertEquals(100000, adLayout().getPaddingTop());
		assertEquals("", BackToEggs2Android.getOnlineValue("level"));
		assertEquals("", BackToEggs2Android.getChannelName());
		assertEquals(0, BackToEggs2Android.getVersionCode());
		float before = Float.parseFloat(System.getProperty("game.money", "0"));
		AppConnect.setBalance(5);
		BackToEggs2Android.updatePoints();
		assertEquals(before, Float.parseFloat(System.getProperty("game.money", "0")), 0);
		assertTrue(ShadowLog.getLogsForTag("waps").isEmpty());
	}
}
