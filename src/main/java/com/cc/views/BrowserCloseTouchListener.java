/*
 * Handles touches on the browser's close button. A press tints it with the touch-down colour, and
 * a release clears the tint and closes the browser through closeAdBrowserView.
 */
package com.cc.views;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

final class BrowserCloseTouchListener implements View.OnTouchListener {

  private final CcBrowserView browser;

  BrowserCloseTouchListener(final CcBrowserView browser) {
    this.browser = browser;
  }

  @Override
  public final boolean onTouch(final View v, final MotionEvent event) {
    switch (event.getAction()) {
    case MotionEvent.ACTION_DOWN:
      browser.buttonClose.setBackgroundColor(browser.onTouchDownColor);
      break;
    case MotionEvent.ACTION_UP:
      browser.buttonClose.setBackgroundColor(Color.TRANSPARENT);
      browser.closeAdBrowserView();
      break;
    }
    // Every event is consumed by returning true.
    return true;
  }

}
