// Stand-in for an app's host: an activity with a com.nn.AdView banner, run under Robolectric against
// the stand-in ad server, the host's web view reporting the page loaded. Prints what the banner
// received and what the server got. Run: mvn -q test -Dtest=NnBannerDemo
package com.nn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.nn.utils.AdOnUrlUtil;

import java.lang.reflect.Field;
import java.util.Map;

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
public class NnBannerDemo {
	@Test
	public void run() throws Exception {
		StandInServer server = new StandInServer();
		AdOnUrlUtil.server = server.url("");
		server.answer("/api/webviewAdReq", 200, Map.of("X-ADON-STATUS", "0", "X-ADON-AD_ID", "demo-ad",
				"X-ADON-AD_WIDTH", "320", "X-ADON-AD_HEIGHT", "50", "X-ADON-REFRESH_TIME", "30", "X-ADON-PASSED",
				"false"), "<html><body style='background:#e67800'>Demo ad</body></html>".getBytes());
		ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
		AdView banner = new AdView(controller.get(), 320, 50);
		controller.get().setContentView(banner);
		controller.start().resume().visible();
		banner.setAdListener(new AdListener() {
			public void onRecevieAd(AdView view) {
				System.out.println("listener: onRecevieAd, ad " + view.shownAd.getAdId());
			}

			public void onFailedToRecevieAd(AdView view) {
				System.out.println("listener: onFailedToRecevieAd");
			}
		});
		banner.setLicenseKey("demo-key", AdOnPlatform.TW, true);
		Field next = AdView.class.getDeclaredField("nextDisplay");
		next.setAccessible(true);
		for (int i = 0; i < 500 && next.get(banner) == null; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		AdDisplay page = (AdDisplay) next.get(banner);
		System.out.println("received page: " + shadowOf(page).getLastLoadDataWithBaseURL().data);
		shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
		System.out.println("shown: " + (banner.getChildAt(0) == page));
		for (int i = 0; i < 100 && server.find("POST /api/webviewAdImp") == null; i++)
			Thread.sleep(20);
		for (String request : server.requests)
			System.out.println("server got: " + request.substring(0, Math.min(120, request.length())));
		server.stop();
	}
}
