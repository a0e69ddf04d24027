/*
 * Handles page events for the in-app ad browser. When a page finishes, it tells the page's script
 * which display is in use, ends any refresh started by the refresh button, and hides the loading
 * animation. Links with an http or https address load in the same view. Any other scheme is handed
 * to the system as a view intent.
 */
package com.cc.views;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixrilix.Utils;

final class BrowserWebViewClient extends WebViewClient {

    private final CcBrowserView browser;

    BrowserWebViewClient(final CcBrowserView browser) {
        this.browser = browser;
    }

    @Override
    public final void onPageFinished(final WebView view, final String url) {
        // The script fires the event only when the page defines sdkDeviceInfo, so other pages are
        // left alone.
        browser.mWebview
                .loadUrl("javascript:if(typeof sdkDeviceInfo != 'undefined'){sdkDeviceInfo.fireEvent('notice', {'action':'setDisplay','display':'android'});}");
        // This reset pairs with BrowserRefreshTouchListener, which sets the flag and shows the
        // stop icon when a reload starts.
        if (browser.isRefreshing) {
            browser.buttonRefresh.setImageBitmap(Utils.loadAssetsBitmap(browser, browser.file_refresh_name));
            browser.isRefreshing = false;
        }

        if (browser.mWaitingImg != null) {
            browser.mWaitingImg.setVisibility(View.GONE);
            browser.mWaitingImg.stop();
        }
        super.onPageFinished(view, url);
    }

    @Override
    public final void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {

        try {
            if (!(url.toLowerCase().startsWith("https://") || url.toLowerCase().startsWith("http://"))) {
                final Uri uri = Uri.parse(url);
                final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                browser.startActivity(intent);
            } else {
                view.loadUrl(url);
            }

            if (browser.mWaitingImg != null) {
                browser.mWaitingImg.setVisibility(View.GONE);
                browser.mWaitingImg.stop();
            }

        } catch (final Exception e) {
        }
        // Returning true tells the web view the URL is handled here, including when an exception
        // was swallowed, so the web view never loads it by itself.
        return true;
    }

}
