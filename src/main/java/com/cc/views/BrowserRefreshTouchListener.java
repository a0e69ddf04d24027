/*
 * Makes the browser's refresh button toggle between reloading and stopping. The shared
 * isRefreshing flag picks the action on each release. When it is false, the stop icon is shown and
 * the page reloads. When it is true, the refresh icon returns and loading stops.
 */
package com.cc.views;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.ixrilix.Utils;

final class BrowserRefreshTouchListener implements View.OnTouchListener {

  private final CcBrowserView browser;

  BrowserRefreshTouchListener(final CcBrowserView browser) {
    this.browser = browser;
  }

  @Override
  public final boolean onTouch(final View v, final MotionEvent event) {
    switch (event.getAction()) {
    case MotionEvent.ACTION_DOWN:
      browser.buttonRefresh.setBackgroundColor(browser.onTouchDownColor);
      break;
    case MotionEvent.ACTION_UP:
      // The flag is set before the reload. BrowserWebViewClient.onPageFinished clears it and
      // restores the refresh icon when the page ends, so the next tap reloads again.
      if (!browser.isRefreshing) {
        browser.isRefreshing = true;
        browser.buttonRefresh.setImageBitmap(Utils.loadAssetsBitmap(browser,
            browser.file_stop_name));
        if (browser.mWebview != null)
          browser.mWebview.reload();
      } else {
        browser.isRefreshing = false;
        browser.buttonRefresh.setImageBitmap(Utils.loadAssetsBitmap(browser,
            browser.file_refresh_name));
        if (browser.mWebview != null)
          browser.mWebview.stopLoading();
      }
      // The tint is cleared on release in both branches, after the icon swap.
      browser.buttonRefresh.setBackgroundColor(Color.TRANSPARENT);
      break;
    }
    return true;
  }

}
