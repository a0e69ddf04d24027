/*
 * When onClosed fires, swaps the browser's handle button image to the asset named by
 * file_handleclose_name.
 */
package com.cc.views;

import com.ixrilix.Utils;

final class HandleClosedListener implements HandleCloseCallback {

  private final CcBrowserView browser;

  HandleClosedListener(final CcBrowserView browser) {
    this.browser = browser;
  }

  @Override
  public final void onClosed() {
    browser.buttonHandle.setImageBitmap(Utils.loadAssetsBitmap(browser,
        browser.file_handleclose_name));
  }
}
