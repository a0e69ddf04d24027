// Stand-in for an app's host: an activity with a com.cc.views.AdView banner, run under Robolectric
// against the stand-in ad server. Prints what the banner received and showed, and what the server
// got; writes target/banner.png. Run: mvn -q test -Dtest=BannerDemo
package com.ixrilix;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cc.views.AdView;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BannerDemo {
	@Test
	public void run() throws Exception {
		StandInServer server = new StandInServer();
		AdManager.setDebugMode(true);
		AdConstants.serverUrl = server.url("/a.htm");
		AdConstants.debugLbsUrl = server.url("/lbs.htm");
		ConfigLoader.debugConfigUrl = server.url("/mst.htm?version=");
		server.answer("/lbs.htm", "{\"et\":0,\"lon\":121.5,\"lat\":31.25,\"rt\":15}");
		Bitmap material = Bitmap.createBitmap(320, 50, Bitmap.Config.ARGB_8888);
		material.eraseColor(Color.rgb(230, 120, 0));
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		material.compress(Bitmap.CompressFormat.PNG, 100, png);
		server.answer("/ad.png", png.toByteArray());
		server.answer("/a.htm", "{\"type\":\"img\",\"imgt\":\"png\",\"imgu\":\"" + server.url("/ad.png")
				+ "\",\"cu\":\"" + server.url("/land") + "\",\"rbu\":\"" + server.url("/r?c=") + "\",\"rt\":\"30\"}");
		boolean[] received = { false };
		AdEngine.setAdListener((AdListener) Proxy.newProxyInstance(AdListener.class.getClassLoader(),
				new Class<?>[] { AdListener.class }, (proxy, method, args) -> {
					System.out.println("listener: " + method.getName());
					received[0] |= method.getName().equals("onReceiveAd");
					return method.getReturnType() == boolean.class ? false : null;
				}));

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdView banner = new AdView(activity, "demo", true, false);
		activity.setContentView(banner);
		for (int i = 0; i < 500 && (!received[0] || server.find("GET /r?c=2") == null); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		ImageView shown = (ImageView) ((ViewGroup) banner.getChildAt(0)).getChildAt(0);
		Bitmap bitmap = ((android.graphics.drawable.BitmapDrawable) shown.getDrawable()).getBitmap();
		System.out.printf("shown: %dx%d image, centre colour #%06x%n", bitmap.getWidth(), bitmap.getHeight(),
				bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) & 0xffffff);
		for (String request : server.requests)
			System.out.println("server got: " + request.substring(0, Math.min(120, request.length())));
		View root = activity.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		try (FileOutputStream out = new FileOutputStream("target/banner.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/banner.png");
		server.stop();
	}
}
