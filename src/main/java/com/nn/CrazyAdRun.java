/*
 * A full-screen activity that loads an ad URL from its launching intent into a WebView. It
 * rebuilds an Ad and its redirect pack from the intent extras and gives it to the
 * CrazyAdWebViewClient set on the view. From onCreate until onDestroy, it keeps a receiver
 * registered for the exit broadcast action.
 */
package com.nn;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.nn.entity.Ad;
import com.nn.entity.AdRedirectPack;
import com.nn.utils.StringUtils;

public class CrazyAdRun extends Activity {

	private WebView webView;
	private RelativeLayout rootLayout;
	/**
	 * Created with the instance; registered in onCreate and unregistered in onDestroy, so those
	 * two calls must stay paired.
	 */
	private BroadcastReceiver exitReceiver = new CrazyAdFinishReceiver(this);

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView adds content.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		rootLayout = new RelativeLayout(this);
		setContentView(rootLayout);

		// Clears the stored click flag and ad id before the page starts loading.
		resetClickState();
		Bundle bundle = this.getIntent().getExtras();
		String crazyAdLoadURL = bundle.getString("url");

		if (StringUtils.isBlank(crazyAdLoadURL)) {
			this.finish();
		}

		// for records
		Ad ad = new Ad();
		// Missing extras come back as null strings, 0 for ints and 0.0 for doubles, which are
		// Bundle's defaults.
		ad.setAdId(bundle.getString("adId"));
		ad.setAdWidth(bundle.getInt("adWidth"));
		AdRedirectPack adRedirectPack = new AdRedirectPack();
		adRedirectPack.setAdId(bundle.getString("AdRedirectPackAdId"));
		adRedirectPack.setCellId(bundle.getString("AdRedirectPackCellId"));
		adRedirectPack.setImei(bundle.getString("AdRedirectPackImei"));
		adRedirectPack.setLac(bundle.getString("AdRedirectPackLac"));
		adRedirectPack.setMcc(bundle.getString("AdRedirectPackMcc"));
		adRedirectPack.setMnc(bundle.getString("AdRedirectPackMnc"));
		adRedirectPack.setLicensekey(bundle.getString("AdRedirectPackLicensekey"));
		adRedirectPack.setLat(bundle.getDouble("AdRedirectPackLat"));
		adRedirectPack.setLon(bundle.getDouble("AdRedirectPackLon"));

		ad.setAdRedirectPack(adRedirectPack);

		IntentFilter exitVponCrazyAdApp = new IntentFilter();
		exitVponCrazyAdApp.addAction("ExitVponCrazyAdApp");
		registerReceiver(this.exitReceiver, exitVponCrazyAdApp);

		webView = new WebView(this);
		// JavaScript may open windows by itself, and the wide viewport with overview mode fits the
		// page width to the screen.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new CrazyAdWebViewClient(this, ad));

		webView.loadUrl(crazyAdLoadURL);

		// transparent background
		webView.setBackgroundColor(Color.TRANSPARENT);
		rootLayout.addView(webView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT));
	}

	private void resetClickState() {
		// The click state is kept in a private preferences file; it is reset to -1 and an empty ad
		// id, and commit writes it synchronously.
		SharedPreferences prefs = getSharedPreferences(
				"vpon.crazyad.com", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("vponCrazyAdClick", -1);
		editor.putString("vponCrazyAdClickAdId", "");
		editor.commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(this.exitReceiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returns false for every key without calling super, so the activity's default key
		// handling is skipped.
		return false;
	}

}
