/*
 * Loads the game's native library, hosts its OpenGL ES 2.0 view, and offers static helpers for
 * ads, an offers wall, online config values, the channel name and the version code. onCreate
 * checks for GLES 2.0 support and builds the view. It then stores the activity and creates the ad
 * and offers helpers in static fields, which onDestroy clears again. Each static helper checks its
 * field first, so a call made before onCreate or after onDestroy does nothing or returns "" or 0.
 */
package le.yang;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxRenderer;

public class BackToEggs2Android extends Cocos2dxActivity {
	static {
		// Loaded in the static initializer so the native code is in place before any instance is
		// created or any native method is used.
		System.loadLibrary("game");
	}

	private Cocos2dxGLSurfaceView mGLView;
	private static Activity mActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (detectOpenGLES20()) {
			String packageName = getApplication().getPackageName();
			super.setPackageName(packageName);

			// The layout must be set before the helpers are built, because Cocos2dxAd looks up its
			// ad container in this content view.
			setContentView(R.layout.game_main);
			mGLView = (Cocos2dxGLSurfaceView) findViewById(R.id.game_gl_surfaceview);
			mGLView.setTextField((Cocos2dxEditText) findViewById(R.id.textField));

			mGLView.setEGLContextClientVersion(2);
			mGLView.setDebugFlags(GLSurfaceView.DEBUG_CHECK_GL_ERROR);
			mGLView.setCocos2dxRenderer(new Cocos2dxRenderer());
			
			// Kept in static fields so the static helpers below can reach the activity, ad and
			// offers objects without an instance.
			mActivity = this;
			mAd = new Cocos2dxAd(this);
			mWaps = new Cocos2dxWaps(this);
			
			MobclickAgent.updateOnlineConfig(this);
			
			MobclickAgent.onError(this);
			
			UmengUpdateAgent.update(this);
		} else {
			Log.d("activity", "don't support gles2.0");
			finish();
		}
	}
	
	protected void onDestroy() {
		super.onDestroy();
		
		mActivity = null;
		mAd = null;
		// The offers wall is told to shut down before its reference is dropped.
		if (mWaps != null) {
			mWaps.onDestroyCallback();
			mWaps = null;
		}
	}

	private static Cocos2dxAd mAd;

	public static void showAd() {
		if (mAd != null)
			mAd.showAd();
	}

	public static void hideAd() {
		if (mAd != null)
			mAd.hideAd();
	}

	private static Cocos2dxWaps mWaps;

	public static void showOffers() {
		if (mWaps != null)
			mWaps.showOffers();
	}

	public static void updatePoints() {
		if (mWaps != null)
			mWaps.updatePoints();
	}

	public static String getOnlineValue(String key) {
		if (mActivity == null)
			return "";
		return MobclickAgent.getConfigParams(mActivity, key);
	}

	public static String getChannelName() {
		if (mActivity == null)
			return "";

		// Reads the UMENG_CHANNEL meta-data entry from the manifest. A missing entry or a failed
		// lookup both yield "".
		String value = "";
		ApplicationInfo appInfo;
		try {
			appInfo = mActivity.getPackageManager().getApplicationInfo(
					mActivity.getPackageName(), PackageManager.GET_META_DATA);
			value = appInfo.metaData.getString("UMENG_CHANNEL");
			if (value == null)
				value = "";
		} catch (NameNotFoundException e) {
			Log.e("META", "Can not find the application info of"
					+ mActivity.getPackageName());
			value = "";
		}
		return value;
	}

	public static int getVersionCode() {
		if (mActivity == null)
			return 0;

		// Stays 0 when the package lookup fails, the same value returned when no activity is set.
		int value = 0;
		try {
			PackageInfo info = mActivity.getPackageManager().getPackageInfo(
					mActivity.getPackageName(), PackageManager.GET_META_DATA);
			value = info.versionCode;
		} catch (NameNotFoundException e) {
			Log.e("META", "Can not find the package info of"
					+ mActivity.getPackageName());
		}

		return value;
	}

	@Override
	protected void onPause() {
		super.onPause();
		mGLView.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mGLView.onResume();
		MobclickAgent.onResume(this);
	}

	private boolean detectOpenGLES20() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = am.getDeviceConfigurationInfo();
		// Any reported version at or above 0x20000 passes, so higher versions are accepted too.
		// For anything below it, onCreate logs a message and finishes the activity.
		return (info.reqGlEsVersion >= 0x20000);
	}
}
