/*
 * Handles touches on the browser's back button. A press tints the button with the browser's
 * touch-down colour, and a release clears the tint and goes back one page if the web view has
 * history.
 */
package com.cc.views;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

final class BackButtonTouchListener implements View.OnTouchListener {

  private final CcBrowserView browser;

  BackButtonTouchListener(final CcBrowserView browser) {
    this.browser = browser;
  }

  @Override
  public final boolean onTouch(final View v, final MotionEvent event) {
    switch (event.getAction()) {
    case MotionEvent.ACTION_DOWN:
      browser.buttonBack.setBackgroundColor(browser.onTouchDownColor);
      break;
    case MotionEvent.ACTION_UP:
      browser.buttonBack.setBackgroundColor(Color.TRANSPARENT);
      if (browser.mWebview != null && browser.mWebview.canGoBack())
        browser.mWebview.goBack();
      break;
    }
    // Returning true consumes every event, so the view's own click handling never runs.
    return true;
  }
}
