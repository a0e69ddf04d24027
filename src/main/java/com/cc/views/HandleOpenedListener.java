/*
 * When onOpened fires, swaps the browser's handle button image to the asset named by
 * file_handleopen_name.
 */
package com.cc.views;

import com.ixrilix.Utils;

final class HandleOpenedListener implements HandleOpenCallback {

  private final CcBrowserView browser;

  HandleOpenedListener(final CcBrowserView browser) {
    this.browser = browser;
  }

  @Override
  public final void onOpened() {
    browser.buttonHandle.setImageBitmap(Utils.loadAssetsBitmap(browser,
        browser.file_handleopen_name));
  }
}
