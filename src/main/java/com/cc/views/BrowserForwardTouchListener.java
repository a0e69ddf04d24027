/*
 * Handles touches on the browser's forward button. A press tints it with the touch-down colour,
 * and a release clears the tint and moves forward one page.
 */
package com.cc.views;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

final class BrowserForwardTouchListener implements View.OnTouchListener {

  private final CcBrowserView browser;

  BrowserForwardTouchListener(final CcBrowserView browser) {
    this.browser = browser;
  }

  @Override
  public final boolean onTouch(final View v, final MotionEvent event) {
    switch (event.getAction()) {
    case MotionEvent.ACTION_DOWN:
      browser.buttonGo.setBackgroundColor(browser.onTouchDownColor);
      break;
    case MotionEvent.ACTION_UP:
      browser.buttonGo.setBackgroundColor(Color.TRANSPARENT);
      // The null check covers a browser whose web view is not set, and canGoForward skips the call
      // when there is no forward history.
      if (browser.mWebview != null && browser.mWebview.canGoForward())
        browser.mWebview.goForward();
      break;
    }
    return true;
  }

}
