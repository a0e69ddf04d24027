/*
 * Shows the URL from the launching intent's "url" extra in a full-screen WebView, with a bottom
 * bar of close, back, forward and open-externally buttons. onCreate builds the views, configures
 * the WebView and sizes the bar from the "adWidth" extra. It then attaches AdWebChromeClient for
 * progress and full-screen custom views, and WebInAppWebViewClient for link handling. The chrome
 * client and onKeyDown share the view-type state, so the back key first leaves a custom view and
 * only then closes the activity.
 */
package com.nn;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nn.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;

public class WebInApp extends Activity implements View.OnClickListener {

	/**
	 * CUSTOMVIEW while a full-screen view from onShowCustomView covers the page, WEBVIEW
	 * otherwise.
	 */
	enum ViewType {
		CUSTOMVIEW, WEBVIEW
	}

	private View customView;

	private AdWebChromeClient webChromeClient;

	private RelativeLayout rootLayout;
	private LinearLayout controlBar;
	private WebView webView;
	private Button closeButton;
	private Button prevButton;
	private Button nextButton;
	private Button openNewButton;

	/**
	 * Height of the bar, and width and height of each button, in pixels; onCreate sets it before
	 * setupControls uses it.
	 */
	int buttonSize = 60;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		rootLayout = new RelativeLayout(this);
		setContentView(rootLayout);

		controlBar = new LinearLayout(this);

		webView = new WebView(this);
		closeButton = new Button(this);
		prevButton = new Button(this);
		nextButton = new Button(this);
		openNewButton = new Button(this);
		controlBar.setOrientation(LinearLayout.HORIZONTAL);

		Bundle extras = getIntent().getExtras();
		String url = extras.getString("url");

		Log.i("url:", "url:" + url);

		// A missing or blank URL closes the activity before any WebView setup or listeners.
		if (StringUtils.isBlank(url)) {
			finish();
			return;
		}

		configureWebView();

		// getInt returns 0 when the extra is absent, so no adWidth gives the smaller 40-pixel
		// buttons; an adWidth of 480 gives 60.
		if (extras.getInt("adWidth") <= 320)
			buttonSize = 40;
		else
			buttonSize = 60;
		setupControls();

		RelativeLayout.LayoutParams controlBarParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, buttonSize);
		controlBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		webChromeClient = new AdWebChromeClient(this, customView, rootLayout,
				webView, controlBar);
		// Set before any key can arrive, because isCustomViewShowing cannot handle an unset type.
		webChromeClient.setViewType(ViewType.WEBVIEW);
		webView.setWebChromeClient(webChromeClient);
		webView.setWebViewClient(new WebInAppWebViewClient(this));
		webView.loadUrl(url);
		rootLayout.addView(webView, new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		// Added after the WebView, so the bar is drawn over the bottom of the page rather than
		// below it.
		rootLayout.addView(controlBar, controlBarParams);
	}

	private void configureWebView() {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.getSettings().setLoadWithOverviewMode(true);
	}

	private void setupControls() {

		controlBar.setBackgroundDrawable(loadDrawable("/480_bg.png"));
		closeButton.setId(991);
		closeButton.setBackgroundColor(Color.TRANSPARENT);
		closeButton.setBackgroundDrawable(loadDrawable("/480_b_close.png"));
		prevButton.setId(992);
		prevButton.setBackgroundColor(Color.TRANSPARENT);
		prevButton.setBackgroundDrawable(loadDrawable("/480_b_prev.png"));
		nextButton.setId(993);
		nextButton.setBackgroundColor(Color.TRANSPARENT);
		nextButton.setBackgroundDrawable(loadDrawable("/480_b_next.png"));
		openNewButton.setId(994);
		openNewButton.setBackgroundColor(Color.TRANSPARENT);
		openNewButton.setBackgroundDrawable(loadDrawable("/480_opennew.png"));

		LinearLayout.LayoutParams nav = new LinearLayout.LayoutParams(
				buttonSize, buttonSize);
		// The three nav buttons share these params: with a buttonSize of 40, each takes 10 + 40 +
		// 40 = 90 pixels of width, while the last button has no right margin.
		nav.setMargins(10, 0, buttonSize, 0);

		LinearLayout.LayoutParams newWindow = new LinearLayout.LayoutParams(
				buttonSize, buttonSize);
		newWindow.setMargins(10, 0, 0, 0);

		closeButton.setOnClickListener(this);
		prevButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		openNewButton.setOnClickListener(this);

		controlBar.addView(closeButton, nav);
		controlBar.addView(prevButton, nav);
		controlBar.addView(nextButton, nav);
		controlBar.addView(openNewButton, newWindow);
	}

	private Drawable loadDrawable(String fileName) {
		// Reads the image from the class path beside the code, not from Android resources, and
		// closes the stream after decoding.
		InputStream is = getClass().getResourceAsStream(fileName);
		Drawable drawable = new BitmapDrawable(is);
		try {
			is.close();
		} catch (IOException e) {
		}
		return drawable;
	}

	@Override
	public void onClick(View v) {

		// The cases match the ids given in setupControls.
		switch (v.getId()) {
		case 991:
			finish();
			break;
		case 992:
			webView.goBack();
			break;
		case 993:
			webView.goForward();
			break;
		case 994:
			// Opens the page currently shown, not the starting URL, in whatever app handles
			// ACTION_VIEW.
			Uri requestUri = Uri.parse(webView.getUrl());
			Intent in = new Intent(Intent.ACTION_VIEW, requestUri);
			startActivity(in);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (webChromeClient != null)
				webChromeClient.hideCustomView();
			// If the type is still CUSTOMVIEW after the callback, this branch removes the custom
			// view and restores the page and bar itself.
			if (webChromeClient.isCustomViewShowing()) {

				webChromeClient.setViewType(ViewType.WEBVIEW);
				rootLayout.removeView(webChromeClient.getCustomView());
				webView.setVisibility(View.VISIBLE);
				controlBar.setVisibility(View.VISIBLE);
			} else {
				finish();
			}
			break;
		}

		// Returns false for every key, reporting each event as unhandled.
		return false;
	}
}
