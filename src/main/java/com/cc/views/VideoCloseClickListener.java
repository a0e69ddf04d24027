/*
 * Forwards a click on the video close control to the activity's closeVideo method.
 */
package com.cc.views;

import android.view.View;

final class VideoCloseClickListener implements View.OnClickListener {

  private final AdVideoPlayerActivity activity;

  VideoCloseClickListener(AdVideoPlayerActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    activity.closeVideo();
  }
}
