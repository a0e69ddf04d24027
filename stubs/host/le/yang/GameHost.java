// Stand-in for the Android host: starts the game activity under Robolectric on a device that
// reports GLES 2.0, prints its view tree and writes screenshots (target/game.png, banner hidden;
// target/game-ad.png, after showAd()). Run: mvn -q test -Dtest=GameHost
package le.yang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class GameHost {
	/** Makes the device report GLES 2.0, as a device would. */
	public static void reportGles20() {
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = new ConfigurationInfo();
		info.reqGlEsVersion = 0x20000;
		shadowOf(am).setDeviceConfigurationInfo(info);
	}

	@Test
	public void start() throws IOException {
		reportGles20();
		Activity activity = Robolectric.buildActivity(BackToEggs2Android.class).setup().get();
		print(activity.getWindow().getDecorView(), "");
		screenshot(activity, "target/game.png");
		BackToEggs2Android.showAd();
		ShadowLooper.idleMainLooper();
		screenshot(activity, "target/game-ad.png");
		System.out.println("screenshots: target/game.png (banner hidden), target/game-ad.png (after showAd)");
	}

	private static void print(View view, String indent) {
		String id = view.getId() > 0 ? " id/" + view.getResources().getResourceEntryName(view.getId()) : "";
		System.out.println(indent + view.getClass().getName() + id + " [" + view.getLeft() + ","
				+ view.getTop() + " " + view.getWidth() + "x" + view.getHeight() + "] padding "
				+ view.getPaddingLeft() + (view.isShown() ? "" : " (not shown)"));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}

	private static void screenshot(Activity activity, String file) throws IOException {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
