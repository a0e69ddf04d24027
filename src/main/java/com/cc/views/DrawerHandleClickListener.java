/*
 * Toggles the sliding drawer when its handle is clicked, with or without animation as
 * animateOnClick says. Clicks do nothing while the drawer is locked.
 */
package com.cc.views;

import android.view.View;

final class DrawerHandleClickListener implements View.OnClickListener {

  private final AdSlidingDrawer drawer;

  DrawerHandleClickListener(final AdSlidingDrawer drawer) {
    this.drawer = drawer;
  }

  @Override
  public final void onClick(final View v) {
    if (!drawer.locked) {
      if (drawer.animateOnClick)
        drawer.animateToggle();
      else
        drawer.toggle();
    }
  }
}
