/*
 * Shows the ad page's JavaScript alerts as a native AlertDialog on the owning AdWebView's context,
 * and answers each one through a JsAlertOkListener.
 */
package com.cc.views;

import android.app.AlertDialog;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class AdWebChromeClient extends WebChromeClient {
	final AdWebView webView;

	AdWebChromeClient(AdWebView adwebview) {
		super();
		webView =adwebview;
	}

	@Override
	public final boolean onJsAlert(final WebView view, final String url, final String message, final JsResult result) {
        AlertDialog.Builder builder = (new AlertDialog.Builder(webView.context))
        .setTitle(message)
        .setPositiveButton("确定",new JsAlertOkListener(this,result));
        // Not cancelable, so the button, which confirms the JsResult, is the only way to close it.
        builder.setCancelable(false);
        builder.create();
        builder.show();
        return true;
    }
}
