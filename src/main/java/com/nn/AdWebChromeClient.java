/*
 * Runs the in-app browser's chrome callbacks. A horizontal progress dialog is shown as soon as the
 * client is built and is closed once loading passes 90 percent. Full-screen custom views, such as
 * video, are swapped in for the page and its control bar and back out again. The viewType field is
 * shared with WebInApp, which sets it to WEBVIEW right after construction and reads it on the back
 * key through isCustomViewShowing. Most other callbacks only log and return a fixed answer.
 */
package com.nn;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nn.utils.VPLog;

final class AdWebChromeClient extends WebChromeClient {

	/**
	 * Callback from the last onShowCustomView; hideCustomView notifies it once and then clears it.
	 */
	private CustomViewCallback customViewCallback;
	private ProgressDialog progressDialog;
	/**
	 * Starts as the view passed to the constructor and is replaced by each onShowCustomView;
	 * getCustomView hands it to WebInApp so the back key can remove it.
	 */
	private View customView;
	private RelativeLayout contentLayout;
	private WebView webView;
	private LinearLayout controlBar;
	private WebInApp.ViewType viewType;

	AdWebChromeClient(Context context, View aCustomView,
			RelativeLayout aContentLayout, WebView aWebViewWebView,
			LinearLayout aControlBar) {
		super();
		this.customView = aCustomView;
		this.contentLayout = aContentLayout;
		this.webView = aWebViewWebView;
		this.controlBar = aControlBar;

		// The dialog is shown here rather than in onProgressChanged, so it is up before the first
		// progress report; because it is cancelable, the user can also dismiss it early.
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage("Loading...");
		progressDialog.setCancelable(true);
		progressDialog.show();
	}

	@Override
	public Bitmap getDefaultVideoPoster() {
		VPLog.i("AdOnWebChromeClient",
				"getDefaultVideoPoster");
		return null;
	}

	@Override
	public View getVideoLoadingProgressView() {
		VPLog.i("AdOnWebChromeClient",
				"getVideoLoadingProgressView");
		return null;
	}

	@Override
	public void getVisitedHistory(ValueCallback<String[]> callback) {
		VPLog.i("AdOnWebChromeClient",
				"getVisitedHistory");
	}

	@Override
	public void onCloseWindow(WebView window) {
		VPLog.i("AdOnWebChromeClient",
				"onCloseWindow");
	}

	@Override
	public boolean onCreateWindow(WebView view, boolean isDialog,
			boolean isUserGesture, Message resultMsg) {
		VPLog.i("AdOnWebChromeClient",
				"onCreateWindow");
		// Returning false tells the WebView that no new window was created for the request.
		return false;
	}

	@Override
	public void onExceededDatabaseQuota(String url, String databaseIdentifier,
			long currentQuota, long estimatedSize, long totalUsedQuota,
			WebStorage.QuotaUpdater quotaUpdater) {
		// Passing the current quota back leaves the database quota unchanged, so the page gets no
		// more room.
		quotaUpdater.updateQuota(currentQuota);
		VPLog.i("AdOnWebChromeClient",
				"onExceededDatabaseQuota");
	}

	@Override
	public void onGeolocationPermissionsHidePrompt() {
	}

	@Override
	public void onGeolocationPermissionsShowPrompt(String origin,
			GeolocationPermissions.Callback callback) {
		VPLog.i("AdOnWebChromeClient",
				"onGeolocationPermissionShowPrompt");
	}

	@Override
	public void onHideCustomView() {
		VPLog.i("AdOnWebChromeClient",
				"onHideCustomView");

		// The page and bar come back in place of the custom view.
		hideCustomView();
		contentLayout.removeView(customView);
		// Resetting the type makes isCustomViewShowing false, so the next back key finishes the
		// activity instead of trying to hide the view again.
		viewType = WebInApp.ViewType.WEBVIEW;
		webView.setVisibility(View.VISIBLE);
		controlBar.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message,
			JsResult result) {
		Log.v(
				"WebInApp.setWebChromeClient", message);
		VPLog.i("AdOnWebChromeClient",
				"onJsAlert");
		return super.onJsAlert(view, url, message, result);
	}

	@Override
	public boolean onJsBeforeUnload(WebView view, String url, String message,
			JsResult result) {
		VPLog.i("AdOnWebChromeClient",
				"onJsBeforeUnlod");
		// Returning false from the beforeunload, confirm and prompt callbacks leaves the WebView's
		// default handling in place.
		return false;
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message,
			JsResult result) {
		VPLog.i("AdOnWebChromeClient",
				"onJsConfirm");
		return false;
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message,
			String defaultValue, JsPromptResult result) {
		VPLog.i("AdOnWebChromeClient",
				"onJsPrompt");
		return false;
	}

	@Override
	public boolean onJsTimeout() {
		VPLog.i("AdOnWebChromeClient",
				"onJsTimeOut");
		return true;
	}

	@Override
	public void onProgressChanged(WebView view, int progress) {

		super.onProgressChanged(view, progress);

		progressDialog.setProgress(progress);
		// Progress runs from 0 to 100; the isShowing check makes reports of 95 and then 100
		// dismiss the dialog only once.
		if (progress > 90 && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		VPLog.i("AdOnWebChromeClient",
				"onProgressChanged");
	}

	@Override
	public void onReachedMaxAppCacheSize(long requiredStorage, long quota,
			WebStorage.QuotaUpdater quotaUpdater) {
		// Passes zero as the new application cache quota.
		quotaUpdater.updateQuota(0);
		VPLog.i("AdOnWebChromeClient",
				"onReachedMaxAppCacheSize");
	}

	@Override
	public void onReceivedIcon(WebView view, Bitmap icon) {

	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
	}

	@Override
	public void onReceivedTouchIconUrl(WebView view, String url,
			boolean precomposed) {
		VPLog.i("AdOnWebChromeClient",
				"onRecieveTouchIconUrl");
	}

	@Override
	public void onRequestFocus(WebView view) {
		VPLog.i("AdOnWebChromeClient",
				"onRequestFocus");
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		VPLog.i("AdOnWebChromeClient",
				"onShowCustomView");

		// The view is kept so that onHideCustomView and WebInApp can later remove it from
		// contentLayout.
		customView = view;

		contentLayout.addView(customView, new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		customViewCallback = callback;
		viewType = WebInApp.ViewType.CUSTOMVIEW;

		// INVISIBLE keeps the page and the bar laid out, with their state, while the full-screen
		// view covers them.
		webView.setVisibility(View.INVISIBLE);
		controlBar.setVisibility(View.INVISIBLE);
	}

	public void hideCustomView() {
		// A null callback means no custom view is showing or it was already hidden, so calls from
		// both onHideCustomView and the back key notify at most once.
		if (customViewCallback != null) {
			try {
				customViewCallback.onCustomViewHidden();
			} catch (NullPointerException e) {
			}
			customViewCallback = null;
		}
	}

	public boolean isCustomViewShowing() {
		// viewType starts null and a switch on a null enum throws, so setViewType must be called
		// before this.
		switch (viewType) {
		case CUSTOMVIEW:
			return true;
		default:
			return false;
		}
	}

	View getCustomView() {
		return customView;
	}

	public void setViewType(WebInApp.ViewType viewType) {
		this.viewType = viewType;
	}
}
