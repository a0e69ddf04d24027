/*
 * Runs a drawer animation step on this handler's thread whenever message code 1000 arrives; any
 * other code is ignored.
 */
package com.cc.views;

import android.os.Handler;
import android.os.Message;

final class DrawerHandler extends Handler {

  private final AdSlidingDrawer drawer;

  DrawerHandler(final AdSlidingDrawer drawer) {
    this.drawer = drawer;
  }

  @Override
  public final void handleMessage(final Message m) {
    switch (m.what) {
    case 1000:
      AdSlidingDrawer.doAnimation(drawer);
      break;
    }
  }
}
