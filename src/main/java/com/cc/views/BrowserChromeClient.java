/*
 * Hides and stops the browser's loading animation once page progress reaches 80, then passes the
 * progress to the default chrome client.
 */
package com.cc.views;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class BrowserChromeClient extends WebChromeClient {

    private final CcBrowserView browser;

    BrowserChromeClient(final CcBrowserView browser) {
        this.browser = browser;
    }

    @Override
    public final void onProgressChanged(final WebView view, final int newProgress) {
        // The check runs on every later update too, so the animation can be hidden more than once
        // per page.
        if (newProgress >= 80 && browser.mWaitingImg != null) {
            browser.mWaitingImg.setVisibility(View.GONE);
            browser.mWaitingImg.stop();
        }
        super.onProgressChanged(view, newProgress);
    }

}
