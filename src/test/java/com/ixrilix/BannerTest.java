package com.ixrilix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.cc.views.AdView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BannerTest {
	private StandInServer server;
	private Activity activity;
	private final List<String> events = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		server = new StandInServer();
		AdManager.setDebugMode(true);
		AdManager.setmLogShow(true);
		AdConstants.serverUrl = server.url("/a.htm");
		AdConstants.debugLbsUrl = server.url("/lbs.htm");
		ConfigLoader.debugConfigUrl = server.url("/mst.htm?version=");
		server.answer("/lbs.htm", "{\"et\":0,\"lon\":121.5,\"lat\":31.25,\"rt\":15}");
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdEngine.setAdListener(new RecordingListener(events));
		org.robolectric.shadows.ShadowLog.stream = System.out;
	}

	@After
	public void tearDown() {
		server.stop();
	}

	static byte[] png(int color) {
		Bitmap bitmap = Bitmap.createBitmap(64, 10, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}

	@Test
	public void pngBannerIsReceivedShownReportedAndRefreshed() throws Exception {
		server.answer("/a.htm", "{\"type\":\"img\",\"imgt\":\"png\",\"imgu\":\"" + server.url("/ad.png")
				+ "\",\"cu\":\"" + server.url("/land") + "\",\"rbu\":\"" + server.url("/r?c=")
				+ "\",\"itu\":\"" + server.url("/imp3") + "\",\"rt\":\"1\"}");
		server.answer("/ad.png", png(Color.RED));
		AdView adView = new AdView(activity, "space1", true, false);
		activity.setContentView(adView);
		try { await(() -> events.contains("receive")); } finally { System.out.println("REQ " + server.requests + events); }
		await(() -> server.find("GET /r?c=2,0,0,0&ma=") != null);
		await(() -> server.find("GET /imp3") != null);
		await(() -> events.contains("refresh"));
		System.out.println(server.requests);
	}
}
